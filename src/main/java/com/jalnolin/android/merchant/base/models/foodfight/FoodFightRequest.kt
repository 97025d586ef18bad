package com.jalnolin.android.merchant.base.models.foodfight

import com.google.gson.annotations.SerializedName

/**
 * Data class with the params needed for request a new food fight order
 */
data class FoodFightRequest(

    @SerializedName("weight_option")
    val weightOption: WeightOption
)
