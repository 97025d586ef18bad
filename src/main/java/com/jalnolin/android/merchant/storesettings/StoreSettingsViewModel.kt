/*
 * Turns the auto-close-orders switch into a stored variant flag and reports the outcome through
 * LiveData. setAutoCloseEnabled writes the flag off the main thread. A positive count from
 * updateVariant counts as success: it logs an analytics event and emits an Event carrying the new
 * value. A zero or negative count, or an error, emits a failure Event instead. Dependencies are
 * injected from the application component when the instance is created.
 */
package com.jalnolin.android.merchant.storesettings

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.jalnolin.android.merchant.MerchantApplication
import com.jalnolin.android.merchant.analytics.AnalyticsTracker
import com.jalnolin.android.merchant.network2.ResponseObserver
import com.jalnolin.android.merchant.service.model.exception.MerchantApiException
import com.jalnolin.android.merchant.service.util.Result
import com.jalnolin.android.merchant.util.Event
import com.jalnolin.android.merchant.util.extensions.setOrPostValue
import com.jalnolin.android.merchant.variant.VariantEntity
import com.jalnolin.android.merchant.variant.VariantName
import com.jalnolin.android.merchant.variant.VariantRepository
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject

class StoreSettingsViewModel(app: Application) : AndroidViewModel(app) {

    @Inject
    lateinit var variantRepository: VariantRepository

    @Inject
    lateinit var analyticsLogWrapper: AnalyticsTracker

    /**
     * Requires the Application to be a MerchantApplication, and the cast throws otherwise. This
     * runs before autoCloseResult is initialized, because initializers run in declaration order.
     */
    init {
        (app as MerchantApplication).appComponent.inject(this)
    }

    private val autoCloseResult = MutableLiveData<Event<Result<Boolean>>>()

    /**
     * Exposed as read-only LiveData, so only this class emits results.
     */
    fun observeAutoCloseResult(): LiveData<Event<Result<Boolean>>> {
        return autoCloseResult
    }

    fun setAutoCloseEnabled(enabled: Boolean) {
        // The callable runs on an io thread through subscribeOn. There is no observeOn, so
        // onSuccess and onError run on that thread too and the result is emitted from a background
        // thread.
        Single.fromCallable {
            variantRepository.updateVariant(
                VariantEntity(
                    name = VariantName.VARIANT_AUTO_CLOSE_ORDERS,
                    boolValue = enabled
                )
            )
        }
            .subscribeOn(Schedulers.io())
            .subscribe(object : ResponseObserver<Int>() {
                override fun onSuccess(response: Int) {
                    // Example: a count of 1 takes the success path, while 0 takes the error path.
                    if (response > 0) {
                        analyticsLogWrapper.trackAutoCloseOrdersToggled(enabled)
                        autoCloseResult.setOrPostValue(
                            Event(
                                Result.success(
                                    enabled
                                )
                            )
                        )

                    } else postAutoCloseError()
                }

                // Any exception thrown by updateVariant arrives here and is reported with the same
                // generic error as a zero count.
                override fun onError(e: Throwable) {
                    postAutoCloseError()
                }
            })
    }


    private fun postAutoCloseError() {
        autoCloseResult.setOrPostValue(Event(Result.error(MerchantApiException("Could not update Auto Close feature flag"))))
    }
}
