/*
 * Holds stateless helpers for promotion screens: the price of an item after a discount, and the
 * date label shown for a draft once it reaches review.
 */
package com.jalnolin.android.merchant.promos

import com.jalnolin.android.merchant.base.models.common.CurrencyPrice
import com.jalnolin.android.merchant.base.models.promos.DiscountType
import com.jalnolin.android.merchant.base.models.promos.Promotion
import com.jalnolin.android.merchant.curbside.util.DateUtils2
import java.math.BigDecimal
import java.util.Date
import kotlin.math.max
import kotlin.math.min

object PromotionUtils {

    /**
     * Returns the new price as a Double, or -1.0 for DiscountType.UNKNOWN. On a price of 8.00, an
     * amount of 10 floors at 0.0, 25 percent gives 8.00 × 0.75 = 6.0, and a specified price of 10
     * keeps 8.00 because this case never raises the price.
     */
    fun applyDiscount(itemPrice: CurrencyPrice, discountType: DiscountType, discountValue: BigDecimal): Double {
        return when (discountType) {
            DiscountType.AMOUNT_DISCOUNT -> {
                max(0.0, itemPrice.getRawCurrencyValue() - discountValue.toDouble())
            }
            DiscountType.PERCENT_DISCOUNT -> {
                val discountCoefficient = discountValue.toDouble() / 100
                val discountPercentage = 1 - discountCoefficient
                itemPrice.getRawCurrencyValue() * discountPercentage
            }
            DiscountType.SPECIFIED_PRICE -> {
                min(itemPrice.getRawCurrencyValue(), discountValue.toDouble())
            }
            DiscountType.UNKNOWN -> -1.0
        }
    }

    fun formatDateRange(createPromoDataFlow: PromoDraft, promotion: Promotion): String {
        // Relies on PromoState declaration order: REVIEW and every state declared after it get a
        // label.
        return if (createPromoDataFlow.state.ordinal >= PromoState.REVIEW.ordinal) {
            // Shows the overlap of the draft's range and the promotion's range. A missing draft
            // or promotion date leaves that side bounded by the other alone.
            val startDate = Date(max(createPromoDataFlow.startDate?.time ?: Long.MIN_VALUE, promotion.startDate?.time ?: Long.MIN_VALUE))
            val endDate = Date(min(createPromoDataFlow.endDate?.time ?: Long.MAX_VALUE, promotion.endDate?.time ?: Long.MAX_VALUE))
            val comparison = startDate.compareTo(endDate)
            if (comparison > 0) {
                // The date ranges don't overlap
                ""
            } else {
                // A bound left at its sentinel by missing dates prints as empty, so a missing
                // start on both sides gives " - " plus the end label; equal labels, such as a
                // one-day range, collapse to one date.
                val startStr = if (startDate.time == Long.MIN_VALUE) "" else DateUtils2.formatDateLabel(startDate) ?: ""
                val endStr = if (endDate.time == Long.MAX_VALUE) "" else DateUtils2.formatDateLabel(endDate) ?: ""
                if (startStr != endStr) {
                    "$startStr - $endStr"
                } else {
                    startStr
                }
            }
        } else {
            ""
        }
    }

}
