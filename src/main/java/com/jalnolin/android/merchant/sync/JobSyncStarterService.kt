/*
 * Schedules two persisted JobScheduler jobs around a store's next opening time and reacts when
 * they fire. scheduleOpenTasks works out the delays: a pre-open job (id 16000) an hour before
 * opening, or soon if opening is nearer, and an open job (id 10002) just after opening. When the
 * open job runs, it sends STORE_OPEN to JobSyncHeartbeatService and makes sure the periodic job
 * 10003 is pending. The pre-open job sends PRE_STORE_OPEN. Both report their run to analytics.
 */
package com.jalnolin.android.merchant.sync

import android.app.job.JobInfo
import android.app.job.JobParameters
import android.app.job.JobScheduler
import android.content.ComponentName
import android.content.Context
import android.os.PersistableBundle
import android.util.Log
import com.jalnolin.android.merchant.MerchantApplication
import com.jalnolin.android.merchant.analytics.AnalyticsTracker
import com.jalnolin.android.merchant.base.ScheduledJobService
import com.jalnolin.android.merchant.util.JobSchedulerHelper
import com.jalnolin.android.merchant.util.TimeConstants
import java.util.Date
import java.util.concurrent.TimeUnit
import javax.inject.Inject

class JobSyncStarterService : ScheduledJobService() {
    @Inject lateinit var analyticsLogWrapper: AnalyticsTracker

    companion object {
        val TAG: String = JobSyncStarterService::class.java.name ?: ""
        /**
         * Added to the start of every open job; it is also the short delay used for a pre-open job
         * when opening is less than an hour away.
         */
        private val retryDelayMillis: Long = TimeUnit.SECONDS.toMillis(15)
        private val preOpenLeadMillis = TimeUnit.MINUTES.toMillis(60)

        @JvmStatic fun cancelJobs(context: Context) {
            ScheduledJobService.cancelJob(context, 10002)
            ScheduledJobService.cancelJob(context, 16000)
        }

        /**
         * delay sets the earliest start and retry the override deadline. JobScheduler measures
         * both from the moment of scheduling, so the job runs within the window from delay to
         * retry. setPersisted keeps the job across reboots.
         */
        private fun buildBaseJobInfo(context: Context, origin: String, id: Int, delay: Long, retry: Long): JobInfo {
            return JobInfo.Builder(id, ComponentName(context, JobSyncStarterService::class.java))
                    .setRequiredNetworkType(JobInfo.NETWORK_TYPE_NONE)
                    .setMinimumLatency(delay)
                    .setOverrideDeadline(retry)
                    .setRequiresDeviceIdle(false)
                    .setRequiresCharging(false)
                    .setPersisted(true)
                    .setExtras(buildExtras(origin, id))
                    .build()
        }

        private fun buildExtras(origin: String, id: Int): PersistableBundle {
            return PersistableBundle().apply {
                putString("KEY_ORIGIN", origin)
                putInt("KEY_JOB_ID", id)
                val now = System.currentTimeMillis()
                putLong("KEY_JS_TIMESTAMP", now)
            }
        }

        private fun buildOpenJobInfo(context: Context, origin: String, delay: Long): JobInfo {
            // For example, a delay of 0 gives a window from 15 s to 75 s after scheduling.
            val minTime = delay + retryDelayMillis
            val maxTime = minTime + TimeUnit.MINUTES.toMillis(1)
            return buildBaseJobInfo(context, origin, 10002, minTime, maxTime)
        }

        private fun buildPreOpenJobInfo(context: Context, origin: String, delay: Long): JobInfo {
            // No retry delay is added here; the window opens at delay and closes one minute later.
            val start = delay
            val end = start + TimeUnit.MINUTES.toMillis(1)
            return buildBaseJobInfo(context, origin, 16000, start, end)
        }

        fun scheduleOpenTasks(context: Context?, openAt: Date?, origin: String) {
            // Nothing is scheduled when either argument is null.
            if (context != null && openAt != null) {
                val openDate = openAt.time
                val now = System.currentTimeMillis()
                val timeLeftInMillis = openDate - now
                // If the opening time has already passed, only the open job is scheduled,
                // JITTER_WINDOW plus 15 s out, with no pre-open job.
                if (timeLeftInMillis < 0) {
                    Log.d(TAG, "Scheduling a new open task, since server says not open")
                    ScheduledJobService.schedule(context, buildOpenJobInfo(context, origin, TimeConstants.JITTER_WINDOW))
                    return
                }
                // if pre open wait time is less than 1 hour from now, we should
                // schedule pre open task to be executed right away
                val timeLeftInMillisBefore1Hour = timeLeftInMillis - preOpenLeadMillis
                // For example, opening in 30 min gives -30 min, so the pre-open job runs within 15
                // to 75 s. Opening in 90 min gives 30 min, so it runs 30 min from now.
                if (timeLeftInMillisBefore1Hour < 0) {
                    Log.d(TAG, "scheduling pre-open task now since log in occurred before 1 hour of open")
                    val preOpenTaskJobInfo = buildPreOpenJobInfo(context, origin, retryDelayMillis)
                    ScheduledJobService.schedule(context, preOpenTaskJobInfo)
                } else {
                    Log.d(TAG, "scheduling pre-open task to run in ${TimeUnit.MILLISECONDS.toMinutes(timeLeftInMillisBefore1Hour)} minutes")
                    val preOpenTaskJobInfo = buildPreOpenJobInfo(context, origin, timeLeftInMillisBefore1Hour)
                    ScheduledJobService.schedule(context, preOpenTaskJobInfo)
                }
                // The open job starts JITTER_OFFSET after opening, plus the 15 s retry delay that
                // the logged minutes leave out.
                Log.d(TAG, "scheduling open task to run in ${TimeUnit.MILLISECONDS.toMinutes(TimeConstants.JITTER_OFFSET + timeLeftInMillis)}")
                ScheduledJobService.schedule(context, buildOpenJobInfo(context, origin, timeLeftInMillis + TimeConstants.JITTER_OFFSET))
            }
        }
    }

