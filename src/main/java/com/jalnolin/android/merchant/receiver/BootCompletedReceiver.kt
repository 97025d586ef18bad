/*
 * Restarts the app's services and logs a device-rebooted analytics event when a boot-completed
 * broadcast arrives. Injection runs at the start of every onReceive, so the tracker is set before
 * it is used. Other actions and a null intent do nothing after injection.
 */
package com.jalnolin.android.merchant.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log
import com.jalnolin.android.merchant.MerchantApplication
import com.jalnolin.android.merchant.analytics.AnalyticsTracker
import com.jalnolin.android.merchant.util.DeviceInfoHelper
import javax.inject.Inject

class BootCompletedReceiver : BroadcastReceiver() {
    @Inject lateinit var analyticsLogWrapper: AnalyticsTracker

    override fun onReceive(context: Context, intent: Intent?) {
        (context.applicationContext as MerchantApplication).appComponent.inject(this)

        // A null intent makes the action null, which fails the comparison.
        if (intent?.action == Intent.ACTION_BOOT_COMPLETED) {
            Log.d(TAG, "Device rebooted, starting services...")
            context.applicationContext?.let { MerchantApplication.startServices(it) }
            // The deploy target is passed to the tracker as its string form.
            analyticsLogWrapper.trackDeviceRebooted(DeviceInfoHelper.getDeployTarget(context).toString())
        }
    }

    companion object {
        private val TAG = BootCompletedReceiver::class.java.name ?: ""
    }
}
