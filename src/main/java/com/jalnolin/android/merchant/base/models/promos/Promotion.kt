/*
 * Holds one promotion as deserialized by Gson and turns its raw fields into values for display.
 * The start and end timestamps stay private ISO strings and are parsed again on every read of
 * startDate, endDate or getDateRange, so nothing is cached. The server state string is mapped to a
 * PromotionState on each call to getPromoState.
 */
package com.jalnolin.android.merchant.base.models.promos

import com.google.gson.annotations.SerializedName
import com.jalnolin.android.merchant.base.models.metrics.Metric
import com.jalnolin.android.merchant.curbside.util.DateUtils2
import com.jalnolin.android.merchant.curbside.util.getDateFromIsoTimestamp
import java.util.Date

data class Promotion(
        @SerializedName("limited_time_offer_uuid") val promoId: String,
        val name: String,
        val desc: String?,
        val state: String,
        @SerializedName("start_time") private val startTimestamp: String,
        @SerializedName("end_time") private val endTimestamp: String,
        val discounts: List<Discount>,
        val active: Boolean,
        private val stats: List<Metric>?) {

    companion object {
        const val REVENUE_GENERATED = "RevenueGenerated"
        const val TOTAL_ORDERS = "TotalOrders"
    }

    /**
     * Returns the stats list exactly as deserialized, so it may be null.
     */
    val validStats: List<Metric>?
        get() {
            return stats
        }

    val startDate: Date?
        get() {
            return startTimestamp.getDateFromIsoTimestamp()
        }

    val endDate: Date?
        get() {
            return endTimestamp.getDateFromIsoTimestamp()
        }

    /**
     * Formats both timestamps as labels and joins them only when they differ case-insensitively,
     * so a one-day promotion yields "X" rather than "X - X"; if either label is null the whole
     * range becomes an empty string.
     */
    fun getDateRange(): String {
        val startDate: String? = DateUtils2.formatIsoDateLabel(startTimestamp)
        val endDate: String? = DateUtils2.formatIsoDateLabel(endTimestamp)
        return if (startDate != null && endDate != null) {
            if (!startDate.equals(endDate, ignoreCase = true)) {
                "$startDate - $endDate"
            } else {
                startDate
            }
        } else {
            ""
        }
    }

    fun getPromoState(): PromotionState {
        return PromotionState.getPromoState(state)
    }
}
