/*
 * Lays the job list out as flat positions: an optional New header and the new jobs, then a
 * Preparing header followed by the confirmed jobs or one empty-state row. updateJobs copies the
 * lists, stores the header items in jobsByPosition keyed by position and grows totalCount.
 * onBindViewHolder maps each position back to a list index from the header count and the new-job
 * count. Controller events are passed on to the scroll and layout callbacks given to the
 * constructor.
 */
package com.jalnolin.android.merchant.jobs.list.cell

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import com.jalnolin.android.merchant.R
import com.jalnolin.android.merchant.jobs.JobStore
import com.jalnolin.android.merchant.jobs.list.JobListController
import com.jalnolin.android.merchant.service.model.Job

class JobListAdapter(
        context: Context,
        private val jobClickListener: (Job) -> Unit,
        private val onAdapterVerticalScroll: () -> Unit,
        private val onAdapterLayoutCompleted: () -> Unit
) : BaseJobAdapter<BaseJobViewHolder>(context) {

    init {
        // This adapter is passed for both controller parameters, and the controller is set before
        // sticky headers are attached.
        controller = JobListController(this, this)
        stickyHeadersManager.attachAdapter(this)
    }

    override fun onEmptyStateShown() {
        notifyVerticalScroll()
    }

    override fun onDataLoaded() {
        notifyLayoutCompleted()
    }

    /**
     * Example with totalCount at 0, two new jobs and three confirmed jobs: the New header lands at
     * 0, the new jobs at 1 and 2, the Preparing header at 3 and the confirmed jobs at 4 to 6,
     * leaving totalCount at 7.
     */
    fun updateJobs(newJobs: List<JobListItem>, confirmedJobs: List<JobListItem>) {
        reset()
        this.newJobs.clear()
        this.confirmedJobs.clear()
        this.newJobs.addAll(newJobs)
        this.confirmedJobs.addAll(confirmedJobs)

        if (this.newJobs.isNotEmpty()) {
            /*
             * Insert a New Order header. Header 1
             */
            jobsByPosition.put(totalCount++, JobListItem(
                    isHeader = true,
                    jobCategoryCount = this.newJobs.size,
                    jobCategory = JobStore.JobCategory.NEW
            ))
            totalCount += this.newJobs.size
            // The toggle timer runs only while there are new jobs.
            this.startToggleTimer()
        } else {
            this.stopToggleTimer()
        }

        /*
         * Insert a Preparing Orders header. Header 2
         */
        jobsByPosition.put(totalCount++, JobListItem(
                isHeader = true,
                jobCategoryCount = this.confirmedJobs.size,
                jobCategory = JobStore.JobCategory.CONFIRMED
        ))

        // With no confirmed jobs, one extra row is counted for the empty-state view, and
        // headerOffset records it.
        if (this.confirmedJobs.isEmpty()) {
            headerOffset += 1
            totalCount += 1
        } else {
            totalCount += this.confirmedJobs.size
        }

        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: BaseJobViewHolder, position: Int) {
        // view types: 0 header, 1 new job, 2 confirmed job, 4 empty jobs view
        when (getItemViewType(position)) {
            0 -> {
                // Header rows are looked up by position in jobsByPosition.
                holder.bind(jobsByPosition.get(position) as JobListItem)
            }
            1, 2 -> {
                // The number of header items stored by updateJobs.
                val confirmedJobsIndex: Int = jobsByPosition.size()
                when {
                    // New jobs start at position 1, after the New header. When there are none,
                    // only position 0 passes this test, and that position is a header.
                    position < newJobs.size + 1 -> {
                        holder.bind(newJobs[position - 1])
                        holder.onReset()
                    }
                    position >= newJobs.size + confirmedJobsIndex -> {
                        // With two new jobs and two headers, position 4 gives index 4 - 2 - 2 = 0.
                        holder.bind(confirmedJobs[position - confirmedJobsIndex - newJobs.size])
                    }
                    else -> Unit
                }
            }
            4 -> {
                // The empty row is always given the CONFIRMED category, so it shows the preparing
                // message.
                holder.bind(JobListItem(jobCategory = JobStore.JobCategory.CONFIRMED))
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseJobViewHolder {
        return when (viewType) {
            0 -> JobsHeaderViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.layout_item_jobs_header_view, parent, false))
            1 -> ReadyJobViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.layout_item_new_job_view, parent, false), toggleSubject, jobClickListener)
            4 -> EmptyJobsViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.layout_item_empty_jobs_view, parent, false))
            2 -> ConfirmedJobViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.layout_item_confirmed_job_view, parent, false), jobClickListener)
            else -> throw IllegalArgumentException("Invalid Job View Type for JobsLeftSideItemAdapter")
        }
    }

    fun notifyLayoutCompleted() {
        onAdapterLayoutCompleted()
    }

    fun notifyVerticalScroll() {
        onAdapterVerticalScroll()
    }
}
