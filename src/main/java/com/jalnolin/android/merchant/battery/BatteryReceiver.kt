/*
 * Injects BatteryMonitor through the application's component on every broadcast, then forwards any
 * intent with a non-empty action to handleAction, which decides whether the action is relevant.
 * The cast requires the application context to be MerchantApplication.
 */
package com.jalnolin.android.merchant.battery

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.jalnolin.android.merchant.MerchantApplication
import javax.inject.Inject

class BatteryReceiver : BroadcastReceiver() {

    @Inject lateinit var batteryNotificationManager: BatteryMonitor

    override fun onReceive(context: Context, intent: Intent?) {
        val appInstance: MerchantApplication = context.applicationContext as MerchantApplication
        appInstance.appComponent.inject(this)
        if (null != intent) {
            val action = intent.action
            if (null != action && action.isNotEmpty()) {
                batteryNotificationManager.handleAction(intent)
            }
        }
    }
}
