/*
 * Registers a device by passing every DeviceInfo field to one blocking Retrofit call. A null info
 * is rejected before any call is built, and the thread check runs before the request executes.
 * Only transport failures become exceptions; HTTP error statuses come back in the returned
 * response.
 */
package com.jalnolin.android.merchant.network.api

import android.os.Looper
import com.jalnolin.android.merchant.base.models.deviceinfo.DeviceInfo
import com.jalnolin.android.merchant.api.DeviceApi
import com.jalnolin.android.merchant.service.model.exception.MerchantApiException
import retrofit2.Response
import java.io.IOException

class DeviceInfoApi(private val apiService: DeviceApi) {

    fun sendDeviceInfo(info: DeviceInfo?): Response<Void> =
        if (info != null) {
            // The call is only built here; nothing goes over the network until execute runs below.
            val call = apiService.registerDevice(
                info.appInstanceId,
                info.serialNumbers,
                info.installInfo,
                info.additionalInfo,
                info.isPrinterConnected,
                info.isPowerConnected,
                info.batteryLevel,
                info.playServicesVersion,
                info.imeiNumber,
                info.simIccidNumber,
                info.tabletDescription,
                info.macAddress,
                info.networkSsid,
                info.networkStrengthDbm,
                info.ipAddress
            )
            // A blocking execute on the main thread is refused up front with
            // IllegalStateException, so no request is made.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                throw IllegalStateException("Networking on main thread")
            }
            try {
                call.execute()
            } catch (e: IOException) {
                throw MerchantApiException(e)
            }
        } else {
            // Reached only when info is null, so the message always ends in "null".
            throw IllegalArgumentException("Invalid Device Info: $info")
        }
}
