/*
 * Binds one order item row in the job manifest: category, name, quantity and base price, then
 * either a commonly-missing tag or issue details. When issue details are shown, text colors
 * reflect the item's issues. bindItem stores the item in currentItem, and isSupportedIssue later
 * reads it to match issues to this row by order item uuid. Issue text is written through the
 * inherited setIssues, with the issue list chosen by manifest type. Padding and the bottom margin
 * depend on whether the item has modifications and no out-of-stock issue.
 */
package com.jalnolin.android.merchant.jobs.manifest.adapter

import android.view.View
import androidx.core.content.ContextCompat
import com.jalnolin.android.merchant.R
import com.jalnolin.android.merchant.base.models.common.CurrencyPrice
import com.jalnolin.android.merchant.curbside.util.LocaleUtils
import com.jalnolin.android.merchant.jobs.manifest.JobManifestType
import com.jalnolin.android.merchant.jobs.manifest.issues.ManifestIssueViewHolder
import com.jalnolin.android.merchant.jobs.manifest.issues.SharedJobDetailAdapterItem as SharedJobAdapterItem
import com.jalnolin.android.merchant.service.model.issue.Issue
import com.jalnolin.android.merchant.service.model.issue.IssueType
import com.jalnolin.android.merchant.util.extensions.show
import com.jalnolin.android.merchant.util.extensions.showOrHide
import com.jalnolin.android.merchant.util.extensions.showStrikeThrough
import kotlinx.android.synthetic.main.item_manifest_item.*

class ManifestItemViewHolder(itemView: View) : ManifestIssueViewHolder(itemView) {
    // Null until the first bind, and until then isSupportedIssue returns false.
    private var currentItem: SharedJobAdapterItem? = null

    init {
        containerView.background = cardBackground
    }

    // Called with shouldShowIssueSection, so rows with visible modifications lose their bottom
    // padding. Every other row gets manifestHeaderMargin at the bottom.
    private fun setItemPadding(hasIssues: Boolean) {
        with(containerView) {
            if (hasIssues) {
                setPaddingRelative(0, 0, 0, 0)
            } else {
                setPaddingRelative(0, 0, 0, manifestHeaderMargin)
            }
        }
    }

    // Only the first issue decides the style. For example, [issue with a currencyValue] greys and
    // strikes through the price alone, while [issue without one] greys name, count and price
    // without strike-through.
    private fun updateIssueColors(itemIssues: List<Issue>?){
        with(containerView) {
            if(itemIssues.isNullOrEmpty()){
                manifestItemName.setTextColor(textColorDefault)
                manifestItemCount.setTextColor(textColorDefault)
                manifestItemPrice.setTextColor(textColorDefault)
                manifestItemPrice.showStrikeThrough(false)

            }else if(itemIssues.first().currencyValue != null){
                manifestItemName.setTextColor(textColorDefault)
                manifestItemCount.setTextColor(textColorDefault)
                manifestItemPrice.setTextColor(textColorSecondary)
                manifestItemPrice.showStrikeThrough(true)
            }else {
                manifestItemName.setTextColor(textColorSecondary)
                manifestItemCount.setTextColor(textColorSecondary)
                manifestItemPrice.setTextColor(textColorSecondary)
                manifestItemPrice.showStrikeThrough(false)
            }
        }
    }

    private fun bindIssueDetails(sharedAdapterItem: SharedJobAdapterItem) = with(containerView) {
        // completed jobs fall back to the item issues, marked as unavailable
        when (sharedAdapterItem.jobManifestType) {
            // Missing-item manifests show only the customer issues and hide the issue views when
            // that filter returns null.
            JobManifestType.MISSING_ITEM -> setIssues(filterCustomerIssues(sharedAdapterItem), manifestItemIssueTitle, manifestItemIssuePrice)
            // Customer issues are preferred. If filtering gives null, the item's own issues are
            // shown in the secondary color with the marked-unavailable text.
            JobManifestType.COMPLETED -> {
                val filteredCustomerIssues = filterCustomerIssues(sharedAdapterItem)
                if(filteredCustomerIssues != null) {
                    setIssues(filteredCustomerIssues, manifestItemIssueTitle, manifestItemIssuePrice)
                }else {
                    setIssues(sharedAdapterItem.itemIssues, manifestItemIssueTitle, manifestItemIssuePrice, ContextCompat.getColor(context, R.color.text_color_secondary), R.string.co_marked_unavailable)
                }
            }
            else -> setIssues(sharedAdapterItem.itemIssues, manifestItemIssueTitle, manifestItemIssuePrice)
        }
    }

