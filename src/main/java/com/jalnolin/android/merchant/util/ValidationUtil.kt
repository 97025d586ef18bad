/*
 * Works out markup percentages between two prices in BigDecimal, with a fixed scale and rounding
 * mode.
 */
package com.jalnolin.android.merchant.util

import java.math.BigDecimal
import java.math.RoundingMode

/**
 * Price checks for menu prices that carry a markup.
 */
object ValidationUtil {

    /**
     * The markup of markup over base in percent, to two decimals: base 10.00 and markup 11.50 give
     * 15.00. A zero base gives 0.
     */
    @JvmStatic
    fun calculatePercentageChange(base: BigDecimal, markup: BigDecimal): BigDecimal {
        // compareTo ignores scale, so 0.00 also counts as zero. equals would see different scales
        // and not match.
        if (base.compareTo(BigDecimal.ZERO) == 0) {
            return BigDecimal.ZERO
        }
        // Negative when markup is below base: base 10.00 and markup 9.00 give -10.00. Half-even at
        // two places turns 33.333 into 33.33.
        return markup.subtract(base)
                .multiply(BigDecimal.valueOf(100))
                .divide(base, 2, RoundingMode.HALF_EVEN)
    }

    /**
     * The price before the given markup percent was added.
     */
    @JvmStatic
    fun removePercentage(total: BigDecimal, percent: BigDecimal): BigDecimal =
            DecimalUtils.removePercentage(total, percent)
}