    override val primaryJobId: Int
        get() = 10002
    override val secondaryJobId: Int
        get() = 16000

    override fun onPrimaryJob(jobParameters: JobParameters): Boolean {
        runOpenTask(jobParameters)
        // Returning false tells JobScheduler the work is done; starting the foreground service is
        // the whole task.
        return false
    }

    private fun runOpenTask(jobParameters: JobParameters) {
        Log.d(TAG, "Executing Future task at next store open time")
        JobSyncHeartbeatService.startAction(applicationContext, "com.jalnolin.android.merchant.STORE_OPEN")
        analyticsLogWrapper.trackJobSchedulerTask(jobParameters)

        // Handle the scheduling of kinesis task if needed
        val scheduler = getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler
        val pendingJobs = JobSchedulerHelper.getPendingJobs(scheduler)
        // Job 10003 is scheduled only if it is not already pending, so repeated store openings
        // leave an existing periodic job alone.
        val hasKinesisJob = pendingJobs.any { JobSchedulerHelper.matchesJobId(it, 10003) }

        if (!hasKinesisJob) {
            Log.d(TAG, "starting kinesis")
            KinesisJobSyncJobService.scheduleKinesisJob(applicationContext)
        }
    }

    override fun onSecondaryJob(jobParameters: JobParameters): Boolean {
        // for Pre Open task, basically 1 hour before we just need to call store is opening soon
        Log.d(TAG, "Executing pre open task an hour before next store open time")
        JobSyncHeartbeatService.startAction(applicationContext, "com.jalnolin.android.merchant.PRE_STORE_OPEN")
        analyticsLogWrapper.trackJobSchedulerTask(jobParameters)
        // Returns false for the same reason as onPrimaryJob: the work ends once the action has
        // been sent.
        return false
    }


    override fun onCreate() {
        super.onCreate()
        val app = applicationContext as MerchantApplication
        // Injects analyticsLogWrapper, which both job callbacks use.
        app.appComponent.inject(this)
    }
}
