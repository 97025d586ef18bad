/*
 * Lists and creates food fight deliveries and reads the food fight status for one place. All three
 * are keyed by the place UUID, which Retrofit URL-encodes into the path.
 */
package com.jalnolin.android.merchant.api

import com.jalnolin.android.merchant.base.models.foodfight.FoodFightConfigDTO
import com.jalnolin.android.merchant.base.models.foodfight.FoodFightRequest
import com.jalnolin.android.merchant.service.model.GenericResponse
import com.jalnolin.android.merchant.service.model.Job
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path

interface FoodFightApi {

    @GET("food_fight/{place_uuid}/deliveries")
    fun fetchFoodFightDeliveries(@Path("place_uuid") place_uuid: String): Call<GenericResponse<List<Job>>>

    /**
     * This method shares its path with fetchFoodFightDeliveries. The GET lists jobs wrapped in
     * GenericResponse, while this POST returns the single created Job unwrapped.
     */
    @POST("food_fight/{place_uuid}/deliveries")
    fun createFoodFightDelivery(
        @Path("place_uuid") place_uuid: String,
        @Body createParams: FoodFightRequest
    ): Call<Job>

    @GET("food_fight_status/{place_uuid}")
    fun getFoodFightStatus(@Path("place_uuid") place_uuid: String): Call<FoodFightConfigDTO>
}
