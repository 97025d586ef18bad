/*
 * Lists, creates, reads, deletes and stops limited time offers for a merchant. Every call
 * identifies the place twice: once with a postal place id in the path, and once with the knapsack
 * merchant and place UUIDs as query parameters. Every call also needs a caller-supplied
 * Authorization value, carries the same fixed PM header, and gets its response wrapped in
 * GenericResponse.
 */
package com.jalnolin.android.merchant.api

import com.jalnolin.android.merchant.base.models.promos.CreatePromotionRequest
import com.jalnolin.android.merchant.base.models.promos.Promotion
import com.jalnolin.android.merchant.base.models.promos.StopPromotionRequest
import com.jalnolin.android.merchant.service.model.GenericResponse
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface PromotionsApi {

    /**
     * Retrofit sends this as a header named PM with value BAZAAR. The state value is sent as a
     * single query parameter, as given.
     */
    @Headers("PM:BAZAAR")
    @GET("merchants/{postal_place_id}/limited_time_offers")
    fun getPromotions(
        @Header("Authorization") accessToken: String,
        @Path("postal_place_id") postalPlaceId: String,
        @Query("knapsack_merchant_uuid") merchantUuid: String,
        @Query("knapsack_place_uuid") placeUuid: String,
        @Query("state") state: String,
    ): Call<GenericResponse<List<Promotion>>>

    /**
     * This path ends in a slash, unlike the list path, so the POST goes to limited_time_offers/
     * exactly.
     */
    @Headers("PM:BAZAAR")
    @POST("merchants/{postal_place_id}/limited_time_offers/")
    fun createPromotion(
        @Header("Authorization") accessToken: String,
        @Path("postal_place_id") postalPlaceId: String,
        @Query("knapsack_merchant_uuid") merchantUuid: String,
        @Query("knapsack_place_uuid") placeUuid: String,
        @Body body: CreatePromotionRequest,
    ): Call<GenericResponse<Promotion>>

    @Headers("PM:BAZAAR")
    @GET("merchants/{postal_place_id}/limited_time_offers/{promo_id}")
    fun getPromotion(
        @Header("Authorization") accessToken: String,
        @Path("postal_place_id") postalPlaceId: String,
        @Path("promo_id") id: String,
        @Query("knapsack_merchant_uuid") merchantUuid: String,
        @Query("knapsack_place_uuid") placeUuid: String,
    ): Call<GenericResponse<Promotion>>

    /**
     * Deletion returns a Promotion wrapped like the other calls, not an empty body.
     */
    @Headers("PM:BAZAAR")
    @DELETE("merchants/{postal_place_id}/limited_time_offers/{promo_id}")
    fun deletePromotion(
        @Header("Authorization") accessToken: String,
        @Path("postal_place_id") postalPlaceId: String,
        @Path("promo_id") id: String,
        @Query("knapsack_merchant_uuid") merchantUuid: String,
        @Query("knapsack_place_uuid") placeUuid: String,
    ): Call<GenericResponse<Promotion>>

    /**
     * Stopping is a PATCH with a StopPromotionRequest body, sent to the same path that
     * deletePromotion uses.
     */
    @Headers("PM:BAZAAR")
    @PATCH("merchants/{postal_place_id}/limited_time_offers/{promo_id}")
    fun stopPromotion(
        @Header("Authorization") accessToken: String,
        @Path("postal_place_id") postalPlaceId: String,
        @Path("promo_id") id: String,
        @Query("knapsack_merchant_uuid") merchantUuid: String,
        @Query("knapsack_place_uuid") placeUuid: String,
        @Body body: StopPromotionRequest,
    ): Call<GenericResponse<Promotion>>
}
