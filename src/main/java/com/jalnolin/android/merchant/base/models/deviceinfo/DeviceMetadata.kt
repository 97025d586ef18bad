/*
 * Metadata section that DeviceInfoBuilder.build copies field by field into DeviceInfo, with both
 * flags defaulting to false.
 */
package com.jalnolin.android.merchant.base.models.deviceinfo

data class DeviceMetadata(
    val deviceLocale: String? = null,
    val tabletDescription: String? = null,
    val playServicesVersion: String? = null,
    val batteryLevel: Int? = null,
    val isPrinterConnected: Boolean = false,
    val isPowerConnected: Boolean = false)
