/*
 * Works out the place's auto-confirm status and publishes it as a Result through LiveData.
 * refreshStatus reads the place's flag and maps it, together with printer readiness and the
 * variant setting, to an AutoConfirmState; a failure is published as an error Result.
 * observePrinterStatus pairs printer status updates with place loads and calls refreshStatus
 * whenever a paired place qualifies under canAutoConfirm. Its subscription goes into the injected
 * CompositeDisposable.
 */
package com.jalnolin.android.merchant.autoconfirm

import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.jalnolin.android.merchant.util.extensions.setOrPostValue
import com.jalnolin.android.merchant.base.BaseViewModel
import com.jalnolin.android.merchant.network2.ResponseObserver
import com.jalnolin.android.merchant.printer.PrinterManager
import com.jalnolin.android.merchant.printers.PrinterStatus
import com.jalnolin.android.merchant.printers.starmicronics.StarPrinter
import com.jalnolin.android.merchant.service.model.place.Place
import com.jalnolin.android.merchant.service.util.Result
import com.jalnolin.android.merchant.sync.PlaceRepository
import com.jalnolin.android.merchant.variant.VariantStore
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.BiFunction

class AutoConfirmViewModel(
    private val placeManager: PlaceRepository,
    private val printerManager: PrinterManager,
    private val disposables: CompositeDisposable
) : BaseViewModel() {

    companion object {
        private val TAG = AutoConfirmViewModel::class.java.name ?: ""

        fun getTag() = TAG
    }

    private val statusLiveData = MutableLiveData<Result<AutoConfirmState>>()

    /**
     * With a current printer set, the place qualifies only if it is a StarPrinter and the place
     * flag is on; with none set, the flag alone decides. Both cases also need hasPrinter. Example:
     * a non-Star printer with the flag on gives false.
     */
    private fun canAutoConfirm(place: Place): Boolean {
        val printer = printerManager.getCurrentPrinter()
        // with a printer set, only a Star printer qualifies
        val hasBeenSelected = if (printer != null) {
            printer is StarPrinter && place.isKioskAutoConfirmEnabled
        } else {
            place.isKioskAutoConfirmEnabled
        }
        return hasBeenSelected && printerManager.hasPrinter()
    }

    fun refreshStatus() {
        placeManager.isKioskAutoConfirmEnabled()
            .subscribe(object : ResponseObserver<Boolean>() {
                override fun onNext(enableAutoConfirm: Boolean) {
                    // Example: flag on, variant not allowing it, and a printer present but not
                    // ready gives ENABLED_ERROR. Flag off always gives DISABLED.
                    val status = if (enableAutoConfirm
                        && (VariantStore.allowsAutoConfirmPrinterNotRequired() || printerManager.isReady())
                    ) {
                        AutoConfirmState.ENABLED
                    } else if (enableAutoConfirm && printerManager.hasPrinter()) {
                        AutoConfirmState.ENABLED_ERROR
                    } else {
                        AutoConfirmState.DISABLED
                    }
                    statusLiveData.setOrPostValue(Result.success(status))
                }

                override fun onError(e: Throwable) {
                    // Observers receive the failure as an error Result instead of a status.
                    statusLiveData.setOrPostValue(Result.error(e as Exception))
                }
            })
    }

    fun getStatus(): LiveData<Result<AutoConfirmState>> = statusLiveData

    fun observePrinterStatus() {
        // zip pairs the nth printer status with the nth place emission, so nothing runs until both
        // sides have emitted. The BiFunction is run only for its side effect and ignores
        // printerStatus.
        val printerSubscription =
            Observable
                .zip(
                    printerManager.getStatusUpdates(),
                    placeManager.getPlace2(true),
                    BiFunction { printerStatus: PrinterStatus, placeResource: Result<Place> ->
                        val place: Place? = placeResource.data
                        if (place != null && canAutoConfirm(place)) {
                            refreshStatus()
                        }
                    }
                )

        printerSubscription
            .subscribe(object : ResponseObserver<Unit>() {

                override fun onError(e: Throwable) {
                    Log.e(getTag(), "Error observing printer status", e)
                }

                override fun onSubscribe(d: Disposable) {
                    super.onSubscribe(d)
                    // Keeps the subscription so that it is disposed together with the others in
                    // the composite.
                    disposables.add(d)
                }
            })
    }
}
