/*
 * Runs the store's background sync as two scheduled jobs. startSync cancels both, then queues a
 * one-off job delayed to a per-process random minute within the hour; when it runs it sets up the
 * hourly periodic job. Each periodic run creates five sync delegates and plugs each delegate's
 * checkShouldRun LiveData into resultLiveData. A delegate is removed from syncDelegates when its
 * name arrives there. Once the list is empty, the observer detaches itself and finishJob ends the
 * run.
 */
package com.jalnolin.android.merchant.sync

import android.app.job.JobParameters
import android.content.ComponentName
import android.content.Context
import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.Observer
import com.jalnolin.android.merchant.MerchantApplication
import com.jalnolin.android.merchant.analytics.AnalyticsTracker
import com.jalnolin.android.merchant.appcore.ExperimentRepository
import com.jalnolin.android.merchant.datastore.SyncDelegateTimestampRepository
import com.jalnolin.android.merchant.base.ScheduledJobService
import com.jalnolin.android.merchant.storesettings.injection.PrepTimeRepository
import com.jalnolin.android.merchant.updates.UpdateConfigRepository
import com.jalnolin.android.merchant.util.AppPreferences
import com.jalnolin.android.merchant.util.JobSchedulerHelper
import java.util.Calendar
import java.util.Random
import java.util.concurrent.TimeUnit
import javax.inject.Inject

/**
 * A {@link JobService} responsible for handling background updates to a store
 */
class StoreSyncService : ScheduledJobService() {

    @Inject
    lateinit var placeManager: PlaceRepository
    @Inject
    lateinit var prepTimeManager: PrepTimeRepository
    @Inject
    lateinit var sharedPreferences: AppPreferences
    @Inject
    lateinit var analyticsLogWrapper: AnalyticsTracker
    @Inject
    lateinit var appUpdateRepository: UpdateConfigRepository
    @Inject
    lateinit var telemetryManager: DeviceInfoReporter
    @Inject
    lateinit var syncTimeRepository: SyncDelegateTimestampRepository
    @Inject
    lateinit var syncManager: ExperimentRepository

    /**
     * Funnels the names of finished delegates from every delegate's LiveData into the single
     * observer registered in startDelegates.
     */
    private val resultLiveData = MediatorLiveData<String>()

    private val syncDelegates = mutableListOf<BaseSyncDelegate>()

    /**
     * Forwards one delegate's value into resultLiveData and drops that source before setting the
     * value, so each source is counted at most once.
     */
    private class SyncObserver(private val liveData: LiveData<*>,
                               private val resultLiveData: MediatorLiveData<String>) : Observer<Any> {

        // A null value still removes the source but matches no delegate by name.
        override fun onChanged(delegate: Any?) {
            notifyAndRemove(delegate as String?)
        }

        fun notifyAndRemove(name: String?) {
            Log.d(logTag, "notifying and removing $name")
            resultLiveData.removeSource(liveData)
            resultLiveData.value = name
        }
    }

    /**
     * Returns true while delegates remain, which keeps the job running until the last one reports.
     * It returns false when every delegate finished synchronously during registration.
     */
    private fun startDelegates(): Boolean {
        syncDelegates.add(PrepTimeSyncDelegate(placeManager, prepTimeManager, sharedPreferences, syncTimeRepository))
        syncDelegates.add(CheckMdmSyncDelegate(sharedPreferences, applicationContext, analyticsLogWrapper, syncTimeRepository))
        syncDelegates.add(RestartAnalyticsSyncDelegate(applicationContext, analyticsLogWrapper,
                appUpdateRepository, syncTimeRepository))
        syncDelegates.add(DeviceInfoSyncDelegate(telemetryManager, syncTimeRepository))
        syncDelegates.add(PlaceOpenStatusSyncDelegate(placeManager, sharedPreferences,
                applicationContext, syncTimeRepository))
        Log.d(logTag, "Store sync happening now")

        // Registered before any source is added, so the mediator is already active and plugs in
        // each source as soon as addSource is called.
        resultLiveData.observeForever(object : Observer<String> {
            override fun onChanged(name: String?) {
                for (delegate in syncDelegates) {
                    // Delegates are matched by syncName(), so each needs a distinct name; an
                    // unknown or null name removes nothing.
                    if (delegate.syncName() == name) {
                        // Remove the delegate so we know the state of all of them
                        Log.d(logTag, "delegate finished; removing: $name")
                        syncDelegates.remove(delegate)
                        break
                    }
                }

                when {
                    // Only an empty list ends the run; a delegate that never reports leaves the
                    // job open.
                    syncDelegates.size == 0 -> {
                        // All delegates have completed their task, so we can mark the sync complete
                        resultLiveData.removeObserver(this)
                        setSyncingState(false)
                        Log.d(logTag, "store sync complete!")
                    }
                }
            }
        })
        // The loop runs over a copy because a LiveData that already holds a value reports
        // synchronously inside addSource, which removes that delegate from syncDelegates while the
        // loop is running.
        for (delegate in syncDelegates.toList()) {
            Log.d(logTag, "triggering sync for ${delegate.syncName()}")
            val liveData = delegate.checkShouldRun()

            resultLiveData.addSource(liveData, SyncObserver(liveData, resultLiveData))
        }

        // True keeps the job running until the last delegate reports and setSyncingState finishes it.
        return syncDelegates.size != 0
    }

