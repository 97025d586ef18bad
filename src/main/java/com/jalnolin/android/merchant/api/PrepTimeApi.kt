/*
 * Reads and replaces a place's prep time details with a GET and a POST on one path, and both
 * return the details.
 */
package com.jalnolin.android.merchant.api

import com.jalnolin.android.merchant.base.models.preptime.PrepTimeDetails
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path

interface PrepTimeApi {

    @GET("merchant_places/{place_uuid}/prep_time_details")
    fun getPrepTimeDetails(@Path("place_uuid") placeUuid: String): Call<PrepTimeDetails>

    /**
     * The caller's whole PrepTimeDetails object is posted, and the response gives the server's
     * version.
     */
    @POST("merchant_places/{place_uuid}/prep_time_details")
    fun updatePrepTimeDetails(
        @Path("place_uuid") placeUuid: String,
        @Body details: PrepTimeDetails
    ): Call<PrepTimeDetails>

}
