/*
 * Binds the special-instructions row of an order item. It shows or hides the row according to
 * shouldShowViewInAdapter, sets its bottom margin, fills in the instruction text and price, and
 * then applies the issue state. It follows the order-item holder's pattern of an error path for
 * unmodifiable issues and a reset path otherwise. Here the error UI is a Group plus a TextView
 * filled directly from the label data, and the error price shows the formatted updatedPrice.
 */
package com.jalnolin.android.merchant.jobs.manifest.issue.item

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import com.jalnolin.android.merchant.R
import com.jalnolin.android.merchant.ViewIds
import com.jalnolin.android.merchant.base.models.common.CurrencyPrice
import com.jalnolin.android.merchant.curbside.util.LocaleUtils
import com.jalnolin.android.merchant.jobs.JobFormatter
import com.jalnolin.android.merchant.jobs.manifest.issues.SharedJobDetailAdapterItem
import com.jalnolin.android.merchant.service.model.issue.IssueType
import com.jalnolin.android.merchant.service.model.issue.IssueTypeResponse
import com.jalnolin.android.merchant.util.extensions.hide
import com.jalnolin.android.merchant.util.extensions.invisible
import com.jalnolin.android.merchant.util.extensions.show
import com.jalnolin.android.merchant.util.ViewUtils

class IssueSpecialInstructionsViewHolder(
    itemView: View,
    onClick: (position: Int) -> Boolean,
    onPopupDismissed: () -> Unit,
    onPopupItemSelected: (IssueTypeResponse, Int) -> Unit,
    val onIssueCleared: (Int) -> Unit
) : BaseIssueOptionViewHolder(
    itemView,
    onClick,
    onPopupDismissed,
    onPopupItemSelected
)
{
    /**
     * The clear-button listener reads adapterPosition at click time, so it reports the row's
     * current position.
     */
    init
    {
        with(itemView)
        {
            bindItemClick()

            findViewById<ImageView>(ViewIds.issueSpecialInstructionsClearButton)
                .setOnClickListener {
                    onIssueCleared(adapterPosition)
                }
        }
    }

    /**
     * Only the bottom margin is set here: 0 on the last row, closeSpacer otherwise. The top margin
     * is left untouched.
     */
    private fun applyMargins(isLastItem: Boolean)
    {
        with(itemView)
        {
            (layoutParams as ViewGroup.MarginLayoutParams).apply {
                bottomMargin = if (isLastItem) 0 else closeSpacer
            }
        }

    }

    /**
     * Switches between the disabled error look and the normal look. The reset branch is needed
     * because a recycled row may still show an earlier error.
     */
    private fun bindIssueState(
        issueType: IssueType?,
        updatedPrice: CurrencyPrice?
    )
    {
        if (issueType != null && IssueType.isUnmodifiableIssue(issueType))
        {

            with(itemView)
            {
                isEnabled = false

                findViewById<Group>(ViewIds.issueSpecialInstructionsItemErrorGroup).show()

                findViewById<ImageView>(ViewIds.issueSpecialInstructionsClearButton).show()

                // The error group and clear button are already shown at this point. When labelData
                // is null, the label keeps its previous text, background and icon instead of the
                // method returning early.
                val labelData = createLabelData(issueType)

                if (labelData != null)
                {
                    findViewById<TextView>(ViewIds.issueSpecialInstructionsItemErrorLabel).apply {
                        background = labelData.background

                        text = labelData.text

                        // The label data's drawable is tinted and set as the start compound
                        // drawable. The top, end and bottom drawables are cleared.
                        setCompoundDrawablesRelativeWithIntrinsicBounds(
                            ViewUtils.getTintedDrawable(
                                context,
                                labelData.drawableResId,
                                labelData.drawableTint
                            ),
                            null,
                            null,
                            null
                        )
                    }
                }

                // With no updated price, the description is greyed and the error price is emptied.
                // Otherwise the description keeps the default color and the error price shows
                // updatedPrice formatted by LocaleUtils.
                if (updatedPrice == null)
                {
                    applyTextColor(false)

                    findViewById<TextView>(ViewIds.issueSpecialInstructionsItemErrorPrice)
                        .text = null
                }
                else
                {
                    applyTextColor(true)

                    findViewById<TextView>(ViewIds.issueSpecialInstructionsItemErrorPrice)
                        .text = LocaleUtils.formatCurrencyPrice(updatedPrice)
                }

            }

            return
        }

        // this item could have possibly had errors on it or an error view before so all
        // of these views need to be reset here.
        with(itemView)
        {
            isEnabled = true

            findViewById<Group>(ViewIds.issueSpecialInstructionsItemErrorGroup).hide()

            findViewById<ImageView>(ViewIds.issueSpecialInstructionsClearButton).invisible()

            applyTextColor(true)
        }

    }

    private fun applyTextColor(isMainColor: Boolean)
    {
        with(itemView)
        {
            if (isMainColor)
            {
                findViewById<TextView>(ViewIds.issueSpecialInstructionsDescription)
                    .setTextColor(textColorDefault)
            }
            else
            {
                findViewById<TextView>(ViewIds.issueSpecialInstructionsDescription)
                    .setTextColor(textColorSecondary)
            }
        }
    }

    /**
     * isLastItem is true when the item has no option groups. It is also true when orderItem is
     * null, because the safe call yields null and isNullOrEmpty accepts null.
     */
    override fun bindItem(sharedJobAdapterItem: SharedJobDetailAdapterItem)
    {
        val isLastItem = sharedJobAdapterItem.orderItem?.optionGroups.isNullOrEmpty()

        // A hidden row calls applyBottomMargin with parent = false and skips applyMargins, so its
        // own margin is not changed.
        if (sharedJobAdapterItem.shouldShowViewInAdapter)
        {
            itemView.show()

            applyBottomMargin(isLastItem, true)

            applyMargins(isLastItem)
        }
        else
        {
            itemView.hide()

            applyBottomMargin(isLastItem, parent = false)
        }


        this@IssueSpecialInstructionsViewHolder.jobAdapterItem = sharedJobAdapterItem

        val orderItem = sharedJobAdapterItem.orderItem

        if (orderItem != null)
        {
            with(itemView)
            {
                findViewById<TextView>(ViewIds.issueSpecialInstructionsDescription).apply {
                    // The instructions are inserted into a format string, so the description
                    // always carries the string's surrounding text.
                    text = context.getString(
                        R.string.special_instructions_body_format,
                        orderItem.specialInstructions
                    )
                }

                findViewById<TextView>(ViewIds.issueSpecialInstructionItemPrice).apply {
                    JobFormatter.bindPrice(
                        view = this,
                        amount = orderItem.specialInstructionsPrice,
                        currencyType = orderItem.currencyType
                    )
                }

            }
        }

        // This runs even when the row is hidden or has no orderItem, so the error views are still
        // set or reset on every bind.
        bindIssueState(
            sharedJobAdapterItem.issueType,
            sharedJobAdapterItem.updatedPrice
        )
    }
}
