/*
 * As a DslMarker, this stops a nested block from implicitly calling methods of an outer receiver
 * marked with it.
 */
package com.jalnolin.android.merchant.base.models.deviceinfo

@DslMarker
annotation class DeviceInfoDsl
