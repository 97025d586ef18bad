/*
 * Gathers a snapshot of identifiers, install, telephony, network and device state into a
 * DeviceInfo and uploads it once for each call to uploadDeviceInfo. buildDeviceInfo makes the
 * snapshot. It is then sent through the DeviceInfoApi on an IO thread and tracked with the
 * AnalyticsTracker, and a successful send clears the shouldUploadDeviceInfo preference. A failed
 * response is turned into an exception in the stream, and network errors are logged and reported
 * to analytics.
 */
package com.jalnolin.android.merchant.sync

import android.app.Application
import android.util.Log
import com.jalnolin.android.merchant.analytics.AnalyticsTracker
import com.jalnolin.android.merchant.base.models.deviceinfo.DeviceInfo
import com.jalnolin.android.merchant.base.models.deviceinfo.DeviceInfoBuilder
import com.jalnolin.android.merchant.curbside.util.getHomePackageName
import com.jalnolin.android.merchant.curbside.util.getInstallerPackageName
import com.jalnolin.android.merchant.network.api.DeviceInfoApi
import com.jalnolin.android.merchant.network2.ResponseObserver
import com.jalnolin.android.merchant.printer.PrinterManager
import com.jalnolin.android.merchant.service.model.error.NetworkError
import com.jalnolin.android.merchant.service.model.exception.MerchantApiException
import com.jalnolin.android.merchant.util.AppPreferences
import com.jalnolin.android.merchant.util.DeviceInfoHelper
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject

class DeviceInfoReporter @Inject constructor(
        private val context: Application,
        private val sharedPrefs: AppPreferences,
        private val printerManager: PrinterManager,
        private val telemetryService: DeviceInfoApi,
        private val analyticsLogWrapper: AnalyticsTracker
) {
    /**
     * Every field comes from a lambda handed to the builder, which reads app preferences,
     * DeviceInfoHelper, the installer and launcher helpers or the printer manager.
     */
    private fun buildDeviceInfo(): DeviceInfo = DeviceInfoBuilder().apply {
        deviceIds {
            appInstanceId { sharedPrefs.appInstanceId }
            serialNumbers { DeviceInfoHelper.getSerialNumberMap(context) }
        }
        installInfo {
            deployTarget { DeviceInfoHelper.getDeployTarget(context) }
            installAgentId { getInstallerPackageName(context) }
            homeLauncherId { getHomePackageName(context) }
        }
        telephonyInfo {
            imeiNumber { DeviceInfoHelper.getDeviceId(context) }
            simIccidNumber { DeviceInfoHelper.getSimSerialNumber(context) }
            phoneNumber { DeviceInfoHelper.getPhoneNumber(context) }
        }
        deviceNetworkInfo {
            macAddress { DeviceInfoHelper.getWlanMacAddress() }
            networkSsid { DeviceInfoHelper.getWifiSsid(context) }
            networkStrengthDbm { DeviceInfoHelper.getWifiSignalStrength(context) }
            ipAddress { DeviceInfoHelper.getIpAddress(context) }
        }
        deviceMetadata {
            playServicesVersion { DeviceInfoHelper.getGmsVersionName(context) }
            batteryLevel { DeviceInfoHelper.getBatteryCapacity(context) }
            isPowerConnected { DeviceInfoHelper.isCharging(context) }
            isPrinterConnected { printerManager.isReady() }
        }
    }.build()

    fun uploadDeviceInfo() {
        // Observable.just evaluates its argument immediately, so buildDeviceInfo runs on the
        // calling thread; only the mapping and upload below run on the IO scheduler.
        Observable.just(buildDeviceInfo())
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .map { deviceInfo ->
                    sharedPrefs.mdmAgent = deviceInfo.deployTarget.toString()

                    Log.d(TAG, "Sending Device Info:\n\n$deviceInfo")
                    // sendDeviceInfo is called synchronously and returns the HTTP response;
                    // mdmAgent has already been saved above, whatever this call's outcome.
                    val res = telemetryService.sendDeviceInfo(deviceInfo)
                    // Analytics gets the device info before the response is checked, so it is
                    // tracked for failed uploads too.
                    analyticsLogWrapper.trackDeviceInfo(deviceInfo)
                    if (res.isSuccessful) {
                        Log.d(TAG, "Device info updated successfully")
                        // The flag is cleared only after a successful response; a failure leaves
                        // it set.
                        sharedPrefs.shouldUploadDeviceInfo = false
                    } else {
                        // Throwing ends the stream with an error that carries the response's error
                        // body text, which may be null, so nothing is emitted for this upload.
                        throw MerchantApiException(res.errorBody()?.string())
                    }
                    deviceInfo
                }
                .subscribe(object : ResponseObserver<DeviceInfo>() {
                    override fun onNetworkError(error: NetworkError?) {
                        Log.e(TAG, "Device info upload error: ${error?.message}")
                        // A null error is replaced by a default NetworkError so analytics always
                        // receives a value.
                        analyticsLogWrapper.trackTelemetryUpdateFailed(
                                error ?: NetworkError.defaultError("Device Info Update Failed!")
                        )
                    }
                })
    }

    companion object {
        private val TAG = DeviceInfoReporter::class.java.name
    }
}
