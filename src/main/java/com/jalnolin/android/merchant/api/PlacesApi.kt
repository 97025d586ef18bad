/*
 * Finds, reads and edits merchant places, along with their kiosk, throttle and open state, keyed
 * by the place UUID in the path. The nearby lookup takes coordinates as strings, so the caller
 * controls their formatting.
 */
package com.jalnolin.android.merchant.api

import com.jalnolin.android.merchant.service.model.GenericResponse
import com.jalnolin.android.merchant.service.model.PlaceBlockConditions
import com.jalnolin.android.merchant.service.model.ThrottleStatus
import com.jalnolin.android.merchant.service.model.place.OpenCloseResponse
import com.jalnolin.android.merchant.service.model.place.Place
import com.jalnolin.android.merchant.service.model.place.PlacePatch
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface PlacesApi {

    /**
     * Latitude and longitude are sent exactly as the given strings, and the list comes back
     * wrapped in GenericResponse.
     */
    @GET("merchant_places")
    fun getPlacesNearby(
        @Query("lat") latitude: String,
        @Query("lng") longitude: String
    ): Call<GenericResponse<List<Place>>>

    @GET("merchant_places/{place_uuid}")
    fun getPlace(@Path("place_uuid") placeUuid: String): Call<Place>

    /**
     * This PATCH sends a PlacePatch and gets back the whole Place.
     */
    @PATCH("merchant_places/{place_uuid}")
    fun updatePlace(
        @Path("place_uuid") placeUuid: String,
        @Body place: PlacePatch
    ): Call<Place>

    @POST("merchant_places/{place_uuid}/enable_kiosk_mode")
    fun enableKioskMode(
        @Path("place_uuid") placeUuid: String
    ): Call<Void>

    @GET("merchant_places/{place_uuid}/throttle_status")
    fun getThrottleStatus(@Path("place_uuid") placeUuid: String): Call<ThrottleStatus>

    /**
     * This POST shares the throttle_status path with getThrottleStatus, sends a ThrottleStatus and
     * returns the server's copy. throttlePlace instead posts block conditions to the throttle
     * path, and it also gets a ThrottleStatus back.
     */
    @POST("merchant_places/{place_uuid}/throttle_status")
    fun updateThrottleStatus(
        @Path("place_uuid") placeUuid: String,
        @Body throttleStatus: ThrottleStatus
    ): Call<ThrottleStatus>

    @POST("merchant_places/{place_uuid}/throttle")
    fun throttlePlace(
        @Path("place_uuid") placeUuid: String,
        @Body place: PlaceBlockConditions
    ): Call<ThrottleStatus>

    @GET("merchant_places/{place_uuid}/open_status")
    fun getOpenStatus(@Path("place_uuid") placeUuid: String): Call<OpenCloseResponse>

}
