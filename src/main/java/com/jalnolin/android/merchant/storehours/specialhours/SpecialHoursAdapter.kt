/*
 * Backs the special-hours RecyclerView with one add row at position 0, followed by one row per
 * entry in its own list. getItemViewType, getItemCount and onBindViewHolder all rely on that
 * one-row offset. Edit mode is a single adapter-wide flag passed to each entry row on bind. Both
 * setters replace state and then redraw the whole list.
 */
package com.jalnolin.android.merchant.storehours.specialhours

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.jalnolin.android.merchant.R
import com.jalnolin.android.merchant.base.models.hours.SpecialHoursWrapper
import com.jalnolin.android.merchant.util.extensions.inflate

class SpecialHoursAdapter(
    private val specialHours: MutableList<SpecialHoursWrapper> = mutableListOf(),
    private val listener: Listener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var editMode = false

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is SpecialHourViewHolder) {
            // Position 0 is the "add" row, so items are shifted by one
            val adapterPosition = position - 1
            // Example: with three entries getItemCount is 4, and position 3 binds index 2, which
            // is flagged as last so its divider is hidden.
            holder.bindItem(
                specialHours[adapterPosition],
                editMode, adapterPosition == specialHours.size - 1
            )
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            // Both row types inflate the same layout; the add holder only relabels it.
            VIEW_TYPE_ADD -> AddSpecialHoursViewHolder(
                parent.inflate(R.layout.special_hours_list_item),
                listener
            )
            else -> SpecialHourViewHolder(
                parent.inflate(
                    R.layout.special_hours_list_item
                ), listener
            )
        }
    }

    fun setEditMode(editMode: Boolean) {
        this.editMode = editMode
        notifyDataSetChanged()
    }

    fun setSpecialHours(specialHoursList: ArrayList<SpecialHoursWrapper>) {
        // Copies the entries into the adapter's own list, so later changes to the caller's list do
        // not reach it.
        specialHours.run {
            clear()
            addAll(specialHoursList)
        }
        notifyDataSetChanged()
    }

    /**
     * Never zero: an empty list still shows the add row.
     */
    override fun getItemCount() = specialHours.size + 1

    override fun getItemViewType(position: Int): Int {
        return when {
            position == 0 -> VIEW_TYPE_ADD
            else -> VIEW_TYPE_SPECIAL_HOURS
        }
    }

    interface Listener {
        fun onDeleteClicked(specialHours: SpecialHoursWrapper)
        fun onItemClicked(specialHours: SpecialHoursWrapper)
        fun onAddClicked()
    }

    companion object {
        private const val VIEW_TYPE_SPECIAL_HOURS = 1
        private const val VIEW_TYPE_ADD = 0
    }
}
