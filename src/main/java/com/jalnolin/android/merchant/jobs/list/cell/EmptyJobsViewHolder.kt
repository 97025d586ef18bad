/*
 * Fills the placeholder row shown when a category has no jobs, giving it a rounded border and a
 * category-specific message.
 */
package com.jalnolin.android.merchant.jobs.list.cell

import android.view.View
import android.widget.TextView
import com.jalnolin.android.merchant.R
import com.jalnolin.android.merchant.ViewIds
import com.jalnolin.android.merchant.jobs.JobStore

class EmptyJobsViewHolder(
        itemView: View
) : BaseJobViewHolder(itemView) {

    override fun bind(jobListItem: JobListItem) {
        itemView.findViewById<TextView>(ViewIds.emptyLabelTextView).apply {
            background = transparentRoundedBorderDrawable

            jobListItem.jobCategory?.let {
                // Only CONFIRMED and READY have messages. Other categories return from bind early
                // and, like a null category, leave the previous text.
                text = when(it) {
                    JobStore.JobCategory.CONFIRMED -> context.getString(R.string.orders_view_empty_preparing)
                    JobStore.JobCategory.READY -> context.getString(R.string.orders_view_empty_picking_up)
                    else -> return
                }
            }
        }
    }
}
