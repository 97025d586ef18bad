/*
 * Collects device metadata for a DeviceMetadata: the locale and model text are fixed when the
 * builder is created, each setter runs its lambda at once and keeps the latest result, and build()
 * copies the values out.
 */
package com.jalnolin.android.merchant.base.models.deviceinfo

import android.os.Build
import com.jalnolin.android.merchant.curbside.util.LocaleUtils

@DeviceInfoDsl
class DeviceMetadataBuilder {

    private val deviceLocale: String?
    private val tabletDescription: String?

    private var playServicesVersion: String? = null
    private var batteryLevel: Int? = null
    private var isPowerConnected: Boolean = false
    private var isPrinterConnected: Boolean = false

    init {
        deviceLocale = LocaleUtils.getLocaleForCurrentDevice().displayName
        // With MODEL "A1" and PRODUCT "a1_eu", this gives "A1 (a1_eu)".
        tabletDescription = "${Build.MODEL} (${Build.PRODUCT})"
    }

    fun playServicesVersion(value: () -> String?) {
        this.playServicesVersion = value()
    }

    fun batteryLevel(value: () -> Int?) {
        this.batteryLevel = value()
    }

    fun isPowerConnected(value: () -> Boolean) {
        this.isPowerConnected = value()
    }

    fun isPrinterConnected(value: () -> Boolean) {
        this.isPrinterConnected = value()
    }

    internal fun build(): DeviceMetadata {
        // The arguments are positional, and the printer flag is passed before the power flag, the
        // reverse of the field order.
        return DeviceMetadata(
            deviceLocale, tabletDescription, playServicesVersion,
            batteryLevel, isPrinterConnected, isPowerConnected
        )
    }
}
