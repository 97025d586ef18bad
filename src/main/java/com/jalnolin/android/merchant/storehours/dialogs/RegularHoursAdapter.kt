/*
 * Feeds a RecyclerView one row per RegularHoursWrapper and tells each holder whether it is the
 * last row. replaceItems clears the backing list, copies newList into it and redraws every row.
 */
package com.jalnolin.android.merchant.storehours.dialogs

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.jalnolin.android.merchant.R
import com.jalnolin.android.merchant.util.extensions.inflate
import com.jalnolin.android.merchant.base.models.hours.RegularHoursWrapper

class RegularHoursAdapter(private val items: MutableList<RegularHoursWrapper> = ArrayList())
    : RecyclerView.Adapter<RegularHoursViewHolder>() {

    override fun onBindViewHolder(holder: RegularHoursViewHolder, position: Int) {
        // True only for the final position; for example, position 6 of 7 items.
        val lastItem = position == items.size - 1
        holder.bindRegularHours(items[position], lastItem)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RegularHoursViewHolder =
        RegularHoursViewHolder(parent.inflate(
            R.layout.regular_hours_list_item))

    fun replaceItems(newList: ArrayList<RegularHoursWrapper>) {
        items.clear()
        items.addAll(newList)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = items.size

}
