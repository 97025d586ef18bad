package com.jalnolin.android.merchant.completed

import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.jalnolin.android.merchant.R
import com.jalnolin.android.merchant.ViewIds
import com.jalnolin.android.merchant.base.BaseViewHolder
import com.jalnolin.android.merchant.curbside.util.LocaleUtils
import com.jalnolin.android.merchant.util.extensions.hide
import com.jalnolin.android.merchant.util.extensions.show
import java.text.SimpleDateFormat
import java.util.Date

/**
 * {@link RecyclerView.ViewHolder} for one row of the completed jobs days list, showing the date in MM/dd/yy format
 * or the "today" label.
 *
 * @param itemView view of the row
 * @param onDateClicked called with the row's date and position when the row is clicked
 */
class DayViewHolder(itemView: View, onDateClicked: (Date, Int) -> Unit) :
    BaseViewHolder(itemView) {

    companion object {
        /**
         * A single formatter is shared by every row. SimpleDateFormat is not thread-safe, so
         * format only on the main thread.
         */
        private val DATE_FORMAT: SimpleDateFormat = LocaleUtils.createDateFormat("MM/dd/yy")
    }

    /**
     * Reassigned on every bind. The listener set in init reads it, so a recycled holder reports
     * the date it was last bound to.
     */
    private lateinit var selectedDate: Date

    init {
        containerView.findViewById<ConstraintLayout>(ViewIds.daysListItemBackground)
            .setOnClickListener {
                // adapterPosition is NO_POSITION (-1) when the click lands while the item is being
                // removed from the adapter.
                onDateClicked.invoke(selectedDate, adapterPosition)
            }
    }


    /**
     * Used to update view with selected state when an item is being clicked and reset when selection is changed
     *
     * @param targetDate date to display
     * @param selectedDate currently selected date
     * @param isToday whether to show the "today" label instead of the date
     */
    fun bind(targetDate: Date, selectedDate: Date?, isToday: Boolean) {
        this.selectedDate = targetDate
        val textColorId: Int
        val backgroundColorId: Int

        // Date equality compares milliseconds, so a row counts as selected only for the identical
        // instant. The selected row is drawn white on green with its divider hidden.
        if (selectedDate == targetDate) {
            itemView.isClickable = false
            textColorId = android.R.color.white
            backgroundColorId = R.color.indicator_green_default_v2
            containerView.findViewById<View>(ViewIds.dividerView).hide()
        } else {
            itemView.isClickable = true
            textColorId = R.color.text_color_default
            backgroundColorId = R.color.background_light
            containerView.findViewById<View>(ViewIds.dividerView).show()
        }

        containerView.findViewById<TextView>(ViewIds.dateTextView)
            .apply {
                text = when {
                    // The today label comes from the adapter's position check, not from comparing
                    // dates.
                    isToday -> {
                        context.getString(R.string.literal_today)
                    }
                    else -> {
                        DATE_FORMAT.format(targetDate)
                    }
                }
                setTextColor(
                    ContextCompat.getColor(context, textColorId)
                )
            }

        containerView.findViewById<ConstraintLayout>(ViewIds.daysListItemBackground)
            .setBackgroundColor(
                ContextCompat.getColor(itemView.context, backgroundColorId)
            )
    }
}
