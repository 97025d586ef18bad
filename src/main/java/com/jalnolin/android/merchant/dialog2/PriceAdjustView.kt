/*
 * Abstract price-entry view: initialize inflates the layout and wires keypad presses to a digit
 * buffer, which the subclass parses, caps with getMaxAmount and shows through updateAmount.
 * Subclasses then call updatePrices or showPrice to pick finalPrice and the input label, and
 * switch the submit button between normal and confirm modes. A price of -1 marks one not yet
 * entered.
 */
package com.jalnolin.android.merchant.dialog2

import com.jalnolin.android.merchant.dialog2.state.SubmitState
import android.content.Context
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.jalnolin.android.merchant.R
import com.jalnolin.android.merchant.util.extensions.setButtonStyleByName
import com.jalnolin.android.merchant.base.models.common.CurrencyPrice
import com.jalnolin.android.merchant.service.model.issue.Issue
import com.jalnolin.android.merchant.util.DecimalUtils
import com.jalnolin.android.merchant.view.ButtonStyle
import com.jalnolin.android.merchant.view.CurrencyKeypadView
import java.math.BigDecimal

abstract class PriceAdjustView(context: Context) : BaseSubmitView(context) {

    private lateinit var currencyMainView: ConstraintLayout
    protected lateinit var currencyInput: TextView
    protected lateinit var warnInputTextView: TextView
    private lateinit var keypadView: CurrencyKeypadView
    /**
     * Raw digits as typed; only appendDigit and deleteLastDigit change it.
     */
    protected val inputValue = StringBuffer()
    /**
     * Price chosen by updatePrices or showPrice; null until one of them runs.
     */
    protected var finalPrice: CurrencyPrice? = null
    protected var submitState: SubmitState = SubmitState.NORMAL

    /**
     * Must run first, since it assigns the lateinit views; inflating precedes updateAmount, which
     * may touch them, and -1 says nothing is typed yet.
     */
    open fun initialize() {

        inflateLayout()
        updateAmount(minusOne)

    }


    private fun inflateLayout() {
        val layout = inflate (context, R.layout.view_update_item_price, this)

        currencyMainView = layout.findViewById(R.id.currency_main_view)
        currencyInput = currencyMainView.findViewById(R.id.currency_input_view)
        keypadView = currencyMainView.findViewById(R.id.keypad_view)
        // Digit keys grow the buffer and delete shrinks it; both end in updateAmount.
        keypadView.setKeypadInputListener(object : CurrencyKeypadView.KeypadInputListener {
            override fun onKeyClicked(number: String) {
                appendDigit (number)
            }

            override fun onDeleteClicked() {
                deleteLastDigit()
            }

        })

        warnInputTextView = currencyMainView.findViewById(R.id.currency_adjustment_confirmation_view)
        // Fills BaseSubmitView's submitButton so its loading helpers act on this button; a click
        // calls onSubmit.
        submitButton = layout.findViewById(R.id.submit_button)
        submitButton?.apply {
            setOnClickListener {
                onSubmit()
            }

            setButtonStyleByName(ButtonStyle.PRIMARY_GREEN.name)
        }


    }

    /**
     * Does nothing on an empty buffer. Deleting the only digit leaves an empty string, so
     * parseAmount must accept "".
     */
    private fun deleteLastDigit() {
        inputValue.length.takeIf { i ->
            i > 0
        }?.let { i ->
            inputValue.deleteCharAt(i - 1)
            parseAmount(inputValue.toString()).also {
                updateAmount(it)
            }
        }
    }

    /**
     * Parses the candidate before changing the buffer: with "12" typed and key "3", if
     * parseAmount("123") exceeds getMaxAmount() only onMaxReached runs and "12" stays; otherwise
     * "3" is appended and the parsed amount shown.
     */
    private fun appendDigit(number: String) {
        val testString = "$inputValue$number"
        parseAmount(testString).also {
            if (it > getMaxAmount()) {
                onMaxReached()
            } else {
                inputValue.append(number)
                updateAmount(it)
            }
        }
    }

    protected open fun onMaxReached() {}

    protected abstract fun updateAmount(amount: BigDecimal)

    protected abstract fun parseAmount(amount: String): BigDecimal

    protected abstract fun getMaxAmount(): BigDecimal

    /**
     * Picks the new-price or current-price template, fills it with both prices and the percentage
     * cut to an Int (12.7 shows as 12); new prices are green, others orange.
     */
    private fun showAdjustmentWarning(newPrice: String, oldPrice: String, percentage: BigDecimal, isNewPrice: Boolean) {
        warnInputTextView.text = context.getString(
                if (isNewPrice) {
                    R.string.adjust_price_new_label
                } else {
                    R.string.adjust_price_current_label
                }, newPrice, oldPrice, percentage.toInt()
        )

        if (isNewPrice) {
            warnInputTextView.setTextColor(ContextCompat.getColor(context, R.color.green_v2))
        } else {
            warnInputTextView.setTextColor(ContextCompat.getColor(context, R.color.orange_v2))
        }
    }

