package com.jalnolin.android.merchant.storehours.dialogs

import android.view.View
import android.widget.TextView
import com.jalnolin.android.merchant.R
import com.jalnolin.android.merchant.util.extensions.showOrHide
import com.jalnolin.android.merchant.base.models.hours.RegularHoursWrapper
import com.jalnolin.android.merchant.storehours.HoursViewHolder

class RegularHoursViewHolder(itemView: View) : HoursViewHolder(itemView) {

    /**
     * Calls the parent's bind function.
     * Also then binds the passed [RegularHoursWrapper]'s readableTime to the regularHoursDayText and if there are more
     * [RegularHoursWrapper] in the list, make the divider visible
     *
     * @param regularHoursWrapper the daysAndHrs of this wrapper
     * @param isLastItem boolean to show or hide the divider under this item
     */
    fun bindRegularHours(regularHoursWrapper: RegularHoursWrapper, isLastItem: Boolean) {
        // The parent binds the closed state and hour segments. This method adds only the day text
        // and divider.
        super.bind(regularHoursWrapper.isClosed, regularHoursWrapper.hoursSegmentList)
        itemView.findViewById<TextView>(R.id.regularHoursDayText).text = regularHoursWrapper.getReadableTime()
        // The divider is hidden on the last row so no line sits under the final item.
        itemView.findViewById<View>(R.id.viewDivider).showOrHide(!isLastItem)

    }
}
