/*
 * Shows a fixed list of NotificationConfig rows; each row holder receives the click callback,
 * which is given the clicked adapter position.
 */
package com.jalnolin.android.merchant.toolbar

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.jalnolin.android.merchant.R
import com.jalnolin.android.merchant.notification.NotificationConfig
import com.jalnolin.android.merchant.util.extensions.inflate

class NotificationAdapter(
    private val notificationConfigs : List<NotificationConfig>,
    private val itemOnClick : (pos: Int) -> Unit) : RecyclerView.Adapter<NotificationRowViewHolder>() {

    override fun onBindViewHolder(holder: NotificationRowViewHolder, position: Int) {
        holder.bind(notificationConfigs[position])
    }

    /**
     * Passes itemCount as it is when the holder is created; the holder uses it to choose rounded
     * corners.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NotificationRowViewHolder {
        return NotificationRowViewHolder(
            parent.inflate(R.layout.layout_notification_row_item),
            itemCount,
            itemOnClick
        )
    }

    override fun getItemCount() = notificationConfigs.size

}
