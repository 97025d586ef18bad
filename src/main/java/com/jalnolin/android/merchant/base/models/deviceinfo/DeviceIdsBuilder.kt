/*
 * Collects device identifiers through lambda setters, each run once right when called, then build
 * wraps them in a DeviceIds; anything unset stays null and a repeat call overwrites.
 */
package com.jalnolin.android.merchant.base.models.deviceinfo

@DeviceInfoDsl
class DeviceIdsBuilder {

    private var appInstanceId: String? = null
    private var serialNumbers: SerialNumberMap? = null
    fun appInstanceId(value: () -> String) {
        appInstanceId = value()
    }

    fun serialNumbers(value: () -> SerialNumberMap) {
        serialNumbers = value()
    }

    internal fun build(): DeviceIds {
        return DeviceIds(
            appInstanceId = appInstanceId,
            serialNumbers = serialNumbers
        )
    }
}
