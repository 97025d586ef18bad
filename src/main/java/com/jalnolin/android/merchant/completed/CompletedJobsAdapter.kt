/*
 * Adapts a list of CompletedJob values to RecyclerView rows, with each row's click passed to the
 * callback supplied by the caller. The list can be swapped at any time, and every row is then
 * redrawn.
 */
package com.jalnolin.android.merchant.completed

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.jalnolin.android.merchant.R
import com.jalnolin.android.merchant.util.extensions.inflate
import com.jalnolin.android.merchant.service.model.CompletedJob

internal class CompletedJobsAdapter(completedJobsData: List<CompletedJob> = emptyList(),
    private val onCompletedJobClicked: (CompletedJob) -> Unit)
  : RecyclerView.Adapter<CompletedJobViewHolder>() {

  private var completedJobs = completedJobsData

  override fun getItemCount() = completedJobs.size

  override fun onBindViewHolder(holder: CompletedJobViewHolder, position: Int) {
    // The second argument is true only for the final row, e.g. position 4 of 5 items.
    holder.bind(completedJobs[position], position == itemCount - 1)
  }

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CompletedJobViewHolder {
    return CompletedJobViewHolder(
        parent.inflate(R.layout.layout_completed_jobs_list_item),
        onCompletedJobClicked)
  }

  /**
   * Keeps the given list reference and redraws every row, since no per-item change is computed.
   */
  fun setCompletedJobs(completedJobs: List<CompletedJob>) {
    this.completedJobs = completedJobs
    notifyDataSetChanged()
  }
}
