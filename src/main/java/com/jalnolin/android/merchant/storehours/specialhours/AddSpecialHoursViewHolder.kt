/*
 * Turns the list's first row into an "add special hours" button. It gives the row a rounded,
 * transparent ripple background, replaces the day label with the add text, and sends every tap to
 * the adapter listener as onAddClicked.
 */
package com.jalnolin.android.merchant.storehours.specialhours

import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.jalnolin.android.merchant.R
import com.jalnolin.android.merchant.util.DrawableBuilder

class AddSpecialHoursViewHolder(itemView: View, private val listener: SpecialHoursAdapter.Listener) :
    RecyclerView.ViewHolder(itemView) {
    init {
        val context = itemView.context
        itemView.background = DrawableBuilder.createWithCornerRadius(context).run {
            setDefaultColor(ContextCompat.getColor(context, android.R.color.transparent))
            setMask()
            setTintColor(ContextCompat.getColor(context, R.color.background_ripple))
            build()
        }

        // Reuses the special-hours row layout, so the day text view carries the button label.
        itemView.findViewById<TextView>(R.id.regularHoursDayText).run {
            text = itemView.context.getString(R.string.sh_button_add_special_hours)
        }

        itemView.setOnClickListener { listener.onAddClicked() }
    }
}
