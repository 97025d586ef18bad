/*
 * Builds, finds and cancels JobScheduler jobs that carry their own id in a KEY_JOB_ID extra.
 * buildPeriodicJob and buildDelayedJob stamp that extra through buildExtras. isJobScheduled later
 * recognises a pending job only when both JobInfo.id and that extra equal the requested id.
 * Framework errors while reading pending jobs or their extras are reported to CrashReporter and
 * treated as no match instead of propagating.
 */
package com.jalnolin.android.merchant.util

import android.app.job.JobInfo
import android.app.job.JobScheduler
import android.content.ComponentName
import android.content.Context
import android.os.PersistableBundle
import android.util.Log
import com.jalnolin.android.merchant.analytics.CrashReporter
import com.jalnolin.android.merchant.base.ScheduledJobService

object JobSchedulerHelper {

    private val TAG = JobSchedulerHelper::class.java.name

    /**
     * KEY_JOB_ID is written first and the caller bundles are merged after it in order, so a later
     * bundle overwrites an earlier key, including KEY_JOB_ID if a bundle carries one.
     */
    private fun buildExtras(jobId: Int, vararg extraExtras: PersistableBundle): PersistableBundle {
        val extras = PersistableBundle().apply {
            putInt("KEY_JOB_ID", jobId)
        }
        extraExtras.forEach {
            extras.putAll(it)
        }
        return extras
    }

    @JvmStatic
    fun cancelScheduledJobs(ctx: Context) {
        ScheduledJobService.cancelJob(ctx, 10002)
        ScheduledJobService.cancelJob(ctx, 10003)
    }

    @JvmStatic
    fun getPendingJobs(js: JobScheduler): List<JobInfo> {
        return try {
            js.allPendingJobs
        } catch (e: Exception) {
            CrashReporter.recordException(e)
            listOf()
        }
    }

    @JvmStatic
    fun matchesJobId(info: JobInfo?, jobId: Int): Boolean {
        return try {
            info?.run {
                // A missing KEY_JOB_ID reads as 0 from getInt, so a job built without buildExtras
                // matches only when jobId is 0.
                this.id == jobId && extras != null && extras.getInt("KEY_JOB_ID") == jobId
            }
                    ?: false
        } catch (bindException: Exception) {
            Log.e(TAG, "bad bundle from framework job scheduler.")
            CrashReporter.recordException(bindException)
            false
        }
    }

    /**
     * Builds a new scheduled job and properly attaches some extra params.
     *  This fn doesn't care whether an existing job with the same id exists already
     */
    fun buildPeriodicJob(
            jobId: Int,
            interval: Long,
            serviceComponent: ComponentName,
            vararg extras: PersistableBundle): JobInfo {

        val jobInfoBuilder = JobInfo
                .Builder(jobId, serviceComponent)

        jobInfoBuilder.setExtras(buildExtras(jobId, * extras))
        // Requires a network of any type but not idle or charging, and setPersisted keeps the job
        // across reboots.
        jobInfoBuilder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
        jobInfoBuilder.setPeriodic(interval)
        jobInfoBuilder.setRequiresDeviceIdle(false)
        jobInfoBuilder.setRequiresCharging(false)
        jobInfoBuilder.setPersisted(true)

        return jobInfoBuilder.build()
    }

    /**
     * Builds a new scheduled job and properly attaches some extra params.
     *  This fn doesn't care whether an existing job with the same id exists already
     */
    fun buildDelayedJob(
            jobId: Int,
            delayMillis: Long,
            serviceComponent: ComponentName,
            vararg extras: PersistableBundle): JobInfo {

        val jobInfoBuilder = JobInfo
                .Builder(jobId, serviceComponent)

        jobInfoBuilder.setExtras(buildExtras(jobId, * extras))
        // Runs once, no earlier than delayMillis after scheduling; the other constraints are the
        // same as in buildPeriodicJob.
        jobInfoBuilder.setMinimumLatency(delayMillis)
        jobInfoBuilder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
        jobInfoBuilder.setRequiresDeviceIdle(false)
        jobInfoBuilder.setRequiresCharging(false)
        jobInfoBuilder.setPersisted(true)

        return jobInfoBuilder.build()
    }

    fun isJobScheduled(ctx: Context, jobId: Int): Boolean {
        val jobScheduler = ctx.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler
        val pendingJobs = getPendingJobs(jobScheduler)
        // Returns true at the first matching pending job; an empty or failed pending list gives
        // false.
        if (pendingJobs.isNotEmpty()) {
            pendingJobs.forEach {
                if (matchesJobId(it, jobId)) {
                    Log.d(TAG, "Task $jobId already scheduled, no further action!")
                    return true
                }
            }
        }
        return false
    }
}
