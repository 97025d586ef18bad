/*
 * Entry point: builds a DeviceInfo from one block, and unconfigured sections keep their defaults.
 */
package com.jalnolin.android.merchant.base.models.deviceinfo

fun deviceInfo(info: DeviceInfoBuilder.() -> Unit) = DeviceInfoBuilder().apply(info).build()
