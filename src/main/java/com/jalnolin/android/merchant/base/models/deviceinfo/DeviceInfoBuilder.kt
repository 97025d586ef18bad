/*
 * Collects device details through nested DSL blocks, one per section, and flattens them into a
 * single DeviceInfo. Each section method builds a fresh sub-builder, runs the caller's block on
 * it, and stores the resulting section value. build() then copies section fields into matching
 * DeviceInfo parameters, so call it after all section blocks have run.
 */
package com.jalnolin.android.merchant.base.models.deviceinfo

@DeviceInfoDsl
class DeviceInfoBuilder {
    /**
     * Sections start as default instances, so a section that is never configured still supplies
     * its default values to build().
     */
    private var deviceIds = DeviceIds()
    private var installInfo = InstallInfo()
    private var telephonyInfo = TelephonyInfo()
    private var deviceNetworkInfo = DeviceNetworkInfo()
    private var metadata = DeviceMetadata()

    /**
     * A few fields are renamed on the way: simNumber becomes simIccidNumber and homeLauncherId
     * becomes homeLauncher. deployTarget is passed on as its toString() form.
     */
    fun build() = DeviceInfo(
            appInstanceId = deviceIds.appInstanceId,
            serialNumbers = deviceIds.serialNumbers,
            deployTarget = installInfo.deployTarget.toString(),
            installAgent = installInfo.installAgent,
            homeLauncher = installInfo.homeLauncherId,
            deviceLocale = metadata.deviceLocale,
            tabletDescription = metadata.tabletDescription,
            playServicesVersion = metadata.playServicesVersion,
            batteryLevel = metadata.batteryLevel,
            isPrinterConnected = metadata.isPrinterConnected,
            isPowerConnected = metadata.isPowerConnected,
            imeiNumber = telephonyInfo.imeiNumber,
            simIccidNumber = telephonyInfo.simNumber,
            phoneNumber = telephonyInfo.phoneNumber,
            macAddress = deviceNetworkInfo.macAddress,
            networkSsid = deviceNetworkInfo.networkSsid,
            networkStrengthDbm = deviceNetworkInfo.networkStrengthDbm,
            ipAddress = deviceNetworkInfo.ipAddress)

    /**
     * Every section method replaces the stored section outright, so calling the same one twice
     * keeps only the last block's values.
     */
    fun deviceIds(data: DeviceIdsBuilder.() -> Unit) {
        deviceIds = DeviceIdsBuilder().apply(data).build()
    }

    fun deviceMetadata(data: DeviceMetadataBuilder.() -> Unit) {
        metadata = DeviceMetadataBuilder().apply(data).build()
    }

    fun deviceNetworkInfo(data: DeviceNetworkInfoBuilder.() -> Unit) {
        deviceNetworkInfo = DeviceNetworkInfoBuilder().apply(data).build()
    }

    fun installInfo(data: InstallInfoBuilder.() -> Unit) {
        installInfo = InstallInfoBuilder().apply(data).build()
    }

    fun telephonyInfo(data: TelephonyInfoBuilder.() -> Unit) {
        telephonyInfo = TelephonyInfoBuilder().apply(data).build()
    }
}
