/*
 * Lets ListAdapter match notification configs by id. Both checks compare only the id, so contents
 * count as equal whenever the ids match.
 */
package com.jalnolin.android.merchant.jobs.list

import androidx.recyclerview.widget.DiffUtil
import com.jalnolin.android.merchant.notification.NotificationConfig

class NotificationDiffCallback : DiffUtil.ItemCallback<NotificationConfig>() {

    override fun areItemsTheSame(oldItem: NotificationConfig, newItem: NotificationConfig) =
        oldItem.id == newItem.id

    override fun areContentsTheSame(oldItem: NotificationConfig, newItem: NotificationConfig) =
        oldItem.id == newItem.id

}
