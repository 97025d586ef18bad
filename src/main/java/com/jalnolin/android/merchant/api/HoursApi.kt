/*
 * Creates and deletes a place's regular and special opening hours. Creates are form posts that
 * return the stored record, and deletes address the record by id in the path and return no body.
 */
package com.jalnolin.android.merchant.api

import com.jalnolin.android.merchant.base.models.hours.RegularHours
import com.jalnolin.android.merchant.base.models.hours.SpecialHours
import retrofit2.Call
import retrofit2.http.DELETE
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST
import retrofit2.http.Path

interface HoursApi {
    /**
     * The day of week is sent as its integer text, so 3 gives day_of_week=3. The times go as the
     * caller's strings with no formatting applied.
     */
    @FormUrlEncoded
    @POST("places/{place_uuid}/hours")
    fun createRegularHours(
        @Path("place_uuid") placeUuid: String,
        @Field("day_of_week") dayOfWeek: Int,
        @Field("start_time") startTime: String,
        @Field("end_time") endTime: String,
    ): Call<RegularHours>

    @DELETE("places/{place_uuid}/hours/{hour_id}")
    fun deleteRegularHours(
        @Path("place_uuid") placeUuid: String,
        @Path("hour_id") hourId: String,
    ): Call<Void>

    /**
     * Closed is sent as true or false. Both times are still required arguments, even when closed
     * is true.
     */
    @FormUrlEncoded
    @POST("places/{place_uuid}/special_hours")
    fun createSpecialHours(
        @Path("place_uuid") placeUuid: String,
        @Field("date") date: String,
        @Field("closed") closed: Boolean,
        @Field("start_time") startTime: String,
        @Field("end_time") endTime: String,
    ): Call<SpecialHours>

    @DELETE("places/{place_uuid}/special_hours/{hour_id}")
    fun deleteSpecialHours(
        @Path("place_uuid") placeUuid: String,
        @Path("hour_id") hourId: String,
    ): Call<Void>

}
