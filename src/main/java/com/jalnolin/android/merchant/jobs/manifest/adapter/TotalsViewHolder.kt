/*
 * Fills a job's footer with its pricing lines, one inflated row per line item, and gives total
 * rows header text and extra spacing. Each bind resets the padding and registers a one-shot
 * pre-draw listener. If the footer's bottom plus contentPadding falls short of the parent's
 * height, the listener pads the footer's bottom by the difference. Totals never accept issues.
 */
package com.jalnolin.android.merchant.jobs.manifest.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.LinearLayout
import android.widget.TextView
import com.jalnolin.android.merchant.R
import com.jalnolin.android.merchant.ViewIds
import com.jalnolin.android.merchant.base.models.common.CurrencyPrice
import com.jalnolin.android.merchant.curbside.util.LocaleUtils
import com.jalnolin.android.merchant.jobs.manifest.issues.ManifestIssueViewHolder
import com.jalnolin.android.merchant.jobs.manifest.issues.SharedJobDetailAdapterItem
import com.jalnolin.android.merchant.service.model.Job
import com.jalnolin.android.merchant.service.model.issue.Issue

class TotalsViewHolder(itemView: View) : ManifestIssueViewHolder(itemView) {
    /**
     * Created once per holder and reused for every line row.
     */
    private val inflater: LayoutInflater = LayoutInflater.from(itemView.context)
    /**
     * Read by PricePreDrawListener when it works out the footer's required bottom space.
     */
    private val contentPadding =
            itemView.resources.getDimensionPixelSize(R.dimen.content_standard_padding)

    init {
        containerView.background = footerBackground
    }

    class PricePreDrawListener(private val view: View,
                               private val holder: TotalsViewHolder,
                               sharedJobAdapterItem: SharedJobDetailAdapterItem)
        : ViewTreeObserver.OnPreDrawListener {

        override fun onPreDraw(): Boolean {
            // Removed first, so the listener runs only once per bind, since bindItem adds a new
            // one each time.
            view.viewTreeObserver.removeOnPreDrawListener(this)

            val parent = view.parent
            // Without a parent there is nothing to measure, so this frame draws unchanged.
            return if (parent != null) {
                val bottomSpace = view.bottom + holder.contentPadding
                val parentView = parent as View
                // Example: bottom 800, contentPadding 32 and parent height 1200 give bottomSpace
                // 832, so 368 px of bottom padding is added.
                if (bottomSpace < parentView.height) {
                    view.setPaddingRelative(
                            0,
                            0,
                            0,
                            parentView.getHeight() - bottomSpace)
                }

                // Returning false cancels this frame when padding was just added, so the next pass
                // draws with it. True lets the frame draw when the footer already reaches the
                // parent.
                bottomSpace >= parentView.height
            } else {
                true
            }
        }
    }

    private fun addPricingLines(sharedJobAdapterItem: SharedJobDetailAdapterItem) {
        sharedJobAdapterItem.pricingLineItems.forEach {
            containerView.findViewById<LinearLayout>(ViewIds.totalItemContainer)
                    .addView(createLineItemView(it, sharedJobAdapterItem.currencyType))
        }
    }

    /**
     * The row is inflated against the container for layout params but is not attached, and the
     * caller adds it. Its value is formatted with the job-level currencyType. Rows marked isTotal
     * get closeSpacer above and below and TextHeaderStyle on both texts.
     */
    private fun createLineItemView(item: Job.PricingLineItem, currencyType: String): View {
        val lineItemView =
                inflater.inflate(R.layout.manifest_pricing_line_item, containerView as ViewGroup, false)
        lineItemView.findViewById<TextView>(ViewIds.pricingLineItemName).text =
                item.name
        lineItemView.findViewById<TextView>(ViewIds.pricingLineItemValue).text =
                LocaleUtils.formatCurrencyPrice(CurrencyPrice(item.value, currencyType))

        if (item.isTotal) {
            lineItemView.setPaddingRelative(0, closeSpacer, 0, closeSpacer)
            lineItemView.findViewById<TextView>(ViewIds.pricingLineItemName)
                    .setTextAppearance(R.style.TextHeaderStyle)
            lineItemView.findViewById<TextView>(ViewIds.pricingLineItemValue)
                    .setTextAppearance(R.style.TextHeaderStyle)
        }

        return lineItemView
    }

    override fun bindItem(sharedJobAdapterItem: SharedJobDetailAdapterItem) {
        val container = containerView.findViewById<LinearLayout>(ViewIds.totalItemContainer)
        // Old rows are removed first, so a reused holder shows only this job's lines, once each.
        container.removeAllViews()
        addPricingLines(sharedJobAdapterItem)
        // Padding is reset before the listener measures, so padding from an earlier bind is not
        // counted in the view's bottom.
        containerView.setPaddingRelative(0, 0, 0, 0)
        containerView.viewTreeObserver.addOnPreDrawListener(
                PricePreDrawListener(containerView, this, sharedJobAdapterItem))
    }

    override fun isSupportedIssue(itemIssue: Issue): Boolean {
        // Totals should not show any issues.
        return false
    }
}
