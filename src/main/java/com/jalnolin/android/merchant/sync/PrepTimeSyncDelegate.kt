/*
 * Keeps prep-time details in sync for a logged-in store. runSync resolves the place through
 * PlaceAuth.createWithoutHeader, fetches its prep time by place UUID, and reports through
 * PrepTimeSyncCallback. The sync interval is mutable state. The constructor sets it from the
 * cached details and each successful fetch resets it: six hours when a default prep time exists,
 * one hour otherwise. createTiming returns whatever the cache or the last fetch decided.
 */
package com.jalnolin.android.merchant.sync

import com.jalnolin.android.merchant.base.models.preptime.PrepTimeDetails
import com.jalnolin.android.merchant.datastore.SyncDelegateTimestampRepository
import com.jalnolin.android.merchant.network2.PlaceAuth
import com.jalnolin.android.merchant.network2.ResponseObserver
import com.jalnolin.android.merchant.storesettings.injection.PrepTimeRepository
import com.jalnolin.android.merchant.util.AppPreferences
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

class PrepTimeSyncDelegate(
        private val placeManager: PlaceRepository,
        private val prepTimeManager: PrepTimeRepository,
        private val sharedPreferences: AppPreferences,
        syncDelegateRepository: SyncDelegateTimestampRepository
) : BaseSyncDelegate(syncDelegateRepository) {

    /**
     * Written by init and by the map step of runSync; read by createTiming.
     */
    private var delayMillis: Long

    init {
        delayMillis = if (prepTimeManager.getCachedDetails()?.getDefaultPrepTimeMins() != null) {
            // Sync less often once a default prep time is set
            TimeUnit.HOURS.toMillis(6)
        } else {
            // Otherwise sync hourly
            TimeUnit.HOURS.toMillis(1)
        }
    }


    override fun createTiming(): StoreSyncTiming {
        return StoreSyncTiming(interval = delayMillis)
    }

    override fun runSync(onComplete: (Boolean) -> Unit) {
        if (!sharedPreferences.isLoggedIn) {
            onComplete(false)
            return
        }

        // subscribeOn moves the subscription to the IO scheduler, so the map step below may write
        // delayMillis from a background thread.
        PlaceAuth.createWithoutHeader(placeManager)
                .flatMap { preData -> prepTimeManager.getPrepTime(preData.place.uuid) }
                .map {
                    // Update the sync interval from the latest prep time details
                    delayMillis = if (it.getDefaultPrepTimeMins() != null) {
                        // Example: details with a default prep time of 15 minutes give 21,600,000
                        // ms.
                        TimeUnit.HOURS.toMillis(6)
                    } else {
                        // A missing default gives 3,600,000 ms, so the store is checked again
                        // within the hour.
                        TimeUnit.HOURS.toMillis(1)
                    }
                    // The details are passed through unchanged so that the callback still receives
                    // them.
                    it
                }
                .subscribeOn(Schedulers.io())
                .subscribe(PrepTimeSyncCallback(onComplete))
    }

    override fun syncName(): String {
        return "PrepTimeSyncDelegate"
    }

    /**
     * Maps the stream onto the delegate's onComplete: any emitted details count as success and any
     * error as failure. Neither override calls its ResponseObserver super method.
     */
    class PrepTimeSyncCallback(
            private val onComplete: (Boolean) -> Unit
    ) : ResponseObserver<PrepTimeDetails>() {
        override fun onNext(preData: PrepTimeDetails) {
            onComplete(true)
        }

        override fun onError(e: Throwable) {
            onComplete(false)
        }
    }
}
