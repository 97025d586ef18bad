/*
 * Turns raw key input into a discount value and shows it formatted for one of three discount
 * kinds. PriceAdjustView calls parseAmount to turn the typed string into a BigDecimal and
 * updateAmount to render it. updateAmount recolors the text and enables submit only for an
 * in-range value. On submit the input is parsed again and handed to the InputListener together
 * with the displayed text, so the number and the shown text come from the same input. The discount
 * type is fixed at construction and picks the branch in every method.
 */
package com.jalnolin.android.merchant.promos.discount

import android.content.Context
import android.text.TextUtils
import androidx.core.content.ContextCompat
import com.jalnolin.android.merchant.R
import com.jalnolin.android.merchant.base.models.common.CurrencyPrice
import com.jalnolin.android.merchant.base.models.promos.DiscountType
import com.jalnolin.android.merchant.dialog2.PriceAdjustView
import com.jalnolin.android.merchant.dialog2.state.SubmitState
import java.math.BigDecimal
import java.math.RoundingMode
import java.text.NumberFormat

/**
 * This view handles user input on a discount value. It has some initial
 * [discountType] and [currencyType] to properly initialize the view. The view's UI is dependent on
 * the discount type (percentage, dollar amount, or price override) and formatted with the expected
 * currency.
 */
class DiscountInputView(
    context: Context,
    private val discountType: DiscountType,
    private val currencyType: String?,
) :
    PriceAdjustView(context) {

    /**
     * Receives the submitted value; when null, submitting only puts the button into its loading
     * state.
     */
    var listener: InputListener? = null

    /**
     * Upper bound returned to PriceAdjustView, picked by discount type, with the two money types
     * sharing one bound.
     */
    override fun getMaxAmount(): BigDecimal {
        return when (discountType) {
            DiscountType.PERCENT_DISCOUNT -> PriceAdjustView.getHundred()
            DiscountType.AMOUNT_DISCOUNT,
            DiscountType.SPECIFIED_PRICE -> PriceAdjustView.getMaxPrice()
            DiscountType.UNKNOWN -> PriceAdjustView.getMinusOne()
        }
    }

    /**
     * Percent input is read as whole percent, so "15" becomes 15. Money input is read as cents, so
     * "1250" becomes 12.50 at scale 2 with half-even rounding. Empty text yields zero for every
     * type.
     */
    override fun parseAmount(input: String): BigDecimal {
        return when {
            TextUtils.isEmpty(input) -> BigDecimal.ZERO
            else -> when (discountType) {
                DiscountType.PERCENT_DISCOUNT -> {
                    BigDecimal(input.toDouble())
                }
                DiscountType.AMOUNT_DISCOUNT,
                DiscountType.SPECIFIED_PRICE -> {
                    BigDecimal.valueOf(input.toDouble() / 100).setScale(
                        2, RoundingMode.HALF_EVEN
                    )
                }
                DiscountType.UNKNOWN -> PriceAdjustView.getMinusOne()
            }
        }
    }

    override fun updateAmount(newValue: BigDecimal) {
        // Any edit after the confirm step drops back to NORMAL and clears the confirm UI, so a
        // changed value must be confirmed again.
        if (submitState == SubmitState.CONFIRM) {
            submitState = SubmitState.NORMAL
            clearConfirmAdjustmentUI()
        }

        val doubleValue: Double
        val withinRange: Boolean
        val textColorRes: Int

        when (discountType) {
            DiscountType.PERCENT_DISCOUNT -> {
                withinRange = newValue > BigDecimal(0)
                val percentFormatter = NumberFormat.getPercentInstance()
                percentFormatter.isParseIntegerOnly = true
                // A value of 15 is divided to 0.15 and shown in percent format, as 15% in an
                // English locale. Zero or less is forced to 0.0 and padded to two integer digits,
                // giving 00%.
                percentFormatter.minimumIntegerDigits = if (withinRange) 1 else 2
                doubleValue =
                    if (withinRange) {
                        newValue.toDouble() / 100
                    } else {
                        0.0
                    }

                currencyInput.text = percentFormatter.format(doubleValue)
                textColorRes = if (withinRange) {
                    R.color.text_color_default
                } else {
                    R.color.text_color_secondary
                }
            }
            DiscountType.AMOUNT_DISCOUNT -> {
                withinRange = newValue.compareTo(BigDecimal(0)) > 0
                val newCurrencyValue = if (!withinRange) {
                    BigDecimal(0.0)
                } else {
                    newValue
                }
                currencyInput.text = CurrencyPrice(
                    currencyValue = newCurrencyValue,
                    currencySymbol = currencyType
                ).getCurrencyString()

                textColorRes = if (withinRange) {
                    R.color.text_color_default
                } else {
                    R.color.text_color_secondary
                }
            }
            DiscountType.SPECIFIED_PRICE -> {
                // Unlike AMOUNT_DISCOUNT, zero counts as in range here, so a price override of 0
                // can be submitted while a zero amount discount cannot.
                withinRange = newValue.compareTo(BigDecimal(0)) >= 0
                val newCurrencyValue = if (!withinRange) {
                    BigDecimal(0.0)
                } else {
                    newValue
                }
                currencyInput.text = CurrencyPrice(
                    currencyValue = newCurrencyValue,
                    currencySymbol = currencyType
                ).getCurrencyString()

                textColorRes = if (withinRange) {
                    R.color.text_color_default
                } else {
                    R.color.text_color_secondary
                }
            }
            DiscountType.UNKNOWN -> return // error handled by caller
        }
        // Out-of-range values get the secondary color and a disabled submit button.
        currencyInput.setTextColor(ContextCompat.getColor(context, textColorRes))
        setSubmitEnabled(withinRange)
    }

    /**
     * Passes the base view's inputValue through parseAmount again, so the listener gets the same
     * scaling as the display, along with the formatted text as shown.
     */
    override fun onSubmit() {
        setSubmitLoading(true)
        listener?.onValueSubmitted(
            discountType,
            parseAmount(inputValue.toString()),
            currencyInput.text.toString()
        )
    }

    interface InputListener {
        fun onValueSubmitted(
            discountType: DiscountType,
            selectedValue: BigDecimal,
            displayValue: String
        )
    }
}
