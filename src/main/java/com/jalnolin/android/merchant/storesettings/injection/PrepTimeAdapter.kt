/*
 * Shows preformatted prep-time labels in a RecyclerView with at most one row checked; each row's
 * click goes to the listener, and PrepTimeDialogView's handler calls setSelectedPosition back to
 * move the check mark.
 */
package com.jalnolin.android.merchant.storesettings.injection

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.jalnolin.android.merchant.R
import com.jalnolin.android.merchant.util.extensions.inflate

class PrepTimeAdapter(private val prepTimes: MutableList<String>, private val listener: PrepTimeSelectionListener) : RecyclerView.Adapter<PrepTimeViewHolder>() {
    private var selectedPosition: Int = 0

    interface PrepTimeSelectionListener {
        fun onPrepTimeSelected(position: Int)
    }

    init {
        // Integer.MIN_VALUE equals no row position, so no row is checked until setSelectedPosition
        // is called.
        selectedPosition = Integer.MIN_VALUE
    }

    fun setSelectedPosition(selectedPosition: Int) {
        this.selectedPosition = selectedPosition
        // Rebinds every row, so the old check mark is cleared and the new one drawn.
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: PrepTimeViewHolder, position: Int) {
        holder.bindTimeRow(prepTimes[position], position == selectedPosition)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PrepTimeViewHolder {
        return PrepTimeViewHolder(parent.inflate(R.layout.layout_prep_time_row_item), listener)
    }

    override fun getItemCount(): Int {
        return prepTimes.size
    }
}
