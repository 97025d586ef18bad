/*
 * Binds one dated special-hours entry into a list row: open/closed segments through
 * HoursViewHolder.bind, the long date as the title, and edit controls. Click handlers are wired
 * once in init and read the item and editing flag stored by the latest bindItem, so a recycled
 * holder reports the entry it currently shows.
 */
package com.jalnolin.android.merchant.storehours.specialhours

import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.jalnolin.android.merchant.R
import com.jalnolin.android.merchant.base.models.hours.SpecialHoursWrapper
import com.jalnolin.android.merchant.storehours.HoursViewHolder
import com.jalnolin.android.merchant.util.DrawableBuilder
import com.jalnolin.android.merchant.util.extensions.showOrHide

class SpecialHourViewHolder(itemView: View, private val listener: SpecialHoursAdapter.Listener) :
    HoursViewHolder(itemView) {
    /**
     * Set by bindItem; the row must be bound before its click handlers run, or this lateinit is
     * read uninitialized.
     */
    private lateinit var specialHours: SpecialHoursWrapper
    private var isEditing: Boolean = false

    init {
        itemView.findViewById<ImageButton>(R.id.deleteButton).setOnClickListener {
            listener.onDeleteClicked(specialHours)
        }

        itemView.setOnClickListener {
            // In edit mode row taps are ignored, so only the delete button acts.
            if (!isEditing) listener.onItemClicked(specialHours)
        }
    }

    fun bindItem(item: SpecialHoursWrapper, editing: Boolean, lastItem: Boolean) {
        bind(item.isClosed, item.hoursSegmentList)
        isEditing = editing
        specialHours = item

        itemView.findViewById<TextView>(R.id.regularHoursDayText).run {
            text = item.getLongDateFormat()
        }

        // Hides the divider under the last entry only.
        itemView.findViewById<View>(R.id.viewDivider).showOrHide(!lastItem)

        // Edit mode swaps the chevron for the delete button.
        itemView.findViewById<ImageButton>(R.id.deleteButton).showOrHide(isEditing)

        itemView.findViewById<ImageView>(R.id.imageChevron).showOrHide(!isEditing)

        // No ripple background while rows are being edited
        val background: Drawable? = if (isEditing) {
            null
        } else {
            DrawableBuilder.create(itemView.context).run {
                setDefaultColor(ContextCompat.getColor(itemView.context, android.R.color.transparent))
                setMask()
                setTintColor(ContextCompat.getColor(itemView.context, R.color.background_ripple))
                build()
            }
        }

        itemView.background = background
    }
}
