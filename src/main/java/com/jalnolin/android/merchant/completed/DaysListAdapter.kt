package com.jalnolin.android.merchant.completed

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.jalnolin.android.merchant.R
import com.jalnolin.android.merchant.util.extensions.inflate
import java.util.Date

/**
 * Adapter for the list of days to pick completed jobs from; the first item is shown as today.
 *
 * @property daysList dates to be rendered
 */
class DaysListAdapter(private val daysList: List<Date>, private val onDateClicked: (Date, Int) -> Unit) :
    RecyclerView.Adapter<DayViewHolder>() {

    /**
     * Null until setSelectedDate is called, so at first no row is drawn as selected.
     */
    private var selectedDate: Date? = null

    override fun onBindViewHolder(holder: DayViewHolder, position: Int) {
        // Only position 0 gets the today label, so the list has to start with today.
        holder.bind(daysList[position], selectedDate, position == 0)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = DayViewHolder(
        parent.inflate(
            R.layout.view_completed_jobs_days_list_row_item
        ), onDateClicked
    )

    override fun getItemCount() = daysList.size

    /**
     * Marks the given date as selected and refreshes the list
     */
    fun setSelectedDate(date: Date) {
        this.selectedDate = date
        // Every row is rebound, since both the previously selected row and the newly selected one
        // change appearance.
        notifyDataSetChanged()
    }
}
