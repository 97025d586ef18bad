/*
 * Gathers Wi-Fi adapter and network values for a DeviceNetworkInfo: each setter evaluates its
 * lambda immediately and overwrites the stored value, and build() maps the fields by name.
 */
package com.jalnolin.android.merchant.base.models.deviceinfo

@DeviceInfoDsl
class DeviceNetworkInfoBuilder {

    /**
     * Each field stays null unless its setter is called, and a lambda that returns null also sets
     * it back to null.
     */
    private var macAddress: String? = null
    private var networkSsid: String? = null
    private var networkStrengthDbm: Int? = null
    private var ipAddress: String? = null

    fun macAddress(value: () -> String?) {
        this.macAddress = value()
    }

    fun networkSsid(value: () -> String?) {
        this.networkSsid = value()
    }

    fun networkStrengthDbm(value: () -> Int?) {
        this.networkStrengthDbm = value()
    }

    fun ipAddress(value: () -> String?) {
        this.ipAddress = value()
    }

    internal fun build(): DeviceNetworkInfo {
        return DeviceNetworkInfo(
            macAddress = macAddress,
            networkSsid = networkSsid,
            networkStrengthDbm = networkStrengthDbm,
            ipAddress = ipAddress
        )
    }

}
