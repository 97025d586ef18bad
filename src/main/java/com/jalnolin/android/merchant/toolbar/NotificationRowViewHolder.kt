/*
 * Binds one NotificationConfig into a row: an unread dot that is hidden once the notification is
 * completed, the message tinted by event type, and the creation time. Rows are styled as segments
 * of one card. A lone row gets the base class's fully rounded background, the first row
 * topBackground, the last row bottomBackground and any row between them middleBackground.
 */
package com.jalnolin.android.merchant.toolbar

import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.jalnolin.android.merchant.ViewIds
import com.jalnolin.android.merchant.notification.NotificationConfig
import com.jalnolin.android.merchant.util.extensions.getBorderedBackground
import com.jalnolin.android.merchant.util.extensions.showOrInvisible

class NotificationRowViewHolder(
    itemView: View,
    private val itemCount: Int,
    private val itemOnClick : (pos: Int) -> Unit)
    : BaseNotificationViewHolder(itemView) {

    private val context = itemView.context

    init {
        // adapterPosition is read at click time, so the callback gets the row's current position,
        // which can be NO_POSITION (-1) while the row is being removed.
        itemView.setOnClickListener{
            itemOnClick(adapterPosition)
        }
    }

    private val topBackground = context.getBorderedBackground(
        8,
        cornerRadius,
        cornerRadius,
        0.toFloat(),
        0.toFloat())

    private val middleBackground = context.getBorderedBackground(
        8,
        0.toFloat(),
        0.toFloat(),
        0.toFloat(),
        0.toFloat())

    private val bottomBackground = context.getBorderedBackground(
        0,
        0.toFloat(),
        0.toFloat(),
        cornerRadius,
        cornerRadius)

    fun bind(notification: NotificationConfig) {

        itemView.findViewById<View>(ViewIds.notificationDotView)
            .showOrInvisible(!notification.isCompleted)

        itemView.findViewById<TextView>(ViewIds.notificationTitle).apply {
            text = notification.message
            setTextColor(getIndicatorColor(notification.eventType))
        }

        itemView.findViewById<TextView>(ViewIds.notificationMessage).apply {
            text = formatTime(notification.createdTime)
        }

        // Rounded corners depend on the row's place in the list
        itemView.findViewById<ConstraintLayout>(ViewIds.notificationItemContainer).background =
            when {
                // The single-row check comes first because position 0 is then also the last
                // position. With itemCount 3, positions 0, 1 and 2 get top, middle and bottom.
                itemCount == 1 -> cardBackground
                adapterPosition == 0 -> topBackground
                adapterPosition == itemCount - 1 -> bottomBackground
                else -> middleBackground
            }
    }
}
