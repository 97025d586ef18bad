package com.jalnolin.android.merchant.base.models.common

import com.jalnolin.android.merchant.curbside.util.LocaleUtils
import java.math.BigDecimal
import java.math.RoundingMode

data class CurrencyPrice(
    val currencyValue: BigDecimal,
    val currencySymbol: String?
) {
    /**
     * Double.toString digits are rounded half-even to two places, so 1.125 becomes 1.12 and 1.135
     * becomes 1.14.
     */
    constructor(currencyValue: Double, currencySymbol: String?):
        this(BigDecimal.valueOf(currencyValue).setScale(2, RoundingMode.HALF_EVEN), currencySymbol)

    /**
     * Returns the localized currency string for this price.
     * This represents what an end user sees. i.e. $1.23.
     */
    fun getCurrencyString(): String = LocaleUtils.formatCurrencyPrice(this)

    /** The same string for Kotlin callers that read it as a property. */
    @get:JvmName("currencyStringProperty")
    val currencyString: String
        get() = getCurrencyString()

    fun getRawCurrencyValue(): Double {
        return currencyValue.toDouble()
    }

    fun updatePrice(newPrice: BigDecimal): CurrencyPrice {
        // Keeps the symbol and does not rescale newPrice.
        return copy(currencyValue = newPrice)
    }
}