    /**
     * The job counts as syncing until every delegate has reported; then it is finished.
     */
    private fun setSyncingState(syncing: Boolean) {
        if (!syncing) {
            // finishJob is reached only when syncing is false.
            finishJob(false)
        }
    }

    private fun scheduleNextSync() {
        // The periodic job uses HOUR_LONG_JOB, the same id as secondaryJobId, with a one-hour
        // period.
        ScheduledJobService.schedulePeriodic(this, ComponentName(this, StoreSyncService::class.java), HOUR_LONG_JOB, syncIntervalMillis)
    }

    override val primaryJobId: Int
        get() = ONE_OFF_JOB

    override val secondaryJobId: Int
        get() = HOUR_LONG_JOB

    /**
     * The one-off job only sets up the periodic schedule and does no sync work itself.
     */
    override fun onPrimaryJob(params: JobParameters): Boolean {
        scheduleNextSync()
        return false
    }

    override fun onSecondaryJob(params: JobParameters): Boolean {
        return startDelegates()
    }

    override fun onCreate() {
        super.onCreate()
        (applicationContext as MerchantApplication).appComponent.inject(this)
    }

    companion object {
        private const val ONE_OFF_JOB = 19000
        private const val HOUR_LONG_JOB = 19001

        private val logTag = StoreSyncService::class.java.name

        val syncInterval: Long
            get() = syncIntervalMillis

        private val syncIntervalMillis = TimeUnit.HOURS.toMillis(1)

        // Random seed for this process, used to offset the sync schedule
        private val randomSeed = Random().nextLong()

        // Random offset within the given interval, fixed for this process
        private fun randomOffset(purposeMillis: Long): Long {
            // Example: a seed of -7,200,123 with an interval of 3,600,000 leaves a remainder of
            // -123, so abs gives 123 ms; the result stays in [0, interval).
            return Math.abs(randomSeed % purposeMillis)
        }

        private fun cancelSync(context: Context) {
            Log.d(logTag, "Stopping store sync")
            // Cancel both the one-off and the periodic job
            ScheduledJobService.cancelJob(context, ONE_OFF_JOB)
            ScheduledJobService.cancelJob(context, HOUR_LONG_JOB)
        }

        @JvmStatic
        fun startSync(context: Context) {
            // Cancelling first leaves at most one pending one-off job, and drops the periodic job
            // until the one-off job schedules it again.
            cancelSync(context)
            val calendar = Calendar.getInstance()
            // Milliseconds since local midnight, built from hour, minute and second, ignoring
            // milliseconds.
            val currentOffset = TimeUnit.HOURS.toMillis(calendar.get(Calendar.HOUR_OF_DAY).toLong()) +
                    TimeUnit.MINUTES.toMillis(calendar.get(Calendar.MINUTE).toLong()) +
                    TimeUnit.SECONDS.toMillis(calendar.get(Calendar.SECOND).toLong())
            val purposeInterval = syncInterval
            // Calculate interval to next execution
            val calculatedSeed = randomOffset(purposeInterval)
            // Example: an offset of 1,200,000 (minute 20) at 14:50:00, where currentOffset %
            // interval is 3,000,000, gives -1,800,000. That wraps to 1,800,000, so the one-off job
            // runs at about 15:20.
            val seedOffset = (calculatedSeed - (currentOffset % purposeInterval))
            // Wrap a negative offset into the next interval
            val intervalRemainder = if (seedOffset < 0) seedOffset + purposeInterval else seedOffset
            // Schedule a one-off job; it schedules the periodic sync when it runs
            Log.d(logTag, "starting sync service in ${TimeUnit.MILLISECONDS.toMinutes(intervalRemainder)} minutes with offset of $calculatedSeed")
            val buildJob = JobSchedulerHelper.buildDelayedJob(
                    ONE_OFF_JOB, intervalRemainder,
                    ComponentName(context, StoreSyncService::class.java))
            ScheduledJobService.schedule(context, buildJob)
        }
    }
}
