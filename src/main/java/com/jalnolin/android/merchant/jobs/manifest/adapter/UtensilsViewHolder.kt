/*
 * Shows the utensil request for the job's order. When the count is above zero, it shows the count
 * with the utensils_requested label. Otherwise it hides the count and shows the
 * jlm_utensil_none_label text. A divider is hidden only for the top order item of a job with a
 * valid courier. Utensil rows never accept issues.
 */
package com.jalnolin.android.merchant.jobs.manifest.adapter

import android.view.View
import android.widget.TextView
import com.jalnolin.android.merchant.R
import com.jalnolin.android.merchant.ViewIds
import com.jalnolin.android.merchant.util.extensions.hide
import com.jalnolin.android.merchant.util.extensions.show
import com.jalnolin.android.merchant.util.extensions.showOrHide
import com.jalnolin.android.merchant.jobs.manifest.issues.ManifestIssueViewHolder
import com.jalnolin.android.merchant.jobs.manifest.issues.SharedJobDetailAdapterItem
import com.jalnolin.android.merchant.service.model.issue.Issue

class UtensilsViewHolder(itemView: View) : ManifestIssueViewHolder(itemView) {
    init {
        containerView.background = cardBackground
    }

    override fun bindItem(sharedJobAdapterItem: SharedJobDetailAdapterItem) {
        // When the item has no job, nothing in the view is updated.
        sharedJobAdapterItem.job?.let { job ->
            job.order?.let { order ->
                val utensilCount = order.utensilCount ?: -1
                if (utensilCount <= 0) {
                    containerView.findViewById<TextView>(ViewIds.manifestUtensilsCount)?.let {
                        it.hide()
                    }

                    containerView.findViewById<TextView>(ViewIds.manifestUtensilsTitle)?.let {
                        it.text = containerView.context.getString(R.string.jlm_utensil_none_label)
                    }
                } else {
                    containerView.findViewById<TextView>(ViewIds.manifestUtensilsCount)?.let {
                        it.show()
                        it.text = "$utensilCount"
                    }

                    containerView.findViewById<TextView>(ViewIds.manifestUtensilsTitle)?.let {
                        it.text = containerView.context.getString(R.string.utensils_requested)
                    }
                }
            }.also {
                // `also` is not null-safe here, so the divider is updated even when the order is
                // null.
                containerView.findViewById<View>(ViewIds.manifestUtensilsDivider)?.let {
                    it.showOrHide(!sharedJobAdapterItem.isTopOrderItem || !job.hasValidCourier())
                }
            }
        }
    }

    override fun isSupportedIssue(itemIssue: Issue): Boolean {
        // Utensils should not show any issues.
        return false
    }
}
