/*
 * Binds the card for an order item's customer special instructions: a title, the instruction text,
 * a price and any issue title. The text is grey for completed jobs and red otherwise. bindItem
 * stores the adapter item, and isSupportedIssue then uses it to accept only special-instruction
 * issues for the same order item uuid. Bottom padding depends on whether the order item has option
 * groups.
 */
package com.jalnolin.android.merchant.jobs.manifest.adapter

import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.jalnolin.android.merchant.R
import com.jalnolin.android.merchant.ViewIds
import com.jalnolin.android.merchant.util.extensions.hide
import com.jalnolin.android.merchant.jobs.JobFormatter
import com.jalnolin.android.merchant.jobs.manifest.isCompletedJob
import com.jalnolin.android.merchant.jobs.manifest.issues.ManifestIssueViewHolder
import com.jalnolin.android.merchant.jobs.manifest.issues.SharedJobDetailAdapterItem
import com.jalnolin.android.merchant.service.model.issue.Issue
import com.jalnolin.android.merchant.service.model.issue.IssueType

class SpecialInstructionsViewHolder(itemView: View) : ManifestIssueViewHolder(itemView) {
    /**
     * Stays null until the first bind, so isSupportedIssue returns false before then.
     */
    private var adapterItem: SharedJobDetailAdapterItem? = null

    init {
        containerView.background = cardBackground
    }

    /**
     * bindItem passes optionGroups.isNotEmpty(). With option groups the bottom padding is removed,
     * and without them it is manifestHeaderMargin. The other three sides keep their current
     * padding.
     */
    private fun applyBottomPadding(hasOptionGroups: Boolean) {
        if (hasOptionGroups) {
            containerView.setPaddingRelative(
                    containerView.paddingStart,
                    containerView.paddingTop,
                    containerView.paddingEnd,
                    0)
        } else {
            containerView.setPaddingRelative(
                    containerView.paddingStart,
                    containerView.paddingTop,
                    containerView.paddingEnd,
                    manifestHeaderMargin)
        }
    }

    /**
     * The raw key is mapped through IssueType.getIssueTypeFromKey. Only SPECIAL_INST_CANNOT_HONOR
     * and SPECIAL_INST_PRICE_CHANGE count, and every other type gives false.
     */
    private fun isSpecialInstructionIssue(issueType: String): Boolean {
        val type = IssueType.getIssueTypeFromKey(issueType)
        when (type) {
            IssueType.SPECIAL_INST_CANNOT_HONOR,
            IssueType.SPECIAL_INST_PRICE_CHANGE -> return true
            else -> return false
        }
    }

    override fun bindItem(sharedJobAdapterItem: SharedJobDetailAdapterItem) {
        adapterItem = sharedJobAdapterItem
        applyBottomMargin(false, sharedJobAdapterItem.shouldShowViewInAdapter)
        sharedJobAdapterItem.orderItem?.let { orderItem ->
            val textColor = if (sharedJobAdapterItem.jobManifestType.isCompletedJob) {
                ContextCompat.getColor(containerView.context, R.color.text_color_secondary)
            } else {
                ContextCompat.getColor(containerView.context, R.color.indicator_red_default)
            }

            containerView.findViewById<TextView>(ViewIds.specialInstructionsTitle).apply {
                text = context.getString(R.string.literal_customer_instructions)
                setTextColor(textColor)
            }

            containerView.findViewById<TextView>(ViewIds.specialInstructionsDescription).apply {
                // The instruction text is the argument to the special_instructions_body_format
                // string.
                text = context.getString(
                        R.string.special_instructions_body_format,
                        orderItem.specialInstructions)
                setTextColor(textColor)
            }

            val specialInstructionPrice = containerView.findViewById<TextView>(ViewIds.specialInstructionItemPrice)
            // JobFormatter.bindPrice fills this view with the order item's currency. The same view
            // is passed below to setIssues as the issue price view.
            JobFormatter.bindPrice(
                specialInstructionPrice,
                orderItem.specialInstructionsPrice,
                orderItem.currencyType)

            applyBottomPadding(orderItem.optionGroups.isNotEmpty())

            val titleView = containerView.findViewById<TextView>(ViewIds.specialInstructionIssueTitle)
            // When itemIssues is null, only the issue title is hidden and the price keeps what
            // bindPrice set. An empty, non-null list still goes to setIssues.
            sharedJobAdapterItem.itemIssues?.let { issues ->
                setIssues(
                        issues,
                        titleView,
                        specialInstructionPrice)
            } ?: run {
                titleView.hide()
            }
        }

        if (sharedJobAdapterItem.isCommonlyMissingItem) {
            applyBackground(containerView)
        }
    }

    /**
     * True only when the bound order item's uuid equals the issue's orderItemUuid and the issue
     * type is one of the two special-instruction types. With no adapter item or order item it is
     * false.
     */
    override fun isSupportedIssue(itemIssue: Issue): Boolean {
        return adapterItem?.orderItem?.let { orderItem ->
            orderItem.uuid == itemIssue.orderItemUuid
                    && isSpecialInstructionIssue(itemIssue.type)
        } ?: false
    }
}
