/*
 * Recomputes the header positions and the jobs-or-empty state whenever a RecyclerView adapter
 * reports a change. It reads the rows through JobListCallbacks and pushes the results out through
 * RefreshListener. Every notification runs the same full refresh, whatever its range.
 */
package com.jalnolin.android.merchant.jobs.list

import androidx.recyclerview.widget.RecyclerView

/**
 * Keeps a list's sticky headers in step with its rows. Registered as an observer of the list's
 * adapter: after the rows change it collects the header positions from the list, hands them to the
 * listener, and tells the list when it goes from its empty state to showing jobs, or back.
 */
class JobListController(
    private val callbacks: JobListCallbacks,
    private val refreshListener: RefreshListener
) : RecyclerView.AdapterDataObserver() {

    interface RefreshListener {
        fun updateStickyHeaders(updatedHeaderPositions: List<Int>)

        fun refresh()
    }

    override fun onChanged() = refresh()

    override fun onItemRangeChanged(positionStart: Int, itemCount: Int) = refresh()

    override fun onItemRangeInserted(positionStart: Int, itemCount: Int) = refresh()

    override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) = refresh()

    override fun onItemRangeMoved(fromPosition: Int, toPosition: Int, itemCount: Int) = refresh()

    fun refresh() {
        val count = callbacks.itemCount()
        // For example, if rows 0 and 4 of 6 are visible, the header positions are [0, 4].
        val headerPositions = (0 until count).filter { callbacks.isItemVisible(it) }
        refreshListener.updateStickyHeaders(headerPositions)
        refreshListener.refresh()
        // Job rows are view types 1 to 3; headers (0) and empty rows (4) are not jobs.
        val hasJobs = (0 until count).any { callbacks.itemTypeAt(it) in JOB_ROW_TYPES }
        // Callbacks fire only when the state flips, such as the first refresh with jobs or
        // emptying a list that had jobs. Because showsJobs starts false, a list that starts empty
        // never calls onEmptyStateShown.
        if (hasJobs == showsJobs) return
        showsJobs = hasJobs
        if (hasJobs) callbacks.onDataLoaded() else callbacks.onEmptyStateShown()
    }

    // A list starts out empty.
    private var showsJobs = false

    companion object {
        private val JOB_ROW_TYPES = 1..3
    }
}