    /**
     * Undoes showConfirmAdjustmentUI: given or default button label, green label colour, primary
     * green style; the warning text is left as is.
     */
    @JvmOverloads
    protected fun clearConfirmAdjustmentUI(newText: String? = null) {
        submitButton?.setText(newText  ?: resources.getString(R.string.literal_submit))

        warnInputTextView.setTextColor(ContextCompat.getColor(context, R.color.green_v2))

        submitButton?.let { it.setButtonStyleByName(ButtonStyle.PRIMARY_GREEN.name) }

    }

    /**
     * Confirm mode: warnText in orange and a warn-styled button labelled actionButtonText or the
     * default confirm-change text.
     */
    @JvmOverloads
    protected fun showConfirmAdjustmentUI(warnText: String, actionButtonText: String? = null) {
        warnInputTextView.text = warnText
        warnInputTextView.setTextColor(ContextCompat.getColor(context, R.color.orange_v2))
        submitButton?.setText(actionButtonText ?: resources.getString(R.string.jlm_action_confirm_change))

        submitButton?.let { it.setButtonStyleByName(ButtonStyle.WARN_CONFIRM.name) }
    }


    /**
     * Sets finalPrice, the warning and the input label from four cases; each total is
     * DecimalUtils.addPercentage of an item price and markupPercent.
     */
    protected fun updatePrices(oldItemPrice: CurrencyPrice, newItemPrice: CurrencyPrice, basePrice: CurrencyPrice, markupPercent: BigDecimal, currencyType: String, isNewPrice: Boolean) {
        val oldTotalPrice = DecimalUtils.addPercentage (oldItemPrice.currencyValue, markupPercent)

        // compareTo ignores scale, so -1.00 also counts as the not-entered mark. Then the old
        // total wins, shown against basePrice, and the label is "$".
        if (0 == newItemPrice.currencyValue.compareTo(minusOne)) {
            // Adjust value from the oldItemPrice as the newItemPrice does not exist
            val adjustedPriceDecimalValue = CurrencyPrice (oldTotalPrice, currencyType)
            showAdjustmentWarning (adjustedPriceDecimalValue.currencyString, basePrice.currencyString, markupPercent, false)
            currencyInput.text = "$"
            finalPrice = adjustedPriceDecimalValue
        } else {
            val newTotalPrice = DecimalUtils.addPercentage (newItemPrice.currencyValue, markupPercent)

            // A new price always uses the new total and labels the new item price.
            val labelText = if (isNewPrice) {
                val adjustedPriceDecimalValue = CurrencyPrice (newTotalPrice, currencyType)
                showAdjustmentWarning (adjustedPriceDecimalValue.currencyString, newItemPrice.currencyString, markupPercent, true)

                finalPrice = adjustedPriceDecimalValue
                newItemPrice.currencyString
            } else {
                // A zero new total falls back to the old total with an orange warning and a "$"
                // label; otherwise the new total is used but labelled with the old item price.
                if (BigDecimal.ZERO.compareTo(newTotalPrice) == 0) {
                    val adjustedPriceDecimalValue = CurrencyPrice (oldTotalPrice, currencyType)
                    showAdjustmentWarning (adjustedPriceDecimalValue.currencyString, oldItemPrice.currencyString, markupPercent, false)

                    finalPrice = adjustedPriceDecimalValue

                    "$"
                } else {
                    val adjustedPriceDecimalValue = CurrencyPrice (newTotalPrice, currencyType)
                    showAdjustmentWarning (adjustedPriceDecimalValue.currencyString, newItemPrice.currencyString, markupPercent, true)

                    finalPrice = adjustedPriceDecimalValue

                    oldItemPrice.currencyString
                }
            }

            currencyInput.text = labelText
        }
    }

    /**
     * finalPrice is set even to the -1 mark; the label shows the price only when it is entered and
     * clearPrice is true, else "$".
     */
    protected fun showPrice (newItemPrice: CurrencyPrice, clearPrice: Boolean) {
        finalPrice = newItemPrice

        if (0 != newItemPrice.currencyValue.compareTo(minusOne) && clearPrice) {
            currencyInput.text = newItemPrice.currencyString
        } else {
            currencyInput.text = "$"
        }

    }



    companion object {

        private val maxPrice = BigDecimal(Issue.MAX_PRICE_RANGE.toDouble())
        private val hundred = BigDecimal(100)
        // Marks a price that has not been entered yet
        private val minusOne = BigDecimal(-1)

        /**
         * Getters expose the private constants to subclasses and Java callers.
         */
        fun getHundred(): BigDecimal {
            return hundred
        }

        fun getMaxPrice(): BigDecimal {
            return maxPrice
        }

        fun getMinusOne(): BigDecimal {
            return minusOne
        }
    }
}
