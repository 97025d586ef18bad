/*
 * Mutable snapshot of charge percent and power source that BatteryMonitor writes and reads the
 * low-battery verdict from.
 */
package com.jalnolin.android.merchant.battery

class BatteryState {
    var batteryPercent = 100
    var acPower = true
    var usbPower = false
    var wirelessPower = false

    /**
     * Low only when unplugged and below 15%: 14% on battery is low, 14% on USB is not.
     */
    val isLowBattery: Boolean
        get() = !isPowerConnected && batteryPercent < 15

    val powerConnectionType: String
        get() = if (acPower) "AC Power" else
            if (usbPower) "USB Power"
            else if (wirelessPower) "Wireless Power"
            else "Not Connected"

    val isPowerConnected: Boolean
        get() = acPower || usbPower || wirelessPower
}
