/*
 * Binds one hour row of the time list, enabling it only inside the index bounds it was built with
 * and reporting taps to the adapter's listener by adapter position.
 */
package com.jalnolin.android.merchant.promos.dates

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.jalnolin.android.merchant.R

class PromoTimeViewHolder constructor(view: View, private val minIndex:Int,
                                      private val maxIndex:Int, listener: PromoTimeAdapter.PromoTimeSelectListener) : RecyclerView.ViewHolder(view){



    private val timeTextView: TextView = view.findViewById(R.id.promoTimeTv)
    private val checkImage: ImageView = view.findViewById(R.id.timeCheckImage)

    init {
        // Rows disabled in bind do not deliver clicks, so only in-range hours reach the listener.
        itemView.setOnClickListener {
            timeTextView.setTextColor(ContextCompat.getColor(view.context,R.color.text_color_default))
            checkImage.visibility = view.visibility
            listener.onPromoTimeSelected(adapterPosition)
        }
    }

    fun bind(hour : String, position : Int) {
        timeTextView.text = hour
        // Example: with minIndex 3 and maxIndex 10, positions 4 through 9 are enabled; the others
        // are disabled and greyed with the secondary colour.
        if(minIndex + 1 <= position && maxIndex > position) {
            itemView.setEnabled(true)
            timeTextView.setTextColor(ContextCompat.getColor(itemView.context,R.color.text_color_default))
        } else {
            itemView.setEnabled(false)
            timeTextView.setTextColor(ContextCompat.getColor(itemView.context,R.color.text_color_secondary))
        }
    }
}
