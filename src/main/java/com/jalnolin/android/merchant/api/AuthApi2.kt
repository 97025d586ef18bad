/*
 * Declares Retrofit calls for merchant sign-in, sign-out, starting onboarding and checking PIN
 * activation. Each method returns an unsent Call that the caller must execute or enqueue.
 */
package com.jalnolin.android.merchant.api

import com.jalnolin.android.merchant.service.model.login.LoginResponse
import com.jalnolin.android.merchant.service.model.onboard.OnBoardIntentRequest
import com.jalnolin.android.merchant.service.model.onboard.OnBoardIntentResponse
import com.jalnolin.android.merchant.service.model.onboard.OnBoardStatus
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Query

interface AuthApi2 {

    /**
     * The caller passes the complete Authorization header value. It is sent unchanged, and no body
     * is posted.
     */
    @POST("login_merchant")
    fun login(@Header("Authorization") authentication: String): Call<LoginResponse>

    @POST("logout")
    fun logout(): Call<Void>

    @POST("merchant_onboard_intent")
    fun startOnboardIntent(@Body body: OnBoardIntentRequest): Call<OnBoardIntentResponse>

    /**
     * The phone number and PIN travel as URL-encoded query parameters, not in a body.
     */
    @GET("merchant_pin_activation_status")
    fun getPinActivationStatus(
        @Query("phone_number") phoneNumber: String,
        @Query("pin") pin: String,
    ): Call<OnBoardStatus>

}
