/*
 * An array adapter over the hour choices that treats an inclusive index window, startIndex to
 * endIndex, as usable. Positions inside the window are drawn in the default text color and report
 * enabled, while positions outside are dimmed and disabled. setRange moves the window and
 * refreshes the list, and getView reuses recycled rows through a holder stored in the view tag.
 */
package com.jalnolin.android.merchant.storehours.views

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.jalnolin.android.merchant.R
import com.jalnolin.android.merchant.util.extensions.inflate

/**
 * Adapter used to populate hour segment spinners
 *
 */
internal class HourSegmentAdapter(
    ctx: Context,
    data: List<String>,
    private var startIndex: Int,
    private var endIndex: Int

): ArrayAdapter<String>(ctx, R.layout.layout_hours_time_segment, R.id.hour_segment_id, data) {

    private inner class ViewHolder(view: View) {
        val label: TextView = view.findViewById(R.id.hour_segment_id)
    }


    private fun bindView(position: Int, view: TextView) {
        view.text = getItem(position)


        // Both bounds are inclusive: with startIndex 2 and endIndex 9, positions 2 through 9 get
        // the default color and positions 1 or 10 the secondary one.
        if (position <= endIndex && position >= startIndex) {
            view.setTextColor(ContextCompat.getColor(context,  R.color.text_color_default))

        } else {
            view.setTextColor(ContextCompat.getColor(context, R.color.text_color_secondary))
        }
    }

    fun setRange(startIndex: Int, endIndex: Int) {
        this.startIndex = startIndex
        this.endIndex = endIndex

        notifyDataSetChanged()
    }


    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view: View
        val holder: ViewHolder

        if (convertView == null) {
            // A new row stores its holder in the tag so that a recycled convertView can skip the
            // findViewById lookup.
            view = parent.inflate(R.layout.hour_segment_drop_down_item)
            holder = ViewHolder(view)
            view.tag = holder
        } else {
            view = convertView
            holder = convertView.tag as ViewHolder
        }

        bindView(position, holder.label)

        return view
    }

    /**
     * Uses the same inclusive test as bindView, so the dimmed rows are exactly the rows that
     * cannot be picked.
     */
    override fun isEnabled(position: Int): Boolean {
        return startIndex <= position && endIndex >= position
    }
}
