/*
 * Shows notification configs as subdued rows and diffs them with NotificationDiffCallback. Each
 * new holder gets the click callback, binding skips positions outside the current list, and
 * recycling stops a holder's slide animation.
 */
package com.jalnolin.android.merchant.jobs.list

import android.view.ViewGroup
import androidx.recyclerview.widget.ListAdapter
import com.jalnolin.android.merchant.R
import com.jalnolin.android.merchant.notification.NotificationConfig
import com.jalnolin.android.merchant.util.extensions.inflate

/**
 * Notification RecyclerView Adapter.
 */
class SubduedItemAdapter(
    private val itemOnClick: (adapterPosition: Int) -> Unit
) : ListAdapter<NotificationConfig, SubduedItemViewHolder>(NotificationDiffCallback()) {

    override fun onBindViewHolder(holder: SubduedItemViewHolder, position: Int) {
        currentList.getOrNull(position)?.let { holder.bind(it) }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = SubduedItemViewHolder(
        parent.inflate(R.layout.layout_subdued_row_item),
        itemOnClick
    )

    override fun onViewRecycled(holder: SubduedItemViewHolder) {
        super.onViewRecycled(holder)
        holder.cancelSlideAnimation()
    }

    fun submitNotifications(notifications: List<NotificationConfig>) {
        // toList hands ListAdapter a list of its own. Submitting the same list instance again is
        // ignored, and changes the caller later makes to its own list would not be diffed.
        submitList(notifications.toList())
    }

}
