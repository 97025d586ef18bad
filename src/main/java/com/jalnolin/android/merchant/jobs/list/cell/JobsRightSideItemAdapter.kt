/*
 * Lays out the Ready jobs list as one header row followed either by a row for each ready job or by
 * a single empty-state row, and creates and binds a holder for each row by view type 0, 3 or 4.
 * replaceJobs rebuilds the row state inherited from BaseJobAdapter (readyJobs, jobsByPosition,
 * totalCount, headerOffset), starts or stops the toggle timer and then notifies. onEmptyStateShown
 * and onDataLoaded pass their events on to the scroll and layout lambdas given to the constructor.
 */
package com.jalnolin.android.merchant.jobs.list.cell

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import com.jalnolin.android.merchant.R
import com.jalnolin.android.merchant.jobs.JobStore
import com.jalnolin.android.merchant.jobs.list.JobListController
import com.jalnolin.android.merchant.service.model.Job

/**
 * Adapter for Ready jobs
 */

class JobsRightSideItemAdapter(context : Context,
                               private val jobClickListener : (Job) -> Unit,
                               private val onAdapterVerticalScroll : () -> Unit,
                               private val onAdapterLayoutCompleted : () -> Unit,
                               private val onTestJobExpired : (String) -> Unit
) : BaseJobAdapter<BaseJobViewHolder>(context) {


    /**
     * Passes this adapter as both arguments of the JobListController and registers it with
     * stickyHeadersManager before any row is bound.
     */
    init {
        controller = JobListController(this, this)
        stickyHeadersManager.register(this)
    }

    override fun onEmptyStateShown() {
        notifyVerticalScroll()
    }

    override fun onDataLoaded() {
        notifyLayoutCompleted()
    }

    /**
     * reset() runs first and readyJobs is then refilled, so callers must pass the full list each
     * time, not only the changes.
     */
    fun replaceJobs(jobListItems: List<JobListItem>) {
        reset()
        readyJobs.clear()
        readyJobs.addAll(jobListItems)

        // The header is stored under the current totalCount, and the post-increment then adds one;
        // onBindViewHolder's position - 1 assumes that this key is row 0.
        jobsByPosition.put(totalCount++, JobListItem(
                isHeader = true,
                jobCategoryCount = readyJobs.size,
                jobCategory = JobStore.JobCategory.READY))

        // The toggle timer runs only while at least one ready job exists.
        if (readyJobs.isEmpty()) {
            stopToggleTimer()
        } else {
            startToggleTimer()
        }


        // an empty list still takes one row for the empty-state item
        if (readyJobs.isEmpty()) {
            // Worked count: an empty list gives 1 header + 1 empty row = 2, and three jobs give 1
            // + 3 = 4.
            headerOffset += 1
            totalCount += 1
        } else {
            totalCount += readyJobs.size
        }
        // Notifies only after totalCount and headerOffset are final.
        notifyItemsChanged()
    }



    /**
     * With three jobs, position 2 binds readyJobs[1]; a type other than 0, 3 or 4 binds nothing.
     */
    override fun onBindViewHolder(holder: BaseJobViewHolder, position: Int) {
        when (itemTypeAt(position)) {
            // header
            0 -> holder.bind(jobsByPosition[position])
            // ready job, shifted by the single header row
            3 -> {
                val jobListItem = readyJobs[position - 1]
                holder.bind(jobListItem)
                // onReset runs after bind, so the holder's reset work sees the newly bound item.
                holder.onReset()
            }
            // empty state
            4 -> holder.bind(JobListItem(jobCategory = JobStore.JobCategory.READY))
        }
    }

    /**
     * These view types match onBindViewHolder; any other value throws.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseJobViewHolder {
        return when (viewType) {
            0 -> {
                val view = LayoutInflater.from(parent.context).inflate(
                            R.layout.layout_item_jobs_header_view, parent, false)
                JobsHeaderViewHolder(view)
                }

            3 -> {
                val view = LayoutInflater.from(parent.context).inflate(
                            R.layout.layout_item_ready_job_view, parent, false)
                // Only job cells get toggleSubject and the click and expiry callbacks.
                JobCellViewHolder(view, toggleSubject, jobClickListener, onTestJobExpired)
            }

            4 -> {
                val view = LayoutInflater.from(parent.context).inflate(
                            R.layout.layout_item_empty_jobs_view, parent, false)
                EmptyJobsViewHolder(view)
            }

            else -> throw IllegalArgumentException("Invalid Job View Type for JobsRightSideItemAdapter")
        }
    }

    fun notifyLayoutCompleted() {
        onAdapterLayoutCompleted.invoke()
    }

    fun notifyVerticalScroll() {
        onAdapterVerticalScroll.invoke()
    }

}
