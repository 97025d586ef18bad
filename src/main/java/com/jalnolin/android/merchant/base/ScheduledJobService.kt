/*
 * Base JobService that sends each started job to one of two subclass handlers by matching its id
 * against primaryJobId and secondaryJobId. It keeps the latest parameters so subclasses can later
 * signal completion through finishJob, and it requests a reschedule whenever the system stops a
 * job. Companion helpers schedule jobs with JobScheduler, either unconditionally, after cancelling
 * any job with the same id, or only when JobSchedulerHelper reports that the id is not yet
 * scheduled.
 */
package com.jalnolin.android.merchant.base

import android.app.job.JobInfo
import android.app.job.JobParameters
import android.app.job.JobScheduler
import android.app.job.JobService
import android.content.ComponentName
import android.content.Context
import android.util.Log
import com.jalnolin.android.merchant.util.JobSchedulerHelper

abstract class ScheduledJobService : JobService() {
    protected abstract val primaryJobId: Int

    protected abstract val secondaryJobId: Int

    /**
     * Holds only the parameters of the most recently started job, so finishJob always reports on
     * that one.
     */
    private var jobParameters: JobParameters? = null

    protected abstract fun onPrimaryJob(parameters: JobParameters): Boolean

    protected abstract fun onSecondaryJob(parameters: JobParameters): Boolean

    /**
     * Meant to be called after onStartJob has stored jobParameters; before that the field is still
     * null.
     */
    protected fun finishJob(shouldReschedule: Boolean) {
        jobFinished(jobParameters, shouldReschedule)
    }

    /**
     * The result tells the system whether work continues after this call. It is false for null
     * parameters or for an id that matches neither handler.
     */
    override fun onStartJob(jobParameters: JobParameters?): Boolean {
        var needToReschedule = false

        jobParameters?.apply {
            this@ScheduledJobService.jobParameters = jobParameters

            val foundJobId = jobId

            // If both ids are equal, only the primary branch runs, because when takes the first
            // match.
            when (foundJobId) {
                primaryJobId -> needToReschedule = onPrimaryJob(jobParameters)
                secondaryJobId -> needToReschedule = onSecondaryJob(jobParameters)
            }
        }

        return needToReschedule
    }

    override fun onStopJob(jobParameters: JobParameters?): Boolean {
        Log.d(tag, "onStopJob: Requesting reschedule for Task ID: ${jobParameters?.jobId}")
        // Returning true asks the system to reschedule every job it stops.
        return true
    }

    companion object {
        private val tag: String = ScheduledJobService::class.java.name ?: ""

        @JvmStatic
        fun cancelJob(ctx: Context, jobId: Int) {
            // The cast is nullable, so a missing service makes the cancel a no-op.
            val jobScheduler = ctx.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler?

            jobScheduler?.cancel(jobId)
        }

        fun scheduleIfAbsent(context: Context, jobInfo: JobInfo) {
            // Skips scheduling when the id is already scheduled, so the existing job keeps its
            // settings.
            if (!JobSchedulerHelper.isJobScheduled(context, jobInfo.id)) {
                schedule(context, jobInfo)
            }
        }

        fun schedulePeriodic(context: Context, componentName: ComponentName, id: Int, interval: Long) {
            if (!JobSchedulerHelper.isJobScheduled(context, id)) {
                Log.d(tag, "Scheduling task id: $id with period of $interval")
                // The periodic JobInfo is built only after the absence check, and schedule then
                // replaces any stale entry with the same id.
                schedule(context, JobSchedulerHelper.buildPeriodicJob(id, interval, componentName))
            }
        }

        fun schedule(context: Context, jobInfo: JobInfo) {
            val jobScheduler = context.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler?

            jobScheduler?.apply {
                // Cancelling first drops any pending job with the same id before the new one is
                // registered.
                cancel(jobInfo.id)
                schedule(jobInfo)
                Log.d(tag, "Scheduled new task with Job ID: ${jobInfo.id}")
            }
        }
    }
}
