/*
 * Shows one notification row. Each bind restarts a slide-in animation and fills in the title,
 * colored by event type, the formatted creation time and the card background. Clicks report the
 * adapter position, and the adapter clears the animation when the row is recycled.
 */
package com.jalnolin.android.merchant.jobs.list

import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.AnimationUtils
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.jalnolin.android.merchant.R
import com.jalnolin.android.merchant.ViewIds
import com.jalnolin.android.merchant.notification.NotificationConfig
import com.jalnolin.android.merchant.toolbar.BaseNotificationViewHolder

/**
 * Subdued notification RecyclerView ViewHolder.
 */
class SubduedItemViewHolder(
    itemView: View,
    private val itemOnClick: (adapterPosition: Int) -> Unit
) : BaseNotificationViewHolder(itemView) {

    init {
        itemView.setOnClickListener {
            // A holder that is being removed reports NO_POSITION, and clicks in that state are
            // ignored rather than passed on.
            if (adapterPosition != RecyclerView.NO_POSITION) {
                itemOnClick(adapterPosition)
            }
        }
    }

    fun cancelSlideAnimation() {
        itemView.clearAnimation()
    }

    fun bind(notification: NotificationConfig) {
        // A fresh animation is loaded on every bind, so a row that is bound again slides in again.
        val animation = AnimationUtils.loadAnimation(itemView.context, R.anim.anim_slide_in_right)
        animation.interpolator = AccelerateDecelerateInterpolator()
        itemView.animation = animation
        animation.start()

        val title = itemView.findViewById<TextView>(ViewIds.subduedTitle)
        title.text = notification.message
        title.setTextColor(getIndicatorColor(notification.eventType))

        val message = itemView.findViewById<TextView>(ViewIds.subduedMessage)
        message.text = formatTime(notification.createdTime)

        itemView.findViewById<ConstraintLayout>(ViewIds.subduedItemContainer).apply {
            background = cardBackground
        }
    }

}
