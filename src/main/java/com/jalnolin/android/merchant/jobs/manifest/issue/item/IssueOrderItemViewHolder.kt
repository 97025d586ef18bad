/*
 * Binds one order-item row in the issue list: its name, quantity and base price, its margins based
 * on where it sits, and then its issue state. bindItem runs these steps in order: bindOrderItem,
 * then applyMargins, then bindIssueState. bindIssueState takes one of two paths. For an
 * unmodifiable issue it disables the row, shows the error label and clear button, and re-anchors
 * the button through applyErrorLayout. For any other issue it resets all of that, because a reused
 * row may still show an earlier error. The clear button reports the row's position through
 * onIssueCleared.
 */
package com.jalnolin.android.merchant.jobs.manifest.issue.item

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import com.jalnolin.android.merchant.R
import com.jalnolin.android.merchant.ViewIds
import com.jalnolin.android.merchant.base.models.common.CurrencyPrice
import com.jalnolin.android.merchant.curbside.util.LocaleUtils
import com.jalnolin.android.merchant.jobs.manifest.IssueItemLabelView
import com.jalnolin.android.merchant.jobs.manifest.issues.SharedJobDetailAdapterItem
import com.jalnolin.android.merchant.service.model.OrderItem
import com.jalnolin.android.merchant.service.model.issue.IssueType
import com.jalnolin.android.merchant.service.model.issue.IssueTypeResponse
import com.jalnolin.android.merchant.util.extensions.hide
import com.jalnolin.android.merchant.util.extensions.invisible
import com.jalnolin.android.merchant.util.extensions.show
import com.jalnolin.android.merchant.util.extensions.showStrikeThrough

