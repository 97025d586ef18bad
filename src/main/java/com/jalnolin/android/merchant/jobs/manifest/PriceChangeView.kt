/*
 * A keypad view for entering a new price on an order item issue; it reports the result through
 * PriceChangeListener. parseAmount turns the keypad's cents string into a two-decimal amount.
 * updateAmount then stores that amount, checks it against the old price, redraws the price and
 * enables or disables submit. The issue type key selects a PriceChangeType, which decides
 * validation, confirmation, and the warning and subtitle texts. When confirmation is needed,
 * submitting takes two taps: the first moves submitState to CONFIRM, and any keypad edit after
 * that resets it to NORMAL.
 */
package com.jalnolin.android.merchant.jobs.manifest

import android.content.Context
import androidx.core.content.ContextCompat
import com.jalnolin.android.merchant.R
import com.jalnolin.android.merchant.util.extensions.setButtonStyleByName
import com.jalnolin.android.merchant.dialog2.PriceAdjustView
import com.jalnolin.android.merchant.dialog2.state.SubmitState
import com.jalnolin.android.merchant.base.models.common.CurrencyPrice
import com.jalnolin.android.merchant.jobs.manifest.issues.OrderItemMetadata
import com.jalnolin.android.merchant.service.model.issue.Issue
import com.jalnolin.android.merchant.service.model.issue.IssueType
import com.jalnolin.android.merchant.service.model.issue.IssueTypeResponse
import com.jalnolin.android.merchant.util.DecimalUtils
import com.jalnolin.android.merchant.view.ButtonStyle
import java.math.BigDecimal
import java.math.RoundingMode

/**
 * Price change component that allows a user to change the price of an item.
 */
