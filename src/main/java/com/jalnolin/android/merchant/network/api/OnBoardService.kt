/*
 * Wraps four authentication and onboarding requests from the injected AuthApi2 as blocking calls
 * that return the raw Retrofit Response. Every method builds its call, rejects the main thread
 * with IllegalStateException, executes synchronously and turns an IOException into
 * MerchantApiException. HTTP error codes are left for the caller to inspect. No state is kept
 * between calls, so the order of status, login, intent and confirmation requests is left to
 * callers.
 */
package com.jalnolin.android.merchant.network.api

import android.os.Looper
import com.jalnolin.android.merchant.api.AuthApi2
import com.jalnolin.android.merchant.service.model.exception.MerchantApiException
import com.jalnolin.android.merchant.service.model.login.LoginResponse
import com.jalnolin.android.merchant.service.model.onboard.OnBoardIntentRequest
import com.jalnolin.android.merchant.service.model.onboard.OnBoardIntentResponse
import com.jalnolin.android.merchant.service.model.onboard.OnBoardStatus
import retrofit2.Call
import retrofit2.Response
import java.io.IOException

class OnBoardService(private val onBoardApi: AuthApi2) {

    fun getOnBoardStatus(phone:String, pin:String): Response<OnBoardStatus> {
        val call: Call<OnBoardStatus> = onBoardApi.getPinActivationStatus(phone, pin)

        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw IllegalStateException("Networking on main thread")
        }

        val response: Response<OnBoardStatus>

        try {
            response = call.execute()
        } catch (ioex: IOException) {
            throw MerchantApiException(ioex)
        }

        return response
    }

    /**
     * The header value is forwarded unchanged, and no encoding or prefix is added here.
     */
    fun login(basicAuthHeader: String): Response<LoginResponse> {
        val call: Call<LoginResponse> = onBoardApi.login(basicAuthHeader)

        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw IllegalStateException("Networking on main thread")
        }

        val response: Response<LoginResponse>

        try {
            response = call.execute()
        } catch (ioex: IOException) {
            throw MerchantApiException(ioex)
        }

        return response
    }

    @Throws(MerchantApiException::class)
    fun confirmOnBoard(): Response<Void> {
        // Executes the API's logout call. The Void body means the outcome can only be read from
        // the response status.
        val call: Call<Void> = onBoardApi.logout()

        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw IllegalStateException("Networking on main thread")
        }

        val response: Response<Void>

        try {
            response = call.execute()
        } catch (ioex: IOException) {
            throw MerchantApiException(ioex)
        }

        return response
    }

    @Throws(MerchantApiException::class)
    fun requestOnBoardIntent(req: OnBoardIntentRequest): Response<OnBoardIntentResponse> {
        val call: Call<OnBoardIntentResponse> = onBoardApi.startOnboardIntent(req)

        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw IllegalStateException("Networking on main thread")
        }

        val response: Response<OnBoardIntentResponse>

        try {
            response = call.execute()
        } catch (ioex: IOException) {
            throw MerchantApiException(ioex)
        }

        return response
    }
}
