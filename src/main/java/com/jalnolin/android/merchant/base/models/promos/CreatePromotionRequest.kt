/*
 * Gson body for a new promotion and its discounts, which is active by default. The start and end
 * times stay as preformatted strings, and the description may be null.
 */
package com.jalnolin.android.merchant.base.models.promos

import com.google.gson.annotations.SerializedName

data class CreatePromotionRequest(
    @SerializedName("name")
    val promoTitle: String,
    @SerializedName("desc")
    val promoDesc: String? = null,
    @SerializedName("start_time")
    val startDateStr: String,
    @SerializedName("end_time")
    val endDateStr: String,
    @SerializedName("discounts")
    val discountsList: List<Discount>,
    @SerializedName("active")
    val setActive: Boolean = true
)
