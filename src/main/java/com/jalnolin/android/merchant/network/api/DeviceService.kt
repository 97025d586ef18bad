/*
 * Runs three device-related requests from the injected MerchantConfigApi as blocking calls on the
 * calling thread. Each method follows the same steps: build the Retrofit call, throw
 * IllegalStateException if the caller is on the main thread, execute, and return the raw Response.
 * Only an IOException from execution is converted, into MerchantApiException, and HTTP error
 * statuses come back as ordinary responses. The methods share no state, so they can be called in
 * any order.
 */
package com.jalnolin.android.merchant.network.api

import android.os.Looper
import com.jalnolin.android.merchant.appcore.UnenrollStatusResponse
import com.jalnolin.android.merchant.api.MerchantConfigApi
import com.jalnolin.android.merchant.base.models.deviceinfo.UpdateInfo
import com.jalnolin.android.merchant.service.model.MerchantOpenPromptResponse
import com.jalnolin.android.merchant.service.model.exception.MerchantApiException
import retrofit2.Call
import retrofit2.Response
import java.io.IOException

class DeviceService(private val deviceApi: MerchantConfigApi) {

    @Throws(MerchantApiException::class)
    fun registerDevice(deviceIdentifier: String): Response<UnenrollStatusResponse> {
        // Sends the identifier to the unenrollment cohort status request. Nothing is stored
        // locally, and the result is the server's UnenrollStatusResponse.
        val call: Call<UnenrollStatusResponse> = deviceApi.getUnenrollmentCohortStatus(deviceIdentifier)

        // Looper.myLooper() is null on a worker thread that has no looper, so such threads pass
        // this check and only the main thread is rejected.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw IllegalStateException("Networking on main thread")
        }

        val response: Response<UnenrollStatusResponse>

        try {
            response = call.execute()
        } catch (ioex: IOException) {
            throw MerchantApiException(ioex)
        }

        return response
    }

    @Throws(MerchantApiException::class)
    fun getMerchantOpenPrompt(placeUuid: String, date: String): Response<MerchantOpenPromptResponse> {
        val call: Call<MerchantOpenPromptResponse> = deviceApi.getMerchantOpenPromptDates(placeUuid, date)

        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw IllegalStateException("Networking on main thread")
        }

        val response: Response<MerchantOpenPromptResponse>

        try {
            response = call.execute()
        } catch (ioex: IOException) {
            throw MerchantApiException(ioex)
        }

        return response
    }

    @Throws(MerchantApiException::class)
    fun getUpdateInfo(): Response<UpdateInfo> {
        val call: Call<UpdateInfo> = deviceApi.getUpdateConfig()

        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw IllegalStateException("Networking on main thread")
        }

        val response: Response<UpdateInfo>

        try {
            response = call.execute()
        } catch (ioex: IOException) {
            throw MerchantApiException(ioex)
        }

        return response
    }
}
