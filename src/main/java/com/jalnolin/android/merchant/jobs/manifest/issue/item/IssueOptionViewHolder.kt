/*
 * Binds one order option row in issue mode: its visibility and margins, name and price,
 * indentation by nesting level, and the issue state that decides whether it is enabled, its error
 * label and its price styling. The click handler and clear button are wired once in init, and both
 * read adapterPosition at tap time, so they follow the row when it moves. bindItem stores the
 * adapter item in jobAdapterItem before the other binders run, and the base click handler reads it
 * to build the popup. Binders that skip null data leave whatever a recycled view last showed.
 */
package com.jalnolin.android.merchant.jobs.manifest.issue.item

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.content.res.AppCompatResources
import androidx.constraintlayout.widget.Group
import com.jalnolin.android.merchant.R
import com.jalnolin.android.merchant.ViewIds
import com.jalnolin.android.merchant.util.extensions.hide
import com.jalnolin.android.merchant.util.extensions.invisible
import com.jalnolin.android.merchant.util.extensions.show
import com.jalnolin.android.merchant.util.extensions.showOrHide
import com.jalnolin.android.merchant.util.extensions.showStrikeThrough
import com.jalnolin.android.merchant.base.models.common.CurrencyPrice
import com.jalnolin.android.merchant.curbside.util.LocaleUtils
import com.jalnolin.android.merchant.jobs.manifest.issues.SharedJobDetailAdapterItem
import com.jalnolin.android.merchant.service.model.OrderItem
import com.jalnolin.android.merchant.service.model.issue.IssueType
import com.jalnolin.android.merchant.service.model.issue.IssueTypeResponse
import com.jalnolin.android.merchant.util.ViewUtils
import java.math.BigDecimal

