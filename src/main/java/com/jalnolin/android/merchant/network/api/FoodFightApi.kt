/*
 * Thin synchronous wrapper over the FoodFight service: each method executes its call on the
 * calling thread and returns the Retrofit response. Only the config lookup handles I/O failure, by
 * substituting a locally built success response. The other two methods let IOException reach the
 * caller unchanged.
 */
package com.jalnolin.android.merchant.network.api

import com.jalnolin.android.merchant.base.models.foodfight.FoodFightConfigDTO
import com.jalnolin.android.merchant.base.models.foodfight.FoodFightRequest
import com.jalnolin.android.merchant.base.models.foodfight.RequestAvailability
import com.jalnolin.android.merchant.base.models.foodfight.WeightOption
import com.jalnolin.android.merchant.service.model.GenericResponse
import com.jalnolin.android.merchant.service.model.Job
import retrofit2.Response
import java.io.IOException

class FoodFightApi(
    private val foodFightApiService: com.jalnolin.android.merchant.api.FoodFightApi
) {

    fun requestFoodFight(
        placeId: String,
        foodFightRequest: FoodFightRequest
    ): Response<Job> {
        return foodFightApiService.createFoodFightDelivery(placeId, foodFightRequest).execute()
    }

    fun getFoodFightConfig(placeId: String): Response<FoodFightConfigDTO> {
        return try {
            foodFightApiService.getFoodFightStatus(placeId).execute()
        } catch (e: IOException) {
            // On network failure the caller still gets a successful response, flagged false with
            // SHELTER_UNAVAILABLE and the mock weight options, so isSuccessful is true even though
            // nothing was received.
            Response.success(FoodFightConfigDTO(
                false,
                RequestAvailability.SHELTER_UNAVAILABLE,
                WeightOption.getMockList()
            ))
        }
    }

    fun getFoodFightJobs(placeId: String): Response<GenericResponse<List<Job>>> {
        return foodFightApiService.fetchFoodFightDeliveries(placeId).execute()
    }
}
