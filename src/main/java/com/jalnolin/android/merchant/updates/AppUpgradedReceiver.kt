/*
 * Reacts to the system broadcast sent after this app's own package is replaced. onReceive injects
 * the analytics tracker, then runs bringToForeground and records the update with the deploy
 * target. bringToForeground logs environment and login and initializes the application. It
 * launches the splash screen only on MDM devices where no activity is started. Injection has to
 * come first, because every later step reads the injected tracker.
 */
package com.jalnolin.android.merchant.updates

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log
import com.jalnolin.android.merchant.MerchantApplication
import com.jalnolin.android.merchant.analytics.AnalyticsTracker
import com.jalnolin.android.merchant.analytics.CrashReporter
import com.jalnolin.android.merchant.util.ActivityCounter
import com.jalnolin.android.merchant.util.AppUtils
import com.jalnolin.android.merchant.util.DeviceInfoHelper
import javax.inject.Inject

class AppUpgradedReceiver: BroadcastReceiver() {

    companion object {
        private val TAG = AppUpgradedReceiver::class.java.name ?: ""
    }

    /**
     * Set by appComponent.inject in onReceive; reading it before then throws
     * UninitializedPropertyAccessException.
     */
    @Inject
    lateinit var analyticsLogWrapper: AnalyticsTracker

    /*
     * Misc Methods
     */

    private fun bringToForeground(context: Context) {
        analyticsLogWrapper.trackEnvironmentAndLogin()

        val appContext = context.applicationContext
        if (appContext != null) {
            MerchantApplication.initialize(appContext)
        }

        // If the app was not installed from MDM, skip bringing app to foreground
        if(!DeviceInfoHelper.isMdmDevice(context)){
            Log.d(TAG, "App should be installed from Play Store, skipping foreground check task")
            return
        }

        // If the app is already in the foreground, skip forcing it there
        if (ActivityCounter.isAnyActivityStarted()) {
            Log.d(TAG, "App already in foreground")
            return
        }

        // Otherwise, foreground it!
        try {
            // Any exception here is caught below, so trackAppToForeground is recorded only after
            // launchSplash returns, and onReceive still goes on to record the update.
            AppUtils.launchSplash(context.applicationContext)
            analyticsLogWrapper.trackAppToForeground(true)
        } catch (e: Exception) {
            Log.e(TAG, "error while bringing app to foreground: ", e)
            CrashReporter.recordException(e)
        }
    }

    /*
     * BroadcastReceiver
     */

    override fun onReceive(context: Context, intent: Intent?) {
        (context.applicationContext as MerchantApplication).appComponent.inject(this)

        // The nullable-receiver equals returns false for a null intent or action, so such
        // broadcasts do nothing beyond injection.
        if (intent?.action.equals(Intent.ACTION_MY_PACKAGE_REPLACED)) {
            bringToForeground(context)
            // Runs whichever gate bringToForeground stopped at.
            analyticsLogWrapper.trackAppUpdated(DeviceInfoHelper.getDeployTarget(context).toString())
        }
    }
}
