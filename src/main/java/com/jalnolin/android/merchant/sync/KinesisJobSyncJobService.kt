/*
 * Runs a periodic job, id 10003, every SYNC_INTERVAL that sends connection events through
 * KinesisReporter. JobSyncStarterService schedules it when the store opens, if it is not already
 * pending.
 */
package com.jalnolin.android.merchant.sync

import android.app.job.JobParameters
import android.content.ComponentName
import android.content.Context
import com.jalnolin.android.merchant.MerchantApplication
import com.jalnolin.android.merchant.appcore.KinesisReporter
import com.jalnolin.android.merchant.base.ScheduledJobService
import com.jalnolin.android.merchant.util.TimeConstants
import javax.inject.Inject

class KinesisJobSyncJobService : ScheduledJobService() {
    @Inject lateinit var kinesisManager: KinesisReporter

    override val primaryJobId: Int
        get() = 10003
    override val secondaryJobId: Int
        get() = -1

    override fun onCreate() {
        super.onCreate()
        val app = applicationContext as MerchantApplication
        app.appComponent.inject(this)
    }

    override fun onPrimaryJob(jobParameters: JobParameters): Boolean {
        kinesisManager.sendConnectionEvents({ this.finishJob(false) })
        // Returning true keeps the job running after this method returns; the callback passed to
        // sendConnectionEvents ends it with finishJob(false).
        return true
    }

    override fun onSecondaryJob(jobParameters: JobParameters) = false

    companion object {

        fun scheduleKinesisJob(ctx: Context) {
            ScheduledJobService.schedulePeriodic(ctx, ComponentName(ctx, KinesisJobSyncJobService::class.java),
                    10003, TimeConstants.SYNC_INTERVAL)
        }
    }
}