class IssueOptionViewHolder(
    itemView: View,
    onClick: (position: Int) -> Boolean,
    onPopupDismissed: () -> Unit,
    onPopupItemSelected: (issue: IssueTypeResponse, position: Int) -> Unit,
    onIssueCleared: (position: Int) -> Unit
) : BaseIssueOptionViewHolder(itemView, onClick, onPopupDismissed, onPopupItemSelected) {

    init {
        with(itemView) {
            // Runs once per holder; the handler looks up jobAdapterItem on each tap, so rebinding
            // needs no new listener.
            bindItemClick()
            findViewById<ImageView>(ViewIds.issueOptionItemClearButton).setOnClickListener {
                onIssueCleared(adapterPosition)
            }
        }
    }

    /**
     * Writes the bottom margin straight into the existing layout params; bindItem calls it after
     * applyBottomMargin, so bottomMargin ends as closeSpacer.
     */
    private fun bindBottomMargin() = with(itemView) {
        (layoutParams as ViewGroup.MarginLayoutParams).bottomMargin = closeSpacer
    }

    private fun bindIndentation(indentLevel: Int) = with(itemView) {
        val verticalDivider = findViewById<View>(ViewIds.selectedOptionVerticalDivider)
        // Top-level rows (level 0) hide the divider and get the indicator icon with the larger
        // start margin; rows above level 0 drop the icon and use the small margin.
        verticalDivider.showOrHide(indentLevel != 0)
        with(findViewById<TextView>(ViewIds.issueOptionItemName)) {
            if (indentLevel > 0) {
                setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0)
                (layoutParams as ViewGroup.MarginLayoutParams).marginStart = smallPadding
            } else {
                val icon = AppCompatResources.getDrawable(context, R.drawable.ic_option_item_indicator)
                setCompoundDrawablesRelativeWithIntrinsicBounds(icon, null, null, null)
                (layoutParams as ViewGroup.MarginLayoutParams).marginStart = largeSpacer
            }
        }
        with(findViewById<TextView>(ViewIds.issueOptionItemErrorLabel)) {
            val start = manifestHeaderMargin
            // Example: level 2 pads the error label by manifestHeaderMargin + 2 * largeSpacer, so
            // each level steps it further in; level 0 and below use manifestHeaderMargin alone.
            if (indentLevel > 0) {
                setPaddingRelative(start + (indentLevel * largeSpacer), paddingTop, paddingEnd, paddingBottom)
            } else {
                setPaddingRelative(start, paddingTop, paddingEnd, paddingBottom)
            }
        }
    }

    private fun bindIssueState(issueType: IssueType?, price: CurrencyPrice?) = with(itemView) {
        // Only an unmodifiable issue disables the row and shows the error group and clear button;
        // any other state, including no issue, re-enables it.
        if (issueType != null && IssueType.isUnmodifiableIssue(issueType)) {
            isEnabled = false
            findViewById<Group>(ViewIds.issueOptionItemErrorGroup).show()
            findViewById<ImageView>(ViewIds.issueOptionItemClearButton).show()
            val labelProperties = createLabelData(issueType)
            // With no label data, the label keeps its previous background, text and icon.
            if (labelProperties != null) {
                findViewById<TextView>(ViewIds.issueOptionItemErrorLabel).apply {
                    background = labelProperties.background
                    text = labelProperties.text
                    setCompoundDrawablesRelativeWithIntrinsicBounds(
                        ViewUtils.getTintedDrawable(context, labelProperties.drawableResId, labelProperties.drawableTint),
                        null,
                        null,
                        null
                    )
                }
            }
            // Without an updated price the name and price are dimmed, no strikethrough shows, and
            // the error price is cleared.
            if (price == null) {
                setHighlighted(false)
                findViewById<TextView>(ViewIds.issueOptionItemPrice).showStrikeThrough(false)
                findViewById<TextView>(ViewIds.issueOptionItemErrorPrice).text = null
            } else {
                // The name stays in the default color, while the old price is set back to
                // secondary right after setHighlighted and struck through; the new price goes into
                // the error price field.
                setHighlighted(true)
                findViewById<TextView>(ViewIds.issueOptionItemPrice).setTextColor(textColorSecondary)
                // If issue mode has an updated price, strikethrough the old price
                findViewById<TextView>(ViewIds.issueOptionItemPrice).showStrikeThrough(true)
                findViewById<TextView>(ViewIds.issueOptionItemErrorPrice).text =
                    LocaleUtils.formatCurrencyPrice(price)
            }
        } else {
            // Hiding the error group and clearing the strikethrough keeps issue styling from a
            // previous bind off a recycled row.
            isEnabled = true
            findViewById<Group>(ViewIds.issueOptionItemErrorGroup).hide()
            findViewById<ImageView>(ViewIds.issueOptionItemClearButton).invisible()
            setHighlighted(true)
            // If price isn't affected by updates
            findViewById<TextView>(ViewIds.issueOptionItemPrice).showStrikeThrough(false)
        }
    }

    /**
     * Shows the option's name and price in the default text color, or in the secondary one when not highlighted.
     */
    private fun setHighlighted(highlighted: Boolean) = with(itemView) {
        if (highlighted) {
            findViewById<TextView>(ViewIds.issueOptionItemName).setTextColor(textColorDefault)
            findViewById<TextView>(ViewIds.issueOptionItemPrice).setTextColor(textColorDefault)
        } else {
            findViewById<TextView>(ViewIds.issueOptionItemName).setTextColor(textColorSecondary)
            findViewById<TextView>(ViewIds.issueOptionItemPrice).setTextColor(textColorSecondary)
        }
    }

    private fun bindOptionFields(option: OrderItem.OptionGroup.Option?) = with(itemView) {
        // A null option leaves the name and price as previously bound.
        option?.let {
            findViewById<TextView>(ViewIds.issueOptionItemName).apply {
                text = it.name
            }
            // A null price counts as zero and only a positive price is shown: 0 or null hides the
            // field, while 2.50 shows it formatted with the option's currencyType.
            if ((it.price ?: BigDecimal.ZERO) > BigDecimal.ZERO) {
                with(findViewById<TextView>(ViewIds.issueOptionItemPrice)) {
                    this.show()
                    text = LocaleUtils.formatCurrencyPrice(
                        CurrencyPrice(it.price, it.currencyType)
                    )
                }
            } else {
                findViewById<TextView>(ViewIds.issueOptionItemPrice).hide()
            }
        }
    }

    override fun bindItem(sharedJobAdapterItem: SharedJobDetailAdapterItem) {
        with(itemView) {
            // The row's own visibility and its last-item margin are applied before any content is
            // bound.
            showOrHide(sharedJobAdapterItem.shouldShowViewInAdapter)
            applyBottomMargin(
                sharedJobAdapterItem.isLastOptionItem,
                sharedJobAdapterItem.shouldShowViewInAdapter
            )
            bindBottomMargin()
        }
        jobAdapterItem = sharedJobAdapterItem
        bindOptionFields(sharedJobAdapterItem.option)
        bindIndentation(sharedJobAdapterItem.nestingLevel)
        // Runs after bindOptionFields, so its colors and strikethrough apply to the price text
        // just set.
        bindIssueState(sharedJobAdapterItem.issueType, sharedJobAdapterItem.updatedPrice)
    }
}
