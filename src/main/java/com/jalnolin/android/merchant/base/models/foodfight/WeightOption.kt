/*
 * Models one weight choice for a food fight request as a value code paired with a description
 * label, serializable for Gson and Java Serializable, with a fixed sample list in the companion.
 */
package com.jalnolin.android.merchant.base.models.foodfight

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Data class with the available weight options for a food fight request
 */
data class WeightOption(
    @SerializedName("value")
    val value: String,
    @SerializedName("description")
    val description: String
) : Serializable {

    companion object {
        /**
         * Returns four fixed options, including an "UNSURE" choice, in a new list on each call.
         */
        fun getMockList() : List<WeightOption> {
            return listOf(
                WeightOption("ONE_TO_THREE", "1-3 lbs"),
                WeightOption("THREE_TO_FIVE", "3-5 lbs"),
                WeightOption("OVER_SEVEN", "7+ lbs"),
                WeightOption("UNSURE", "Unsure")
            )
        }
    }
}
