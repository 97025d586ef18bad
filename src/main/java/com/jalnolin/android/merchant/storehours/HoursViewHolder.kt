/*
 * Shows one row of store hours either as a single status text or as a list of time segments. bind
 * picks the case. updateVisibility shows the segment layout and hides the status text, or the
 * reverse, so only one of them is visible.
 */
package com.jalnolin.android.merchant.storehours

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.jalnolin.android.merchant.R
import com.jalnolin.android.merchant.ViewIds
import com.jalnolin.android.merchant.util.extensions.showOrHide
import com.jalnolin.android.merchant.base.models.hours.HourSegment
import com.jalnolin.android.merchant.util.HoursTextHelper.populateHours

open class HoursViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
    fun bind(closed: Boolean, hoursSegmentList: MutableList<HourSegment>) {
        if (closed) {
            updateVisibility(false)
            itemView.findViewById<TextView>(ViewIds.regularHoursStatusText)?.setText(R.string.literal_closed)
        } else if (hoursSegmentList[0].isOpen24Hours){
            updateVisibility(false)
            itemView.findViewById<TextView>(ViewIds.regularHoursStatusText)?.setText(R.string.sh_open_all_day)
        } else {
            updateVisibility(true)

            // If the layout is absent, the segments are not populated.
            itemView.findViewById<LinearLayout>(ViewIds.hoursSegmentsLayout)?.let {
                populateHours(hoursSegmentList, it)
            }
        }
    }

    private fun updateVisibility(show: Boolean) {
        itemView.findViewById<LinearLayout>(ViewIds.hoursSegmentsLayout)?.showOrHide(show)
        itemView.findViewById<TextView>(ViewIds.regularHoursStatusText)?.showOrHide(!show)
    }
}