class IssueOrderItemViewHolder(
    itemView: View,
    onClick: (position: Int) -> Boolean,
    onPopupDismissed: () -> Unit,
    onPopupItemSelected: (IssueTypeResponse, Int) -> Unit,
    val onIssueCleared: (Int) -> Unit
): BaseIssueOptionViewHolder(
    itemView,
    onClick,
    onPopupDismissed,
    onPopupItemSelected
)
{
    /**
     * The listeners are attached once, at construction. adapterPosition is read when the click
     * happens, so onIssueCleared gets the row's current position rather than its position at
     * creation.
     */
    init
    {
        with(itemView)
        {
            bindItemClick()

            findViewById<ImageView>(ViewIds.issueOrderItemClearButton)
                .setOnClickListener { onIssueCleared(adapterPosition) }
        }

    }

    /**
     * The first row gets no top margin and the last row gets no bottom margin. Every other row
     * gets largeSpacer above and closeSpacer below. The cast requires the row's layoutParams to be
     * MarginLayoutParams.
     */
    private fun applyMargins(isLastItem: Boolean, isFirstItem: Boolean)
    {
        with(itemView)
        {
            (layoutParams as ViewGroup.MarginLayoutParams).apply {
                bottomMargin = if (isLastItem) 0 else closeSpacer

                topMargin = if (isFirstItem) 0 else largeSpacer
            }
        }
    }

    /**
     * isErrorInOptionView is true only for MERCHANT_BUYER_ITEM_REPLACED, as decided in
     * bindIssueState. That flag is passed to the label as reversed.
     */
    private fun applyErrorLayout(isErrorInOptionView: Boolean)
    {
        with(itemView)
        {
            // the clear button loses one vertical constraint and is re-anchored to the
            // opposite edge of the parent, depending on where the error is shown
            val constraintSet = ConstraintSet()

            // The parent's current constraints must be cloned before any clear or connect.
            // Building a ConstraintSet from nothing would drop every other constraint when it is
            // applied.
            constraintSet.clone(findViewById<ConstraintLayout>(ViewIds.issueItemParentConstraintLayout))

            val errorLabelView = findViewById<IssueItemLabelView>(ViewIds.issueItemErrorLabel)
            val orderItemContainer = findViewById<ConstraintLayout>(ViewIds.issueItemContainer)

            errorLabelView.applyLabelConstraints(
                parentContainer = orderItemContainer,
                upperViewId = R.id.issueItemErrorLabel,
                lowerViewId = R.id.issueOrderItemName,
                reversed = isErrorInOptionView
            )

            // When the error is shown in the option view, the button is pinned to the parent's
            // top. Otherwise it is pinned to the parent's bottom.
            if (isErrorInOptionView) {
                constraintSet.clear(
                    R.id.issueOrderItemClearButton,
                    ConstraintSet.BOTTOM
                )

                constraintSet.connect(
                    R.id.issueOrderItemClearButton,
                    ConstraintSet.TOP,
                    ConstraintSet.PARENT_ID,
                    ConstraintSet.TOP
                )
            } else if (!isErrorInOptionView) {
                constraintSet.clear(
                    R.id.issueOrderItemClearButton,
                    ConstraintSet.TOP
                )

                constraintSet.connect(
                    R.id.issueOrderItemClearButton,
                    ConstraintSet.BOTTOM,
                    ConstraintSet.PARENT_ID,
                    ConstraintSet.BOTTOM
                )
            }

            // The edited set is written back to the same parent it was cloned from. Until this
            // call, the clear and connect calls change nothing on screen.
            constraintSet
                .applyTo(findViewById<ConstraintLayout>(ViewIds.issueItemParentConstraintLayout))
        }

    }

    /**
     * Sets the disabled error look for unmodifiable issues, or the normal enabled look for
     * everything else. Rows are recycled, so each call must leave every affected view in a known
     * state.
     */
    private fun bindIssueState(
        issueType: IssueType?,
        updatedPrice: CurrencyPrice?,
        replacedByLabel: String?
    )
    {
        // A null issueType, or any issue type that is not unmodifiable, falls through to the reset
        // path.
        if (issueType != null && IssueType.isUnmodifiableIssue(issueType))
        {
            // If createLabelData returns null, the method returns before touching any view. The
            // row then keeps whatever state an earlier bind left on it.
            val issueTypeLabelData = createLabelData(
                issueType,
                itemName = replacedByLabel
            ) ?: return

            applyErrorLayout(issueType == IssueType.MERCHANT_BUYER_ITEM_REPLACED)

            with(itemView)
            {
                isEnabled = false

                findViewById<IssueItemLabelView>(ViewIds.issueItemErrorLabel)
                    .also { it.show() }
                    .setLabelData(issueTypeLabelData)

                val orderItemPriceView = findViewById<TextView>(ViewIds.issueOrderItemPrice)

                findViewById<ImageView>(ViewIds.issueOrderItemClearButton)
                    .also { it.show() }

                // With no updated price, the count, name and price are all greyed, nothing is
                // struck through, and the error price is emptied. With an updated price, the row
                // stays in the main color except for the old price, which is greyed and struck
                // through, and the label shows the new price.
                if (updatedPrice == null)
                {
                    applyTextColor(false)
                    orderItemPriceView.showStrikeThrough(false)
                    findViewById<TextView>(ViewIds.issueOrderItemErrorPrice).text = null
                }
                else
                {
                    applyTextColor(true)
                    // This must run after applyTextColor(true), which has just set the price back
                    // to textColorDefault. Otherwise the struck-through old price would keep the
                    // main color.
                    orderItemPriceView.setTextColor(textColorSecondary)
                    orderItemPriceView.showStrikeThrough(true)

                    findViewById<IssueItemLabelView>(ViewIds.issueItemErrorLabel)
                        .setLabelPrice(updatedPrice)
                }

            }

            return
        }

        // this item could have possibly had errors on it or an error view before so all
        // of these views need to be reset here.
        with(itemView)
        {
            // These resets undo each change made by the error path above: enabled state, label,
            // clear button, text colors and strike-through.
            isEnabled = true

            findViewById<IssueItemLabelView>(ViewIds.issueItemErrorLabel).hide()

            findViewById<ImageView>(ViewIds.issueOrderItemClearButton).invisible()

            applyTextColor(isMainColor = true)

            findViewById<TextView>(ViewIds.issueOrderItemPrice)
                .showStrikeThrough(false)
        }
    }

    /**
     * When isMainColor is true, the count, name and price all get textColorDefault. When it is
     * false, all three get textColorSecondary.
     */
    private fun applyTextColor(isMainColor: Boolean) = with(itemView)
    {
        if (isMainColor)
        {
            findViewById<TextView>(ViewIds.issueOrderItemCount).setTextColor(
                textColorDefault
            )

            findViewById<TextView>(ViewIds.issueOrderItemName).setTextColor(
                textColorDefault
            )

            findViewById<TextView>(ViewIds.issueOrderItemPrice).setTextColor(
                textColorDefault
            )
        }
        else
        {
            findViewById<TextView>(ViewIds.issueOrderItemCount).setTextColor(
                textColorSecondary
            )

            findViewById<TextView>(ViewIds.issueOrderItemName).setTextColor(
                textColorSecondary
            )

            findViewById<TextView>(ViewIds.issueOrderItemPrice).setTextColor(
                textColorSecondary
            )
        }
    }

    /**
     * The price shown is the item's basePrice with its currencyType, formatted by LocaleUtils. The
     * quantity is written as plain digits.
     */
    private fun bindOrderItem(orderItem: OrderItem) = with(itemView)
    {
        findViewById<TextView>(ViewIds.issueOrderItemName).apply {
            text = orderItem.name
        }

        findViewById<TextView>(ViewIds.issueOrderItemCount).apply {
            text = orderItem.quantity.toString()
        }

        findViewById<TextView>(ViewIds.issueOrderItemPrice).apply {
            text = LocaleUtils.formatCurrencyPrice(
                CurrencyPrice(
                    currencyValue = orderItem.basePrice,
                    currencySymbol = orderItem.currencyType
                )
            )
        }
    }

    /**
     * The adapter item is stored before the null check, so rows without an orderItem are still
     * recorded. Such rows skip all view updates and keep their earlier content.
     */
    override fun bindItem(sharedJobAdapterItem: SharedJobDetailAdapterItem): Unit = with(itemView)
    {
        this@IssueOrderItemViewHolder.jobAdapterItem = sharedJobAdapterItem

        val orderItem = sharedJobAdapterItem.orderItem ?: return

        bindOrderItem(orderItem)

        // A row counts as last when nothing follows it inside the item. For example, null
        // optionGroups and empty specialInstructions make it last, so its bottom margin becomes 0.
        val isLastItem = orderItem.optionGroups.isNullOrEmpty() &&
            orderItem.specialInstructions.isNullOrEmpty()

        applyMargins(
            isLastItem = isLastItem,
            isFirstItem = sharedJobAdapterItem.isTopOrderItem
        )

        bindIssueState(
            sharedJobAdapterItem.issueType,
            sharedJobAdapterItem.updatedPrice,
            sharedJobAdapterItem.replacedByLabel
        )

        // Makes the with block evaluate to Unit, matching bindItem's declared return type.
        Unit
    }

}
