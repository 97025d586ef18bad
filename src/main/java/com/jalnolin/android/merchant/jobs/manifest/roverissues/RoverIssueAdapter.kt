/*
 * Shows a fixed list of issue types, one text row each, and passes the tapped entry to the
 * callback given at construction. Each holder registers its click once when it is created and
 * passes itself back, so the entry is found by the holder's current position rather than by a
 * position captured at bind time.
 */
package com.jalnolin.android.merchant.jobs.manifest.roverissues

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.jalnolin.android.merchant.R
import com.jalnolin.android.merchant.ViewIds
import com.jalnolin.android.merchant.util.extensions.inflate
import com.jalnolin.android.merchant.service.model.issue.IssueTypeResponse

class RoverIssueAdapter(
  private val roverIssues: List<IssueTypeResponse>,
  private val roverIssueClickListener: (IssueTypeResponse) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
    return RoverIssueViewHolder(parent.inflate(R.layout.layout_rover_issue_item)) { viewHolder ->
      with(viewHolder.adapterPosition) { if (this != -1) roverIssueClickListener(roverIssues[this]) }
    }
  }

  override fun getItemCount(): Int = roverIssues.size

  override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
    (holder as RoverIssueViewHolder).bind(roverIssues[position])
  }

  class RoverIssueViewHolder(
    itemView: View,
    clickListener: (RoverIssueViewHolder) -> Unit
  ) : RecyclerView.ViewHolder(itemView) {
    init {
      itemView.setOnClickListener { clickListener(this) }
    }

    fun bind(roverIssue: IssueTypeResponse) {
      with(itemView.findViewById<TextView>(ViewIds.roverIssueItemTextView)) {
        text = roverIssue.text
      }
    }
  }
}
