/*
 * Defines a daily sync task, due during the 05:00 hour, that records analytics initialization and
 * pushes a Unit through the update config repository's subject, then reports success so the run is
 * recorded.
 */
package com.jalnolin.android.merchant.sync

import android.content.Context
import com.jalnolin.android.merchant.analytics.AnalyticsTracker
import com.jalnolin.android.merchant.datastore.SyncDelegateTimestampRepository
import com.jalnolin.android.merchant.updates.UpdateConfigRepository
import java.util.concurrent.TimeUnit
import javax.inject.Inject

class RestartAnalyticsSyncDelegate @Inject constructor(
        private val applicationContext: Context,
        private val analyticsLogWrapper: AnalyticsTracker,
        private val appUpdateRepository: UpdateConfigRepository,
        syncDelegateRepository: SyncDelegateTimestampRepository
): BaseSyncDelegate(syncDelegateRepository) {

    override fun syncName(): String {
        return "RestartAnalyticsDelegate"
    }

    override fun createTiming(): StoreSyncTiming {
        // Example: a run recorded at 05:20 is due again from 05:15 the next day, which is the
        // 24-hour interval less the five-minute margin, provided the hour is still 5.
        return StoreSyncTiming(TimeUnit.DAYS.toMillis(1), 5)
    }

    override fun runSync(onComplete: (Boolean) -> Unit) {
        analyticsLogWrapper.trackAnalyticsInitialized(applicationContext)
        appUpdateRepository.unitSubject.onNext(Unit)
        onComplete(true)
    }
}
