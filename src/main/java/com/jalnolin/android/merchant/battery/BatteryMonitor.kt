/*
 * Keeps one BatteryState holding the charge level and power source. It is fed either by broadcasts
 * passed to handleAction or by reading the sticky ACTION_BATTERY_CHANGED intent on demand. A
 * battery-changed intent updates the power source first, then the level, then tells every listener
 * whether the battery is low. Power and low/okay broadcasts refresh the state the same way, and
 * each successful refresh also sends the state to analytics.
 */
package com.jalnolin.android.merchant.battery

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.BatteryManager
import android.util.Log
import com.jalnolin.android.merchant.analytics.AnalyticsTracker
import com.jalnolin.android.merchant.analytics.CrashReporter

@Suppress("DEPRECATION")
class BatteryMonitor private constructor(private val appContext: Context,
                                         private val analyticsLogWrapper: AnalyticsTracker) {

    /**
     * Starts at 100% on AC power, so it reads as not low until the first refresh.
     */
    private val batteryState: BatteryState = BatteryState()

    /**
     * A HashSet, so adding the same listener twice registers it only once.
     */
    private val listeners: HashSet<BatteryListener>
    private fun notifyListeners(isLowBattery: Boolean) {
        listeners.forEach {
            if (isLowBattery) {
                it.onBatteryLow()
            } else {
                it.onBatteryOkay()
            }
        }
    }

    /**
     * Integer division truncates: level 7 on scale 50 gives 14%, which counts as low when
     * unplugged. A missing extra (-1) keeps the previous percent, but listeners are still notified
     * and the result is always true.
     */
    private fun updateBatteryLevel(intent: Intent): Boolean {
        val level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1)
        val scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1)

        if (level >= 0 && scale > 0) {
            batteryState.batteryPercent = (level * 100) / scale
            Log.i(logTag, "Battery Percentage: ${batteryState.batteryPercent}")
        }
        notifyListeners(isBatteryLow(refresh = false))
        return true
    }

    /**
     * Each flag is true only for its exact EXTRA_PLUGGED value, so a missing extra (-1) or 0
     * clears all three and the state reads "Not Connected". The method returns false only if
     * reading the intent throws.
     */
    private fun handlePowerIntent(intent: Intent): Boolean {
        var handled = false
        try {
            val chargePlug = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1)
            batteryState.usbPower = chargePlug == BatteryManager.BATTERY_PLUGGED_USB
            batteryState.acPower = chargePlug == BatteryManager.BATTERY_PLUGGED_AC
            batteryState.wirelessPower = chargePlug == BatteryManager.BATTERY_PLUGGED_WIRELESS
            Log.i(logTag, "Power Connection Status : ${batteryState.powerConnectionType}")
            handled = true
        } catch (e: Exception) {
            Log.e(logTag, "Error while processing Power Intent: ", e)
            CrashReporter.recordException(e)
        }

        return handled
    }

    /**
     * Calling registerReceiver with a null receiver returns the current sticky battery intent
     * without registering anything. That intent goes through the ACTION_BATTERY_CHANGED branch of
     * handleAction, which also notifies listeners. The method returns false when there is no
     * intent or handling fails.
     */
    private fun refreshBatteryStatus(): Boolean {
        val filter = IntentFilter(Intent.ACTION_BATTERY_CHANGED)
        val batteryStatus = appContext.applicationContext.registerReceiver(null, filter)
        if (null != batteryStatus && handleAction(batteryStatus)) {
            Log.d(logTag, "Current Battery And Power Status\n: $batteryState")
            analyticsLogWrapper.trackBatteryStatus(batteryState)
            return true
        } else {
            return false
        }
    }

    /**
     * With refresh, a failed read returns false instead of the cached verdict.
     */
    fun isBatteryLow(refresh: Boolean): Boolean {
        return if (!refresh) {
            batteryState.isLowBattery
        } else {
            refreshBatteryStatus() && isBatteryLow(false)
        }
    }

    fun handleAction(intent: Intent): Boolean {
        val action = intent.action
        Log.d(logTag, "Received Action: $action")
        return if (null != action) {
            when (action) {
                // These branches ignore the refresh result and return true. The refresh already
                // notifies listeners from the computed state, and the low/okay branches then
                // notify again with the broadcast's verdict, so listeners can receive two calls.
                Intent.ACTION_POWER_CONNECTED, Intent.ACTION_POWER_DISCONNECTED -> {
                    refreshBatteryStatus()
                    true
                }
                Intent.ACTION_BATTERY_LOW -> {
                    refreshBatteryStatus()
                    notifyListeners(true)
                    true
                }
                Intent.ACTION_BATTERY_OKAY -> {
                    refreshBatteryStatus()
                    notifyListeners(false)
                    true
                }
                // The && stops early, so the level is not updated if power handling threw.
                Intent.ACTION_BATTERY_CHANGED -> handlePowerIntent(intent) && updateBatteryLevel(intent)
                else -> {
                    Log.w(logTag, "Invalid action received: $action")
                    false
                }
            }
        } else {
            Log.w(logTag, "Invalid action received: $action")
            false
        }
    }

    fun addListener(listener: BatteryListener) = listeners.add(listener)
    fun removeListener(listener: BatteryListener) = listeners.remove(listener)

    companion object {
        private val logTag = BatteryMonitor::class.java.name ?: ""

        // The private constructor makes this factory the only way to build an instance.
        @JvmStatic
        fun create(appContext: Context, analyticsLogWrapper: AnalyticsTracker): BatteryMonitor {
            return BatteryMonitor(appContext, analyticsLogWrapper)
        }

    }
    init {
        listeners = hashSetOf()
    }
}
