/*
 * Runs as a scheduled job service that asks RemoteConfigManager to fetch remote config if the
 * cached config has expired. schedule registers it as a periodic job under id 40001, with a
 * three-hour interval.
 */
package com.jalnolin.android.merchant.firebase

import android.app.job.JobParameters
import android.content.ComponentName
import android.content.Context
import android.util.Log
import com.jalnolin.android.merchant.MerchantApplication
import com.jalnolin.android.merchant.base.ScheduledJobService
import java.util.concurrent.TimeUnit
import javax.inject.Inject

class FirebaseRemoteConfigSyncService : ScheduledJobService() {

    /**
     * Injected in onCreate, which runs before onPrimaryJob can use it.
     */
    @Inject lateinit var firebaseRemoteConfigManager: RemoteConfigManager

    override val primaryJobId: Int get() = JOB_ID
    /**
     * A secondary job id of -1 goes with an onSecondaryJob that does nothing.
     */
    override val secondaryJobId: Int get() = -1

    override fun onPrimaryJob(jobParameters: JobParameters): Boolean {
        Log.d(TAG, "Requesting remote config sync")
        firebaseRemoteConfigManager.fetchIfExpired()
        return false
    }

    override fun onSecondaryJob(jobParameters: JobParameters): Boolean {
        return false
    }

    override fun onCreate() {
        super.onCreate()
        (applicationContext as MerchantApplication).appComponent.injectFirebaseRemoteConfigSyncService(this)
    }

    companion object {
        private val TAG = FirebaseRemoteConfigSyncService::class.java.name ?: ""
        private const val JOB_ID = 40001
        /**
         * Three hours, which is 10,800,000 ms, passed to schedulePeriodic.
         */
        private val intervalMillis: Long = TimeUnit.HOURS.toMillis(3)

        @JvmStatic
        fun schedule(context: Context) {
            schedulePeriodic(context, ComponentName(context, FirebaseRemoteConfigSyncService::class.java),
                    JOB_ID, intervalMillis)
        }
    }
}
