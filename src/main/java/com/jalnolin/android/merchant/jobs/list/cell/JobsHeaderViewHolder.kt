/*
 * Renders a category header row showing the category's count and label, with colours and borders
 * chosen by category.
 */
package com.jalnolin.android.merchant.jobs.list.cell

import android.view.View
import android.widget.TextView
import com.jalnolin.android.merchant.R
import com.jalnolin.android.merchant.ViewIds
import com.jalnolin.android.merchant.jobs.JobStore

class JobsHeaderViewHolder(
        itemView: View
) : BaseJobViewHolder(itemView) {
    override fun bind(jobListItem: JobListItem) {
        // A null count would show as the text null. The adapter always passes a list size.
        itemView.findViewById<TextView>(ViewIds.orderCountTextView).text = jobListItem.jobCategoryCount.toString()
        when (jobListItem.jobCategory) {
            // Each branch sets both text colours and the count background, so a recycled header
            // never keeps another category's styling.
            JobStore.JobCategory.NEW -> {
                itemView.findViewById<TextView>(ViewIds.orderCategoryTextView).setTextColor(greenDefaultColor)
                itemView.findViewById<TextView>(ViewIds.orderCountTextView).setTextColor(greenDefaultColor)
                itemView.findViewById<TextView>(ViewIds.orderCategoryTextView).apply {
                    text = context.getString(R.string.orders_view_header_new_order)
                }
                itemView.findViewById<TextView>(ViewIds.orderCountTextView).apply {
                    background = transparentTopRoundedDarkBorderDrawable
                }

            }
            else -> {
                // Every category except NEW, null included, gets the secondary colour and the
                // contrast border.
                itemView.findViewById<TextView>(ViewIds.orderCategoryTextView).setTextColor(textSecondaryColor)
                itemView.findViewById<TextView>(ViewIds.orderCountTextView).setTextColor(textSecondaryColor)
                itemView.findViewById<TextView>(ViewIds.orderCountTextView).apply {
                    background = transparentContrastBorderDrawable
                }
                itemView.findViewById<TextView>(ViewIds.orderCategoryTextView).apply {
                    // CONFIRMED and READY get their labels. Any other category returns from bind
                    // after the colours and background are set, which leaves the previous label
                    // text.
                    text = when (jobListItem.jobCategory) {
                        JobStore.JobCategory.CONFIRMED -> context.getString(R.string.orders_view_header_preparing)
                        JobStore.JobCategory.READY -> context.getString(R.string.orders_view_header_picking_up)
                        else -> return
                    }
                }
            }
        }
    }
}
