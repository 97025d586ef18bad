/*
 * Immutable snapshot of one device's identity, install, telephony, network and status details,
 * normally assembled by DeviceInfoBuilder. Every field is optional: strings and numbers default to
 * null, and the two connection flags default to false. Two derived strings are computed on each
 * read, and a nested enum supplies the lowercase keys used for serial number types.
 */
package com.jalnolin.android.merchant.base.models.deviceinfo

data class DeviceInfo(
    val appInstanceId: String? = null,
    val serialNumbers: SerialNumberMap? = null, //maps of types to device serial numbers
    val deployTarget: String? = null,
    val installAgent: String? = null,
    val homeLauncher: String? = null,
    val imeiNumber: String? = null,
    val simIccidNumber: String? = null,
    val phoneNumber: String? = null,
    val deviceLocale: String? = null,
    val tabletDescription: String? = null,
    val playServicesVersion: String? = null,
    val batteryLevel: Int? = null,
    val isPrinterConnected: Boolean = false,
    val isPowerConnected: Boolean = false,
    val macAddress: String? = null,
    val networkSsid: String? = null,
    val networkStrengthDbm: Int? = null,
    val ipAddress: String? = null
) {

    /**
     * Wraps homeLauncher in a one-key JSON object; a null launcher comes out as {"launcher":
     * "null"}.
     */
    val additionalInfo: String
        get() {
            val jsonData = StringBuffer("{\"launcher\": \"$homeLauncher\"}")
            return jsonData.toString()
        }

    val installInfo: String
        get() {
            // For example, target "store" with agent "adb" gives "store (adb)"; a null or empty
            // agent gives just "store", and a null target gives "null".
            return if (installAgent.isNullOrEmpty()) {
                "$deployTarget"
            } else {
                "$deployTarget ($installAgent)"
            }
        }

    enum class SerialNumberType(private val type: String) {
        SERIAL_NUMBER_TYPE_BUILD("build"),
        SERIAL_NUMBER_TYPE_SYSTEM("system"),
        SERIAL_NUMBER_TYPE_RIL("ril"),
        SERIAL_NUMBER_TYPE_GSM_SN1("gsm_sn1"),
        SERIAL_NUMBER_TYPE_RO("ro");

        /**
         * Prints the lowercase key, so SERIAL_NUMBER_TYPE_GSM_SN1 becomes gsm_sn1.
         */
        override fun toString() = type
    }
}
