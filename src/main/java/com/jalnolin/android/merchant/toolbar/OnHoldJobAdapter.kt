/*
 * Feeds a list of jobs into a RecyclerView. setOnHoldJobs swaps the whole list and redraws every
 * row. Each row is inflated into an OnHoldJobViewHolder and bound to the job at its position, and
 * a tap reports that row's position through the click callback.
 */
package com.jalnolin.android.merchant.toolbar

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.jalnolin.android.merchant.R
import com.jalnolin.android.merchant.util.extensions.inflate
import com.jalnolin.android.merchant.service.model.Job

class OnHoldJobAdapter(
    private val itemOnClick: (Int) -> Unit
) : RecyclerView.Adapter<OnHoldJobViewHolder>() {

    private var onHoldJobs: List<Job> = emptyList()

    override fun onBindViewHolder(holder: OnHoldJobViewHolder, position: Int) {
        holder.bind(onHoldJobs[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OnHoldJobViewHolder {
        // Passes the current list size so the holder can choose its corner shape.
        return OnHoldJobViewHolder(parent.inflate(R.layout.layout_on_hold_job_row_item), itemCount, itemOnClick)
    }

    fun setOnHoldJobs(onHoldJobs: List<Job>){
        this.onHoldJobs = onHoldJobs
        notifyDataSetChanged()
    }

    override fun getItemCount() = onHoldJobs.size
}
