/*
 * Fetches per-device and per-place configuration. It covers open prompt dates for a place and
 * date, update settings, and whether a device is in the unenrollment cohort.
 */
package com.jalnolin.android.merchant.api

import com.jalnolin.android.merchant.appcore.UnenrollStatusResponse
import com.jalnolin.android.merchant.base.models.deviceinfo.UpdateInfo
import com.jalnolin.android.merchant.service.model.MerchantOpenPromptResponse
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Path

interface MerchantConfigApi {

    /**
     * The date becomes a URL-encoded path segment, in whatever format the caller gives it.
     */
    @GET("merchant_places/{place_uuid}/merchant_open_prompt_dates/{date}")
    fun getMerchantOpenPromptDates(
        @Path("place_uuid") placeId: String,
        @Path("date") date: String): Call<MerchantOpenPromptResponse>

    @GET("merchant_update_config")
    fun getUpdateConfig(): Call<UpdateInfo>

    @GET("merchant_device/{device_identifier}/is_in_unenrollment_cohort")
    fun getUnenrollmentCohortStatus(@Path("device_identifier") deviceIdentifier: String): Call<UnenrollStatusResponse>

}
