/*
 * Callbacks that BatteryMonitor calls with its low or okay battery verdict.
 */
package com.jalnolin.android.merchant.battery

interface BatteryListener {
    fun onBatteryLow()
    fun onBatteryOkay()
}
