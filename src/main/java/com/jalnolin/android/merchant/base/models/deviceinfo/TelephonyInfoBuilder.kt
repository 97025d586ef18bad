package com.jalnolin.android.merchant.base.models.deviceinfo

@DeviceInfoDsl
class TelephonyInfoBuilder {
    private var imeiNumber: String? = null
    private var simNumber: String? = null
    private var phoneNumber: String? = null

    /**
     * Function to pass imei number (as String)
     */
    fun imeiNumber(value: () -> String?) {
        this.imeiNumber = value()
    }

    /**
     * Function to pass SIM number (as String)
     */
    fun simIccidNumber(value: () -> String?) {
        // The DSL name simIccidNumber writes into simNumber.
        this.simNumber = value()
    }

    /**
     * Function to pass device's phone number (as String)
     */
    fun phoneNumber(value: () -> String?) {
        this.phoneNumber = value()
    }

    /**
     * Any setter that was never called leaves its field null, the same as the TelephonyInfo
     * default.
     */
    internal fun build(): TelephonyInfo {
        return TelephonyInfo(
            imeiNumber = imeiNumber,
            simNumber = simNumber,
            phoneNumber = phoneNumber
        )
    }

}
