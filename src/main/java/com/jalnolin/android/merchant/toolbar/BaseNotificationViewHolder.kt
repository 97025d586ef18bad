/*
 * Shared base for notification list rows. It reads the large corner radius once and builds a fully
 * rounded card background from it. It also offers helpers that subclasses call while binding: one
 * formats a timestamp as hour and minute with AM/PM, and one maps a notification type to an
 * indicator color.
 */
package com.jalnolin.android.merchant.toolbar

import android.view.View
import androidx.annotation.Dimension
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.jalnolin.android.merchant.R
import com.jalnolin.android.merchant.service.model.notifications.NotificationType
import com.jalnolin.android.merchant.util.extensions.getBorderedBackground
import com.jalnolin.android.merchant.curbside.util.LocaleUtils

abstract class BaseNotificationViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    private val context = itemView.context
    @Dimension
    val cornerRadius = context.resources.getDimensionPixelSize(R.dimen.rounded_corner_large_radius).toFloat()

    val cardBackground = context.getBorderedBackground(
        0,
        cornerRadius,
        cornerRadius,
        cornerRadius,
        cornerRadius
    )

    fun formatTime(time: Long): String {
        return LocaleUtils.createDateFormat("h:mm a").format(time)
    }

    /**
     * Created and push messages get the default blue and cancellations get orange. Internet,
     * battery, printer and missing-item errors get red, and null or any other type falls back to
     * the same blue.
     */
    fun getIndicatorColor(eventType: NotificationType?): Int {
        return when (eventType) {
            NotificationType.PUSH_MESSAGE,
            NotificationType.CREATED -> ContextCompat.getColor(context, R.color.indicator_blue_default_v2)
            NotificationType.CANCELLED -> ContextCompat.getColor(context, R.color.indicator_orange_default)
            NotificationType.ERROR_INTERNET,
            NotificationType.ERROR_BATTERY,
            NotificationType.ERROR_PRINTER,
            NotificationType.MISSING_ITEM_REPORTED -> ContextCompat.getColor(context, R.color.indicator_red_default)
            else -> ContextCompat.getColor(context, R.color.indicator_blue_default_v2)
        }
    }
}
