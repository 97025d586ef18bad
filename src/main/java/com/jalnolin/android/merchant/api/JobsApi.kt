/*
 * Reads and changes jobs for a merchant place. It can list a place's jobs, fetch completed ones by
 * date range, fetch one job, and post changes such as ready, pickup complete, confirm, prep time
 * and redispatch. Each POST except requestBuyerPhoneMask returns the resulting Job, so callers can
 * take the server's copy as current.
 */
package com.jalnolin.android.merchant.api

import com.jalnolin.android.merchant.service.model.BuyerPhoneMaskResponse
import com.jalnolin.android.merchant.service.model.DeliveriesResponse
import com.jalnolin.android.merchant.service.model.Job
import com.jalnolin.android.merchant.service.model.JobUpdateRequest
import com.jalnolin.android.merchant.service.model.JobsResponse
import com.jalnolin.android.merchant.service.model.jobs.Resolution
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface JobsApi {
    @GET("merchant_places/{uuid}/jobs")
    fun getPlaceJobs(@Path("uuid") placeUuid: String): Call<JobsResponse>

    /**
     * This returns an RxJava Observable instead of a Call, so the Retrofit instance needs an
     * RxJava call adapter. The request is sent on subscription, and the dates go as the caller's
     * strings.
     */
    @GET("merchant_places/{place_uuid}/completed_jobs")
    fun getCompletedJobs(
        @Path("place_uuid") placeUuid: String,
        @Query("start_date") startDate: String,
        @Query("end_date") endDate: String
    ): io.reactivex.Observable<DeliveriesResponse>

    /**
     * The two flags are sent as merchant_issues and customer_issues query values of true or false.
     */
    @GET("merchant_places/{place_uuid}/jobs/{job_uuid}")
    fun getMerchantPlaceJob(
        @Path("place_uuid") placeUuid: String,
        @Path("job_uuid") jobUuid: String,
        @Query("merchant_issues") includeMerchantIssues: Boolean,
        @Query("customer_issues") includeCustomerIssues: Boolean
    ): Call<Job>

    @POST("jobs/{uuid}/update_order")
    fun updateOrder(
        @Path("uuid") uuid: String,
        @Body orderRequest: JobUpdateRequest
    ): Call<Job>

    /**
     * Retrofit uses this declared Content-Type for the serialized Resolution body in place of the
     * converter's own type. completePickup below does the same.
     */
    @Headers("Content-Type: application/json")
    @POST("jobs/{uuid}/order/ready")
    fun markOrderReady(
        @Path("uuid") uuid: String,
        @Body resolution: Resolution
    ): Call<Job>

    @Headers("Content-Type: application/json")
    @POST("jobs/{uuid}/order/customer_complete_pickup")
    fun completePickup(
        @Path("uuid") uuid: String,
        @Body resolution: Resolution
    ): Call<Job>

    /**
     * For example, confirmOrder(id, 20, 15) posts
     * prep_time_minutes=20&suggested_prep_time_minutes=15. setPrepTime sends the same two fields
     * to a different path.
     */
    @FormUrlEncoded
    @POST("jobs/{uuid}/order/confirm")
    fun confirmOrder(
        @Path("uuid") jobUuid: String,
        @Field("prep_time_minutes") prepTimeClientValue: Int,
        @Field("suggested_prep_time_minutes") prepTimeStubValue: Int
    ): Call<Job>

    @FormUrlEncoded
    @POST("jobs/{jobUuid}/order/set_prep_time")
    fun setPrepTime(
        @Path("jobUuid") jobUuid: String,
        @Field("prep_time_minutes") prepTimeClientValue: Int,
        @Field("suggested_prep_time_minutes") prepTimeStubValue: Int
    ): Call<Job>


    /**
     * This POST shares its path with prepareBuyerPhoneMask. The POST returns the mask details,
     * while the GET returns no body.
     */
    @POST("jobs/{uuid}/buyer_phone_mask")
    fun requestBuyerPhoneMask(@Path("uuid") uuid: String): Call<BuyerPhoneMaskResponse>

    @GET("jobs/{uuid}/buyer_phone_mask")
    fun prepareBuyerPhoneMask(@Path("uuid") uuid: String): Call<Void>

    /**
     * The caller supplies the body string as is, and client goes in the query string.
     */
    @POST("jobs/{uuid}/seller/redispatch")
    fun redispatchJob(
        @Path("uuid") jobUuid: String,
        @Query("client") client: String,
        @Body emptyJson: String
    ): Call<Job>
}