    private fun shouldShowIssueSection(item : SharedJobAdapterItem): Boolean {
        // Either non-empty special instructions or at least one option group counts. A null
        // orderItem gives no modifications.
        val hasModifications = !item.orderItem?.specialInstructions.isNullOrEmpty() || !item.orderItem?.optionGroups.isNullOrEmpty()
        // For example, an item with one option group and a temporary out-of-stock issue returns
        // false.
        return hasModifications && !hasOutOfStockIssue(item.itemIssues)
    }

    private fun isHighlightedIssueType(issueType: String): Boolean {
        // Only these five types count as highlighted, and isSupportedIssue requires one of them.
        return when (IssueType.getIssueTypeFromKey(issueType)) {
            IssueType.ITEM_MISSING,
            IssueType.MODIFIER_GROUP_ISSUE,
            IssueType.OUT_OF_STOCK_TEMP,
            IssueType.OUT_OF_STOCK_PERM,
            IssueType.MENU_PRICE_WRONG -> true
            else -> false
        }
    }

    private fun hasOutOfStockIssue(issues: List<Issue>?): Boolean {
        // Null and empty lists both give false before any type is checked.
        return if ((issues != null) && issues.isNotEmpty()) {
            issues.any {
                IssueType.isOrderItemOutOfStockIssue(it.type)
            }
        } else {
            false
        }
    }

    override fun bindItem(sharedJobAdapterItem: SharedJobAdapterItem) {
        with(containerView) {
            // Stored before anything else so isSupportedIssue matches against the row now shown.
            currentItem = sharedJobAdapterItem

            // Without an order item, the four texts keep their previous values.
            sharedJobAdapterItem.orderItem?.apply {
                manifestItemCategory.text = categoryName
                manifestItemName.text = name
                manifestItemCount.text = quantity.toString()
                manifestItemPrice.text = LocaleUtils.formatCurrencyPrice(CurrencyPrice(basePrice, currencyType))
            }
            setItemPadding(shouldShowIssueSection(sharedJobAdapterItem))

            // commonly missing items without an associated issue only show the commonly missing tag
            if (sharedJobAdapterItem.isCommonlyMissingItem && (sharedJobAdapterItem.itemIssues.isNullOrEmpty() && sharedJobAdapterItem.jobManifestType != JobManifestType.MISSING_ITEM)) {
                applyBackground(this)
                manifestItemIssueTitle.text = resources.getString(R.string.jlm_tag_commonly_missing)
                manifestItemIssueTitle.show()
            } else {
                bindIssueDetails(sharedJobAdapterItem)
                updateIssueColors(sharedJobAdapterItem.itemIssues)
            }

            if(sharedJobAdapterItem.itemIssues.isNullOrEmpty()){
                // Without issues the footer margin follows the modification check. With any issue
                // it is always applied.
                applyBottomMargin(shouldShowIssueSection(sharedJobAdapterItem), parent = true)
            }else{
                applyBottomMargin(footer = true, parent = true)
            }
            // hide the top divider for the top item when it has a valid courier
            sharedJobAdapterItem.job?.let {
                // The divider is hidden only for the top item whose job has a valid courier. With
                // no job, visibility is left as before.
                manifestItemTopDivider.showOrHide(!(sharedJobAdapterItem.isTopOrderItem && it.hasValidCourier()))
            }

        }
    }

    override fun isSupportedIssue(itemIssue: Issue): Boolean {
        val orderItem = currentItem?.orderItem
        // Requires this row's uuid, no secondaryUuid and a highlighted type. For example, an
        // out-of-stock issue for this item that carries a secondaryUuid is not claimed.
        return orderItem != null && orderItem.uuid == itemIssue.orderItemUuid && itemIssue.secondaryUuid == null && isHighlightedIssueType(itemIssue.type)
    }

}
