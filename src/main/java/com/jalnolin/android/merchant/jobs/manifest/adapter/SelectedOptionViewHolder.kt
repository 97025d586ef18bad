/*
 * Binds one selected option row of a job manifest: the option name, a price shown only when above
 * zero, issue title and price lines, a divider and paddings that depend on nesting, and a card
 * background. bindItem stores the adapter item first, because isSupportedIssue reads it to match
 * issues by order item uuid and option product uuid. Within bindItem the issue lines are bound
 * before the name and price colours are chosen from the issues. The divider, bottom padding and
 * commonly-missing background are applied after that, whether or not the item has an option.
 */
package com.jalnolin.android.merchant.jobs.manifest.adapter

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.core.content.ContextCompat
import com.jalnolin.android.merchant.R
import com.jalnolin.android.merchant.ViewIds
import com.jalnolin.android.merchant.util.extensions.hide
import com.jalnolin.android.merchant.util.extensions.show
import com.jalnolin.android.merchant.util.extensions.showOrHide
import com.jalnolin.android.merchant.util.extensions.showStrikeThrough
import com.jalnolin.android.merchant.base.models.common.CurrencyPrice
import com.jalnolin.android.merchant.curbside.util.LocaleUtils
import com.jalnolin.android.merchant.jobs.manifest.JobManifestType
import com.jalnolin.android.merchant.jobs.manifest.issues.ManifestIssueViewHolder
import com.jalnolin.android.merchant.jobs.manifest.issues.SharedJobDetailAdapterItem
import com.jalnolin.android.merchant.service.model.issue.Issue
import java.math.BigDecimal

class SelectedOptionViewHolder(itemView: View) : ManifestIssueViewHolder(itemView) {
    /**
     * Replaced on each bind. While it is null, before the first bind, isSupportedIssue returns
     * false.
     */
    private var adapterItem: SharedJobDetailAdapterItem? = null

    init {
        containerView.background = cardBackground
    }

    /**
     * bindItem passes isLastOptionItem here, so the last option row gets manifestHeaderMargin of
     * bottom padding and every other row gets none. Top padding is forced to zero in both cases,
     * while start and end padding keep their current values.
     */
    private fun applyBottomPadding(hasOptionGroups: Boolean) {
        if (hasOptionGroups) {
            containerView.setPaddingRelative(
                    containerView.paddingStart,
                    0,
                    containerView.paddingEnd,
                    manifestHeaderMargin)
        } else {
            containerView.setPaddingRelative(
                    containerView.paddingStart,
                    0,
                    containerView.paddingEnd,
                    0)
        }
    }

    /**
     * Only the first issue decides the colours. With null or empty issues, name and price use the
     * default colour with no strike-through. If the first issue has a currencyValue, only the
     * price turns secondary and is struck through. Otherwise name and price both turn secondary
     * without strike-through.
     */
    private fun updateIssuePriceColors(issues: List<Issue>?) {
        if (issues == null || issues.isEmpty()) {
            containerView.findViewById<TextView>(ViewIds.selectedOptionName).setTextColor(this.textColorDefault)
            containerView.findViewById<TextView>(ViewIds.selectedOptionPrice).setTextColor(this.textColorDefault)
            containerView.findViewById<TextView>(ViewIds.selectedOptionPrice).showStrikeThrough(false)
        } else if (issues.first().currencyValue != null) {
            containerView.findViewById<TextView>(ViewIds.selectedOptionPrice).setTextColor(this.textColorSecondary)
            containerView.findViewById<TextView>(ViewIds.selectedOptionPrice).showStrikeThrough(true)
        } else {
            containerView.findViewById<TextView>(ViewIds.selectedOptionName).setTextColor(this.textColorSecondary)
            containerView.findViewById<TextView>(ViewIds.selectedOptionPrice).setTextColor(this.textColorSecondary)
            containerView.findViewById<TextView>(ViewIds.selectedOptionPrice).showStrikeThrough(false)
        }
    }

