/*
 * Binds the issue mode header row, choosing its title and subtitle from the mode that
 * onIssueModeRequested returns on each bind. It passes no callbacks to the base holder and never
 * calls bindItemClick, so it opens no popup.
 */
package com.jalnolin.android.merchant.jobs.manifest.issue.item

import android.view.View
import android.widget.TextView
import com.jalnolin.android.merchant.R
import com.jalnolin.android.merchant.ViewIds
import com.jalnolin.android.merchant.jobs.manifest.IssueModeType
import com.jalnolin.android.merchant.jobs.manifest.issues.SharedJobDetailAdapterItem
import com.jalnolin.android.merchant.service.model.Job

class IssueModeViewHolder(
    itemView: View,
    private val onIssueModeRequested: () -> IssueModeType
) : BaseIssueOptionViewHolder(itemView, null, null, null) {

    /**
     * The title takes the job's customer name as its string format argument.
     */
    private fun bindBuyerCallText(job: Job) = with(itemView) {
        findViewById<TextView>(ViewIds.issueModeTitle).text =
            context.getString(R.string.merchant_to_buyer_issue_title, job.customerName)
        findViewById<TextView>(ViewIds.issueModeSubtitle).text =
            context.getString(R.string.merchant_to_buyer_issue_subtitle)
    }

    private fun bindRegularText() = with(itemView) {
        findViewById<TextView>(ViewIds.issueModeTitle).text =
            context.getString(R.string.issue_mode_title)
        findViewById<TextView>(ViewIds.issueModeSubtitle).text =
            context.getString(R.string.issue_mode_subtitle)
    }

    override fun bindItem(sharedJobAdapterItem: SharedJobDetailAdapterItem) {
        with(itemView) {
            // When the item has no job, nothing is set, so a recycled view keeps the text from its
            // previous bind.
            sharedJobAdapterItem.job?.let { job ->
                when (onIssueModeRequested.invoke()) {
                    IssueModeType.REGULAR -> bindRegularText()
                    IssueModeType.MERCHANT_BUYER_CALL -> bindBuyerCallText(job)
                }
            }
        }
    }
}
