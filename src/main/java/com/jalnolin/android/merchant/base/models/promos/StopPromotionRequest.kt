/*
 * Gson body mapping its two fields to the JSON keys active and end_time.
 */
package com.jalnolin.android.merchant.base.models.promos

import com.google.gson.annotations.SerializedName
import com.jalnolin.android.merchant.curbside.util.DateUtils2

/**
 * PATCH body that stops a live promotion: it turns inactive and ends now.
 */
data class StopPromotionRequest(
    @SerializedName("active")
    val setActive: Boolean,
    @SerializedName("end_time")
    val endDateStr: String?
) {
    companion object {
        /**
         * Always sends active false; end_time is whatever DateUtils2.formatIsoTimestamp() returns
         * when this runs, so build the request right before sending it.
         */
        fun createFromPromotion(promotion: Promotion): StopPromotionRequest {
            return StopPromotionRequest(setActive = false, endDateStr = DateUtils2.formatIsoTimestamp())
        }
    }
}
