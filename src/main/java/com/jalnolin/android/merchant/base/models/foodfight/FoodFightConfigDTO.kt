package com.jalnolin.android.merchant.base.models.foodfight

import com.google.gson.annotations.SerializedName

/**
 * Data class with the config info related to food fight program for a store
 */
data class FoodFightConfigDTO(

    @SerializedName("eligible_for_food_fight")
    val isEligibleForFoodFight: Boolean = false,

    @SerializedName("request_availability")
    val requestAvailability: RequestAvailability = RequestAvailability.SHELTER_UNAVAILABLE,

    @SerializedName("weight_options")
    val weightOptions: List<WeightOption> = emptyList()
)
