package com.jalnolin.android.merchant.base.models.deviceinfo

/**
 * Describes device specific ids
 * @param appInstanceId - app instance ID
 * @param serialNumbers - Serial Numbers of Hardware.
 */
data class DeviceIds(val appInstanceId: String? = null, val serialNumbers: SerialNumberMap? = null)
