/*
 * Refreshes the store's open/close status as an hourly sync delegate. When the user is logged in,
 * runSync subscribes to placeManager.checkOpenStatus(). When the pair's Boolean is false and the
 * response carries data, it passes that response to SetStoreOpenCloseService.schedule, which sets
 * up the next open/close job. Every path reports its outcome through onComplete.
 */
package com.jalnolin.android.merchant.sync

import android.content.Context
import android.util.Pair
import com.jalnolin.android.merchant.datastore.SyncDelegateTimestampRepository
import com.jalnolin.android.merchant.network2.ResponseObserver
import com.jalnolin.android.merchant.service.model.place.OpenCloseResponse
import com.jalnolin.android.merchant.service.util.Result
import com.jalnolin.android.merchant.util.AppPreferences
import java.util.concurrent.TimeUnit

class PlaceOpenStatusSyncDelegate(
        private val placeManager: PlaceRepository,
        private val sharedPreferences: AppPreferences,
        private val context: Context,
        syncDelegateRepository: SyncDelegateTimestampRepository)
    : BaseSyncDelegate(syncDelegateRepository) {

    /**
     * The interval is fixed at one hour, unlike PrepTimeSyncDelegate, which changes its interval
     * at run time.
     */
    override fun createTiming(): StoreSyncTiming {
        return StoreSyncTiming(interval = delayMillis)
    }

    override fun runSync(onComplete: (Boolean) -> Unit) {
        // A logged-out device reports failure at once, without any network call.
        if (!sharedPreferences.isLoggedIn) {
            onComplete(false)
            return
        }

        placeManager.checkOpenStatus().subscribe(object : ResponseObserver<Pair<Result<OpenCloseResponse>, Boolean>>() {
            override fun onError(error: Throwable) {
                super.onError(error)
                onComplete(false)
            }

            override fun onNext(result: Pair<Result<OpenCloseResponse>, Boolean>) {
                super.onNext(result)

                // Only a false second element leads to rescheduling; with true, or with null data,
                // no job is touched and the sync still counts as a success.
                if (!result.second) {
                    result.first.data?.let { SetStoreOpenCloseService.schedule(context, it, tag) }
                }

                onComplete(true)
            }
        })
    }

    override fun syncName(): String {
        return "PlaceOpenStatusSyncDelegate"
    }

    companion object {
        /**
         * Passed as the origin to schedule, which forwards it to
         * JobSyncStarterService.scheduleOpenTasks.
         */
        private val tag: String = PlaceOpenStatusSyncDelegate::class.java.name
        private val delayMillis = TimeUnit.HOURS.toMillis(1)
    }
}
