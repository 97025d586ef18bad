/*
 * Runs a periodic job on MDM devices only. schedule either registers the job or cancels it under
 * the same id depending on the device check, and each run arrives through ScheduledJobService as
 * onPrimaryJob. If no activity is started, the run launches the splash screen. Otherwise it
 * briefly wakes a non-interactive screen, and exceptions on either path are logged and reported,
 * never rethrown.
 */
package com.jalnolin.android.merchant.sync

import android.app.job.JobParameters
import android.content.ComponentName
import android.content.Context
import android.util.Log
import com.jalnolin.android.merchant.MerchantApplication
import com.jalnolin.android.merchant.analytics.AnalyticsTracker
import com.jalnolin.android.merchant.analytics.CrashReporter
import com.jalnolin.android.merchant.base.ScheduledJobService
import com.jalnolin.android.merchant.util.ActivityCounter
import com.jalnolin.android.merchant.util.AppUtils
import com.jalnolin.android.merchant.util.DeviceInfoHelper
import java.util.concurrent.TimeUnit

/**
 * This service runs in the background and checks if the merchant app is running in the
 * foreground. If it isn't, the service starts the activity in the foreground.
 */

class ForegroundCheckService : ScheduledJobService() {
    companion object {
        private val TAG: String = ForegroundCheckService::class.java.name ?: ""
        /**
         * Two hours, which is 7,200,000 milliseconds between runs.
         */
        private val INTERVAL_MILLIS: Long = TimeUnit.HOURS.toMillis(2)

        @JvmStatic
        fun schedule(ctx: Context) {
            if (DeviceInfoHelper.isMdmDevice(ctx)) {
                ScheduledJobService.schedulePeriodic(
                    ctx,
                    ComponentName(ctx, ForegroundCheckService::class.java),
                    20001,
                    INTERVAL_MILLIS
                )
            } else {
                // Task should be cancelled, if app was installed via Play Store
                Log.d(TAG, "App installed from Play Store, cancelling task for foreground check")
                // Cancelling under the same id stops a job that was scheduled earlier.
                ScheduledJobService.cancelJob(ctx,
                    20001)
            }
        }
    }

    lateinit var analyticsLogWrapper: AnalyticsTracker

    /**
     * This id must match the one passed to schedulePeriodic and cancelJob, or the runs would not
     * route here.
     */
    override val primaryJobId: Int
        get() = 20001

    /**
     * No secondary job is scheduled, so onSecondaryJob does nothing and returns false.
     */
    override val secondaryJobId: Int
        get() = -1

    override fun onSecondaryJob(params: JobParameters): Boolean {
        return false
    }

    override fun onPrimaryJob(params: JobParameters): Boolean {
        ensureForeground()
        return false
    }

    override fun onCreate() {
        super.onCreate()
        val app = applicationContext as MerchantApplication
        // Injection happens in onCreate, so analyticsLogWrapper is set before any job callback
        // reads it.
        app.appComponent.inject(this)
    }

    private fun ensureForeground() {
        if (!ActivityCounter.isAnyActivityStarted()) {
            Log.d(TAG, "App is in background, bringing to foreground")
            try {
                AppUtils.launchSplash(applicationContext)
                // Tracked only when launchSplash did not throw.
                analyticsLogWrapper.trackAppToForeground(false)
            } catch (e: Exception) {
                Log.e(TAG, "error while bringing app to foreground: ", e)
                CrashReporter.recordException(e)
            }
        } else {
            Log.d(TAG, "App is already in foreground")
            try {
                // This sits in its own try so that a failed screen check is reported without
                // affecting the foreground path.
                if (!AppUtils.isScreenInteractive(applicationContext)) {
                    Log.d(TAG, "Screen is locked, turning the screen on")
                    AppUtils.acquireWakeLockBriefly(applicationContext)
                }
            } catch (e: Exception) {
                Log.e(TAG, "Error while turning screen on while in foreground ", e)
                CrashReporter.recordException(e)
            }
        }
    }
}