class PriceChangeView @JvmOverloads constructor(
    context: Context, private val listener: PriceChangeListener, private val data: PriceIssueTypeV2RequestData
) : PriceAdjustView(context) {

    /**
     * The last keypad amount. It stays null until updateAmount runs with a known old price, and
     * while null, isValidPriceChange treats it as invalid.
     */
    private var enteredPrice: BigDecimal? = null

    init {
        // Starts outside the confirm step, so the first submit goes through
        // isConfirmationRequired.
        submitState = SubmitState.NORMAL
    }

    override fun initialize() {
        super.initialize()
        // Submit stays disabled until updateAmount accepts a valid amount, and its label is the
        // issue type's text.
        submitButton?.let {
            it.setButtonStyleByName(ButtonStyle.PRIMARY_GREEN.name)
            it.isEnabled = false
            it.setText(data.issueTypeResponse.text)
        }
    }

    /**
     * Menu and option prices are recomputed from the base price, markup and currency. Special
     * instruction prices are only shown, and only when the order item already has a special
     * instructions price; otherwise the result is null and nothing is redrawn.
     */
    private fun applyPriceChange(oldPrice: CurrencyPrice, newPrice: CurrencyPrice, isValidChange: Boolean): Unit? =
        when (priceChangeType) {
            PriceChangeType.MENU_PRICE_CHANGE, PriceChangeType.OPTION_ITEM_PRICE_CHANGE -> {
                updatePrices(oldPrice, newPrice, data.basePrice, data.markupPercent, data.currencyType, isValidChange)
            }
            PriceChangeType.SPECIAL_INSTRUCTION_CHARGE, PriceChangeType.MERCHANT_BUYER_UPDATE_SPECIAL_INSTRUCTION_PRICE -> {
                data.orderItemMetaData.sharedOrderItemMetadata.orderItem?.specialInstructionsPrice?.let {
                    showPrice(newPrice, isValidChange)
                }
            }
            PriceChangeType.NONE -> Unit
        }

    override fun onSubmit() {
        // Returns false once in the CONFIRM state, so a tap after the confirmation UI goes
        // straight to submission.
        val priceChangeConfirmationRequired = isConfirmationRequired()

        if (priceChangeConfirmationRequired) {
            submitState = SubmitState.CONFIRM
            // Special instruction types add the issue text as a description under the warning;
            // price types show the warning alone.
            val warningDescriptionText: String? =
                if (priceChangeType == PriceChangeType.SPECIAL_INSTRUCTION_CHARGE ||
                    priceChangeType == PriceChangeType.MERCHANT_BUYER_UPDATE_SPECIAL_INSTRUCTION_PRICE
                ) {
                    data.issueTypeResponse.text
                } else
                    null
            showConfirmAdjustmentUI(warningText, warningDescriptionText)
        } else {
            // The listener is called only when an old price exists, and it receives the base
            // view's finalPrice together with that old price.
            setSubmitLoading(true)
            data.oldPrice?.let {
                listener.onPriceUpdated(
                    data.orderItemMetaData,
                    data.issueTypeResponse,
                    finalPrice?.currencyValue,
                    it
                )
            }
        }
    }

    private fun isConfirmationRequired(): Boolean {
        return when {
            // The change was already confirmed, so no second confirmation is asked for.
            submitState === SubmitState.CONFIRM -> false
            // For menu and option prices, DecimalUtils.isSignificantChange on the old and entered
            // prices decides. For special instructions, confirmation is asked when
            // DecimalUtils.isBetweenZeroAnd returns false.
            priceChangeType == PriceChangeType.MENU_PRICE_CHANGE || priceChangeType == PriceChangeType.OPTION_ITEM_PRICE_CHANGE ->
                DecimalUtils.isSignificantChange(data.oldPrice, enteredPrice)
            priceChangeType == PriceChangeType.SPECIAL_INSTRUCTION_CHARGE || priceChangeType == PriceChangeType.MERCHANT_BUYER_UPDATE_SPECIAL_INSTRUCTION_PRICE ->
                !DecimalUtils.isBetweenZeroAnd(data.oldPrice, enteredPrice)
            else -> false
        }
    }

    /**
     * A null entered price is invalid. Menu and option prices must be above zero and differ from
     * the old price by compareTo, which ignores scale: with an old price of 4.50, entering 4.5 or
     * 0.00 is invalid and 4.75 is valid. Special instruction prices need only be above zero.
     * updateAmount calls this only after it knows oldPrice is non-null.
     */
    private fun isValidPriceChange(): Boolean {
        return enteredPrice?.run {
            when (priceChangeType) {
                PriceChangeType.MENU_PRICE_CHANGE, PriceChangeType.OPTION_ITEM_PRICE_CHANGE ->
                    compareTo(BigDecimal.ZERO) > 0 && compareTo(data.oldPrice) != 0
                PriceChangeType.SPECIAL_INSTRUCTION_CHARGE, PriceChangeType.MERCHANT_BUYER_UPDATE_SPECIAL_INSTRUCTION_PRICE ->
                    compareTo(BigDecimal.ZERO) > 0
                else -> false
            }
        } ?: false
    }

    enum class PriceChangeType {
        MENU_PRICE_CHANGE,
        SPECIAL_INSTRUCTION_CHARGE,
        OPTION_ITEM_PRICE_CHANGE,
        MERCHANT_BUYER_UPDATE_SPECIAL_INSTRUCTION_PRICE,
        NONE,
    }

    /**
     * Recomputed on every access from the issue type key. Unmapped types become NONE, which makes
     * every entry invalid, never asks for confirmation and gives empty warning text.
     */
    val priceChangeType: PriceChangeType
        get() {
            return when (IssueType.getIssueTypeFromKey(data.issueTypeResponse.type)) {
                IssueType.MENU_PRICE_WRONG -> PriceChangeType.MENU_PRICE_CHANGE
                IssueType.MODIFIER_CHOICE_PRICE_WRONG -> PriceChangeType.OPTION_ITEM_PRICE_CHANGE
                IssueType.SPECIAL_INST_PRICE_CHANGE -> PriceChangeType.SPECIAL_INSTRUCTION_CHARGE
                IssueType.MERCHANT_BUYER_UPDATE_SPECIAL_INSTRUCTIONS_PRICE ->
                    PriceChangeType.MERCHANT_BUYER_UPDATE_SPECIAL_INSTRUCTION_PRICE
                else -> PriceChangeType.NONE
            }
        }

    private val warningText: String
        get() {
            return when (priceChangeType) {
                PriceChangeType.MENU_PRICE_CHANGE,
                PriceChangeType.OPTION_ITEM_PRICE_CHANGE ->
                    context.getString(R.string.jlm_warning_large_price_adjustment, data.itemName)
                PriceChangeType.SPECIAL_INSTRUCTION_CHARGE, PriceChangeType.MERCHANT_BUYER_UPDATE_SPECIAL_INSTRUCTION_PRICE ->
                    context.getString(R.string.jlm_warning_special_instruction_confirmation)
                else -> ""
            }
        }

    /**
     * Null for NONE. The special instruction charge and the buyer update each get their own
     * string.
     */
    val subtitleText: String?
        get() {
            return when (priceChangeType) {
                PriceChangeType.MENU_PRICE_CHANGE, PriceChangeType.OPTION_ITEM_PRICE_CHANGE ->
                    context.getString(R.string.jlm_info_price_update_success_manifest)
                PriceChangeType.SPECIAL_INSTRUCTION_CHARGE ->
                    context.getString(R.string.jlm_hint_special_instruction_charge)
                PriceChangeType.MERCHANT_BUYER_UPDATE_SPECIAL_INSTRUCTION_PRICE ->
                    context.getString(R.string.jlm_warning_merchant_buyer_update_special_instruction_price)
                else -> null
            }
        }

    /**
     * Disables submit and shows the maximum in red as a whole number, since toBigInteger drops any
     * fraction.
     */
    override fun onMaxReached() {
        setSubmitEnabled(false)
        warnInputTextView.run {
            setTextColor(ContextCompat.getColor(context, R.color.red_v2))
            text = context.getString(R.string.jlm_warning_max_price_reached, getMaxAmount().toBigInteger())
        }
    }

    /**
     * Built from the companion's Double, so the scale follows that Double's decimal form.
     */
    override fun getMaxAmount(): BigDecimal = BigDecimal(maxPriceRange)

    override fun updateAmount(newKeypadValue: BigDecimal) {
        // Without an old price, nothing is stored or drawn and submit stays disabled.
        data.oldPrice?.let { basePrice ->
            enteredPrice = newKeypadValue
            val oldPrice = CurrencyPrice(basePrice, data.currencyType)
            val newPrice = CurrencyPrice(newKeypadValue, data.currencyType)
            // Any edit during the confirm step drops back to NORMAL, so the new amount must pass
            // confirmation again.
            if (submitState === SubmitState.CONFIRM) {
                // reset the confirmation state
                submitState = SubmitState.NORMAL
                clearConfirmAdjustmentUI(data.issueTypeResponse.text)
            }
            // One validity result drives both the redrawn price and whether submit is enabled.
            val isValidPriceChange: Boolean = isValidPriceChange()
            applyPriceChange(oldPrice, newPrice, isValidPriceChange)
            setSubmitEnabled(isValidPriceChange)
        } ?: setSubmitEnabled(false)
    }

    /**
     * @param currValKeyPad keypad value expected to be in cents.
     */
    override fun parseAmount(currValKeyPad: String): BigDecimal {
        // Input is in cents: "1234" becomes 12.34 and "5" becomes 0.05, divided as a double and
        // then rounded half-even to two places. An empty keypad returns the base view's
        // getMinusOne value.
        return if (currValKeyPad.isEmpty()) {
            PriceAdjustView.getMinusOne()
        } else {
            val valueDiv100 = currValKeyPad.toDouble() / 100
            BigDecimal.valueOf(valueDiv100).setScale(2, RoundingMode.HALF_EVEN)
        }
    }

    /**
     * Callbacks to the hosting screen. onPriceUpdated carries the item metadata, the issue type
     * response, the new price and the old price.
     */
    interface PriceChangeListener {
        fun onCancel(): Void?

        fun onPriceUpdated(orderItemMetadata: OrderItemMetadata, response: IssueTypeResponse, newPrice: BigDecimal?, previousPrice: BigDecimal)
    }

    companion object {
        /**
         * Issue.MAX_PRICE_RANGE converted to Double once and shared by all instances.
         */
        private val maxPriceRange = Issue.MAX_PRICE_RANGE.toDouble()
    }
}
