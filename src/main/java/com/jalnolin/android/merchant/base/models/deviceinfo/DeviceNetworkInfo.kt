package com.jalnolin.android.merchant.base.models.deviceinfo

/**
 *  <p>macAddress: MAC address of the WiFi adapter.</p>
 *  <p>networkSsid: SSID of the WiFi network.</p>
 *  <p>networkStrengthDbm: RSSI (Received Signal Strength Indicator), a measured power level of wireless data transmission.</p>
 *  <p>ipAddress: IP address associated with the Wi-Fi network.</p>
 */
data class DeviceNetworkInfo(
    val macAddress: String? = null,
    val networkSsid: String? = null,
    val networkStrengthDbm: Int? = null,
    val ipAddress: String? = null
)
