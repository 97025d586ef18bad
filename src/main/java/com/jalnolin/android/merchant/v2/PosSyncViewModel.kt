package com.jalnolin.android.merchant.v2

import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.jalnolin.android.merchant.util.extensions.setOrPostValue
import com.jalnolin.android.merchant.analytics.AnalyticsTracker
import com.jalnolin.android.merchant.base.BaseViewModel
import com.jalnolin.android.merchant.service.model.place.Place
import com.jalnolin.android.merchant.service.util.Result
import com.jalnolin.android.merchant.sync.PlaceRepository
import com.jalnolin.android.merchant.util.Event
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

class PosSyncViewModel(
    private val analyticsLogWrapper: AnalyticsTracker,
    private val placeManager: PlaceRepository
) : BaseViewModel() {

    private val posSyncData = MutableLiveData<Result<Place?>>()
    /**
     * Both the read in loadPosSyncEnabled and the write in setPosSyncEnabled post here, so one
     * observer sees both outcomes.
     */
    private val posSyncEnabledData = MutableLiveData<Event<Result<Boolean>>>()
    private val disposables = CompositeDisposable()

    /**
     * Passes invalidateCache = true, unlike loadPosSyncEnabled, which uses the default.
     */
    fun loadAllowsPosSync() {
        disposables.add(placeManager.getPlace2(invalidateCache = true)
                .subscribeOn(Schedulers.io())
                .subscribe({ result ->
                    posSyncData.setOrPostValue(result)
                }, { error ->
                    Log.e(TAG, "Failed to get allowsPosSync data: ${error.message}")
                    posSyncData.setOrPostValue(Result.error(error as java.lang.Exception))
                })
        )
    }

    fun getPosSyncData(): LiveData<Result<Place?>> = posSyncData

    fun loadPosSyncEnabled() {
        disposables.add(placeManager.getPlace2()
                .subscribeOn(Schedulers.io())
                .subscribe({ result ->
                    val place = result.data
                    // A successful result with no place is reported as an error carrying
                    // result.error.
                    if (result.isSuccess && place != null) {
                        // Enabled only when both flags hold. For example, allowsPosPush() false
                        // with isPosPushEnabled true posts false.
                        posSyncEnabledData.setOrPostValue(Event(Result.success(place.allowsPosPush() && place.isPosPushEnabled)))
                    } else {
                        posSyncEnabledData.setOrPostValue(Event(Result.error<Boolean>(result.error ?: IllegalStateException("No place"))))
                    }
                }, { error ->
                    Log.e(TAG, "Failed to get posSyncEnabled: ${error.message}")
                    posSyncEnabledData.setOrPostValue(Event(Result.error<Boolean>(error as java.lang.Exception)))
                })
        )
    }

    fun getPosSyncEnabledData(): LiveData<Event<Result<Boolean>>> = posSyncEnabledData

    fun setPosSyncEnabled(posSyncEnabled: Boolean) {
        // Tracked before the patch is sent, so the toggle is recorded even if the patch fails.
        analyticsLogWrapper.trackPosSyncToggled(posSyncEnabled)
        disposables.add(placeManager.patchPlace(posPushEnabled = posSyncEnabled)
                .subscribeOn(Schedulers.io())
                .subscribe({ result ->
                    posSyncEnabledData.setOrPostValue(Event(Result.success(result.isPosPushEnabled)))
                }, { error ->
                    Log.e(TAG, "Failed to update posSlyncEnabled:${error.message}")
                    posSyncEnabledData.setOrPostValue(Event(Result.error<Boolean>(error as java.lang.Exception)))
                })
        )
    }

    companion object {
        val TAG: String = PosSyncViewModel::class.java.name ?: ""
    }
}
