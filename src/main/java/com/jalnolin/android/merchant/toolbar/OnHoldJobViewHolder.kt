/*
 * Renders one job row and gives the rows a shared rounded-card look. Each holder builds its four
 * borders once from the corner radius dimension. bind fills in the order number and customer name,
 * then picks a border based on where the row sits in the list. A click forwards the row's current
 * adapter position.
 */
package com.jalnolin.android.merchant.toolbar

import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.jalnolin.android.merchant.R
import com.jalnolin.android.merchant.ViewIds
import com.jalnolin.android.merchant.util.extensions.getBorderedBackground
import com.jalnolin.android.merchant.jobs.JobFormatter
import com.jalnolin.android.merchant.service.model.Job

class OnHoldJobViewHolder(
    itemView: View,
    private val itemCount: Int,
    itemOnClick: (Int) -> Unit
) : RecyclerView.ViewHolder(itemView) {

    private val context = itemView.context
    /**
     * The radius in pixels as a float, shared by every rounded corner below.
     */
    private val cornerRadius = context.resources.getDimensionPixelSize(R.dimen.rounded_corner_radius).toFloat()
    private val firstItemBackground = context.getBorderedBackground(insetSides = 8, topLeftRadius = cornerRadius, topRightRadius = cornerRadius, bottomLeftRadius = 0f, bottomRightRadius = 0f)
    private val middleItemBackground = context.getBorderedBackground(insetSides = 8, topLeftRadius = 0f, topRightRadius = 0f, bottomLeftRadius = 0f, bottomRightRadius = 0f)
    private val lastItemBackground = context.getBorderedBackground(insetSides = 0, topLeftRadius = 0f, topRightRadius = 0f, bottomLeftRadius = cornerRadius, bottomRightRadius = cornerRadius)
    private val singleItemBackground = context.getBorderedBackground(insetSides = 0, topLeftRadius = cornerRadius, topRightRadius = cornerRadius, bottomLeftRadius = cornerRadius, bottomRightRadius = cornerRadius)

    init {
        itemView.setOnClickListener {
            // Ignores clicks while the row has no adapter position, so the callback never receives
            // NO_POSITION.
            if (adapterPosition != RecyclerView.NO_POSITION) {
                itemOnClick(adapterPosition)
            }
        }
    }

    fun bind(job: Job) {
        itemView.findViewById<TextView>(ViewIds.orderNumberTextView).text = JobFormatter.getOrderNumberText(job, itemView.resources)
        itemView.findViewById<TextView>(ViewIds.customerNameTextView).text = job.customerName
        // The single-row check must come first, because a one-row list would otherwise match
        // position 0 and get only its top corners rounded. Example with an itemCount of 3:
        // position 0 gets the top corners, 1 gets square corners and 2 gets the bottom corners.
        // itemCount is the list size from when the adapter created this holder.
        itemView.findViewById<ConstraintLayout>(ViewIds.orderItemContainer).background = when {
            itemCount == 1 -> singleItemBackground
            adapterPosition == 0 -> firstItemBackground
            adapterPosition == itemCount - 1 -> lastItemBackground
            else -> middleItemBackground
        }
    }
}
