/*
 * Binds one prep-time row, showing the check icon only when selected, and reports row taps to the
 * selection listener.
 */
package com.jalnolin.android.merchant.storesettings.injection

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.jalnolin.android.merchant.ViewIds
import com.jalnolin.android.merchant.util.extensions.showOrHide

class PrepTimeViewHolder(itemView: View, listener: PrepTimeAdapter.PrepTimeSelectionListener) : RecyclerView.ViewHolder(itemView) {

    fun bindTimeRow(prepText: String, isSelected: Boolean) {
        (itemView.findViewById<View>(ViewIds.prepTimeText) as TextView).text = prepText
        (itemView.findViewById<View>(ViewIds.prepTimeCheck) as ImageView).showOrHide(isSelected)
    }

    init {
        itemView.setOnClickListener {
            // adapterPosition is read at click time, so a rebound holder reports its current row.
            listener.onPrepTimeSelected(adapterPosition)
        }
    }
}
