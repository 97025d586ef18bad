package com.jalnolin.android.merchant.base.models.deviceinfo

/**
 * Data class for telephony info
 *
 * @param phoneNumber returns the phone number of line of the device
 * @param imeiNumber returns the unique device ID, IMEI number for GSM and MEID or ESN for CDMA
 * @param simNumber returns the unique SIM serial number or ICCID
 */
data class TelephonyInfo(
    val imeiNumber: String? = null,
    val simNumber: String? = null,
    val phoneNumber: String? = null
)
