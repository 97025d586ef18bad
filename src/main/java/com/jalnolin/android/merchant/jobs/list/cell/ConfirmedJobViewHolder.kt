/*
 * Shows one confirmed job row. bind stores the item, then fills the order number, ready time and
 * tags from its JobItem. The card's click listener is set once in init and reports whichever job
 * was bound last.
 */
package com.jalnolin.android.merchant.jobs.list.cell

import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import com.jalnolin.android.merchant.R
import com.jalnolin.android.merchant.ViewIds
import com.jalnolin.android.merchant.jobs.JobFormatter
import com.jalnolin.android.merchant.jobs.JobTags
import com.jalnolin.android.merchant.jobs.JobTags.TagType
import com.jalnolin.android.merchant.service.model.Job

class ConfirmedJobViewHolder(itemView: View, private val onJobClick: (Job) -> Unit) : BaseJobViewHolder(itemView) {

    /**
     * Set by bind and read by the click listener. It stays null until the first bind.
     */
    private var currentItem: JobListItem? = null

    init {
        itemView.findViewById<CardView>(ViewIds.itemCellContainer).setOnClickListener {
            // A click before any bind, or on an item with no jobItem, does nothing.
            currentItem?.jobItem?.job?.let { job -> onJobClick.invoke(job) }
        }
    }

    override fun bind(jobListItem: JobListItem) {
        currentItem = jobListItem
        itemView.findViewById<FrameLayout>(ViewIds.itemCellContainer).background = roundedDarkDrawable
        // With no jobItem, the text and tag views keep whatever the recycled view last showed.
        jobListItem.jobItem?.let {
            itemView.findViewById<TextView>(ViewIds.orderNumberTextView).text = JobFormatter.getOrderNumberText(it.job, itemView.resources)
            itemView.findViewById<TextView>(ViewIds.orderTimeTextView).text = formatReadyTime(it.job)
            bindTags(it)
        }

    }

    private fun formatReadyTime(job: Job) = job.order.readyInMinutes.let {
        // A count of 5 picks the plural form for 5 and formats it with 5. Null, 0 or a negative
        // count falls back to formattedReadyTime.
        when {
            (it != null && it > 0) -> itemView.context.resources.getQuantityString(R.plurals.jlm_formatted_number_and_minutes, it, it)
            else -> job.formattedReadyTime
        }
    }

    private fun bindTags(jobItem: JobItem) {
        // The container is cleared first so a recycled row does not stack old tags with new ones.
        itemView.findViewById<LinearLayout>(ViewIds.tagItemsContainer).removeAllViews()
        // Tags are added in a fixed order: customer pickup, rover, item warning, instructions,
        // training.
        val tagTypes = arrayListOf<TagType>()
        if (jobItem.job.isPickupJob()) {
            tagTypes.add(TagType.CUSTOMER_PICKUP)
        }
        if (jobItem.job.isRoverJob()) {
            tagTypes.add(TagType.ROVER_PICKUP)
        }
        if (jobItem.hasItemWarning) {
            tagTypes.add(TagType.ITEM_WARNING)
        }
        if (jobItem.hasInstructions) {
            tagTypes.add(TagType.INSTRUCTIONS)
        }
        if (jobItem.job.isTestJob()) {
            tagTypes.add(TagType.TRAINING_ORDER)
        }
        val tagViews = JobTags.Builder(itemView).apply { addTags(tagTypes) }.tagViews
        tagViews.forEach { itemView.findViewById<LinearLayout>(ViewIds.tagItemsContainer).addView(it) }
    }

}