    /**
     * Picks the issue source by manifest type. MISSING_ITEM uses only customer issues. COMPLETED
     * uses customer issues when there are any, or else the item's own issues drawn in
     * text_color_secondary with the co_marked_unavailable label. Every other type passes the
     * item's issues to setIssues unchanged.
     */
    private fun bindItemStatusIssues(item: SharedJobDetailAdapterItem) {
        when (item.jobManifestType) {
            JobManifestType.MISSING_ITEM -> {
                val issues = filterCustomerIssues(item)
                // Null means there are no customer issues, and the issue views are hidden.
                val titleView = containerView.findViewById<TextView>(ViewIds.selectedOptionItemIssueTitle)
                val priceView = containerView.findViewById<TextView>(ViewIds.selectedOptionItemIssuePrice)
                if (issues != null) {
                    setIssues(issues, titleView, priceView)
                } else {
                    titleView.hide()
                    priceView.hide()
                }
            }
            JobManifestType.COMPLETED -> {
                val issues = filterCustomerIssues(item)
                if (issues != null) {
                    val titleView = containerView.findViewById<TextView>(ViewIds.selectedOptionItemIssueTitle)
                    val priceView = containerView.findViewById<TextView>(ViewIds.selectedOptionItemIssuePrice)
                    setIssues(issues, titleView, priceView)
                } else {
                    val titleView = containerView.findViewById<TextView>(ViewIds.selectedOptionItemIssueTitle)
                    val priceView = containerView.findViewById<TextView>(ViewIds.selectedOptionItemIssuePrice)
                    // Resolved from the view's context on each bind, so the colour follows the
                    // current theme resources.
                    @ColorInt val grey = ContextCompat.getColor(containerView.context, R.color.text_color_secondary)
                    setIssues(
                            item.itemIssues,
                            titleView,
                            priceView,
                            grey,
                            R.string.co_marked_unavailable)
                }
            }
            else -> {
                val titleView = containerView.findViewById<TextView>(ViewIds.selectedOptionItemIssueTitle)
                val priceView = containerView.findViewById<TextView>(ViewIds.selectedOptionItemIssuePrice)
                setIssues(
                        item.itemIssues,
                        titleView,
                        priceView)
            }
        }
    }

    /**
     * paddingForCount(nestingLevel) gives the divider's start margin, and the divider is visible
     * only when nestingLevel is not zero. Nested rows also indent the name and the issue title by
     * smallPadding. The top paddings (nestedOptionSpacer, minutePadding) are the same in both
     * branches, so only the start inset differs.
     */
    private fun bindDividerMargin(nestingLevel: Int) {
        val divider = containerView.findViewById<View>(ViewIds.selectedOptionVerticalDivider)
        val layoutParams = divider.layoutParams as ViewGroup.MarginLayoutParams
        layoutParams.marginStart = paddingForCount(nestingLevel)
        divider.showOrHide(nestingLevel != 0)
        if (nestingLevel == 0) {
            containerView.findViewById<TextView>(ViewIds.selectedOptionName)
                    .setPaddingRelative(0, nestedOptionSpacer, 0, 0)
            containerView.findViewById<TextView>(ViewIds.selectedOptionItemIssueTitle)
                    .setPaddingRelative(0, minutePadding, 0, 0)
        } else {
            containerView.findViewById<TextView>(ViewIds.selectedOptionName)
                    .setPaddingRelative(smallPadding, nestedOptionSpacer, 0, 0)
            containerView.findViewById<TextView>(ViewIds.selectedOptionItemIssueTitle)
                    .setPaddingRelative(smallPadding, minutePadding, 0, 0)
        }
    }

    /**
     * The item is stored before anything else, so isSupportedIssue matches against this item and
     * not against one bound earlier to a recycled holder.
     */
    override fun bindItem(sharedJobAdapterItem: SharedJobDetailAdapterItem) {
        adapterItem = sharedJobAdapterItem
        applyBottomMargin(false, sharedJobAdapterItem.shouldShowViewInAdapter)
        // Without an option, the name, price and issue views are not touched by this block.
        sharedJobAdapterItem.option?.let { option ->
            containerView.findViewById<TextView>(ViewIds.selectedOptionName).text = option.name

            val optionPrice = containerView.findViewById<TextView>(ViewIds.selectedOptionPrice)
            // A null price counts as zero. For example, a price of 0.00 hides the price view,
            // while 1.50 shows it formatted with the option's currencyType. A non-null value is
            // needed to reach the formatting branch.
            val price = option.price ?: BigDecimal.ZERO
            if (price > BigDecimal.ZERO) {
                optionPrice.show()
                optionPrice.text = LocaleUtils.formatCurrencyPrice(CurrencyPrice(option.price, option.currencyType))
            } else {
                optionPrice.hide()
            }

            // Issue lines are bound first, and colours are set from the same itemIssues right
            // after.
            bindItemStatusIssues(sharedJobAdapterItem)
            updateIssuePriceColors(sharedJobAdapterItem.itemIssues)
        }

        bindDividerMargin(sharedJobAdapterItem.nestingLevel)
        applyBottomPadding(sharedJobAdapterItem.isLastOptionItem)
        // The highlight from applyBackground is applied only to commonly missing items.
        if (sharedJobAdapterItem.isCommonlyMissingItem) {
            applyBackground(containerView)
        }
    }

    /**
     * Matches when the issue's orderItemUuid equals the bound order item's uuid and its
     * secondaryUuid equals the option's productUuid. A missing adapter item, order item or option
     * gives false.
     */
    override fun isSupportedIssue(itemIssue: Issue): Boolean {
        return adapterItem?.let { item ->
            item.orderItem?.let { orderItem ->
                item.option?.let { option ->
                    orderItem.uuid == itemIssue.orderItemUuid &&
                            itemIssue.secondaryUuid == option.productUuid
                }
            }
        } ?: false
    }
}
