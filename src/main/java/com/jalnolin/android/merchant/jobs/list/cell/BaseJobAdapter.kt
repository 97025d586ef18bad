/*
 * Backs a sectioned job list in a RecyclerView laid out by a sticky-header layout manager. Header
 * rows live in jobsByPosition, keyed by adapter position, and totalCount sets the row count.
 * getItemViewType treats keyed positions as headers and gives every other position the section of
 * the nearest header at or before it. Retry and selection callbacks ask the attached controller to
 * refresh, while the adapter's own refresh, as a RefreshListener, invalidates the sticky headers.
 * A one-second timer publishes alternating Booleans on toggleSubject, and each recycled holder has
 * its subscription disposed.
 */
package com.jalnolin.android.merchant.jobs.list.cell

import android.content.Context
import android.util.Log
import android.util.SparseArray
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.jalnolin.android.merchant.jobs.JobStore.JobCategory
import com.jalnolin.android.merchant.jobs.list.JobListCallbacks
import com.jalnolin.android.merchant.jobs.list.JobListController
import com.jalnolin.android.merchant.jobs.list.StickyHeadersLinearLayoutManager
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import java.util.concurrent.TimeUnit

abstract class BaseJobAdapter<VH : BaseJobViewHolder>(context: Context) : RecyclerView.Adapter<VH>(),
    JobListCallbacks, JobListController.RefreshListener {

    companion object {
        /**
         * Uses BaseJobAdapter's qualified name even when logging from a subclass.
         */
        private val TAG = BaseJobAdapter::class.java.name
    }

    val newJobs = ArrayList<JobListItem>()
    val confirmedJobs: ArrayList<JobListItem> = ArrayList<JobListItem>()
    val readyJobs: ArrayList<JobListItem> = ArrayList<JobListItem>()
    /**
     * Holds header rows only, with the adapter position as key. SparseArray keeps keys in
     * ascending order, and findCategory depends on that order.
     */
    val jobsByPosition: SparseArray<JobListItem> = SparseArray<JobListItem>()
    val stickyHeadersManager = StickyHeadersLinearLayoutManager(context)
    /** Observes this adapter, so every change to the rows updates the sticky headers. */
    var controller: JobListController? = null
        set(value) {
            // Unregistering the old controller first stops it from receiving this adapter's
            // notifications. It also lets the same controller be set again, because registering an
            // already registered observer throws.
            field?.let { unregisterAdapterDataObserver(it) }
            field = value
            value?.let { registerAdapterDataObserver(it) }
        }
    /**
     * getItemCount returns this value unchanged, so it must be set before notifying the
     * RecyclerView.
     */
    var totalCount: Int = 0
    /**
     * Read only by isAtEnd.
     */
    var headerOffset = 0
    private var timerDisposable: Disposable? = null
    /**
     * Flipped on a computation thread by the timer subscription.
     */
    private var toggleState = false
    val layoutManager: StickyHeadersLinearLayoutManager
        get() = stickyHeadersManager
    /**
     * Has no value until the first tick, then replays the latest value to each new subscriber.
     */
    val toggleSubject: BehaviorSubject<Boolean> = BehaviorSubject.create<Boolean>()

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        // Attaching stops any running timer, and only startToggleTimer starts it again.
        stopToggleTimer()
    }

    open fun invalidateHeaders() {
        stickyHeadersManager.invalidateStickyHeaders()
    }

    /**
     * Clears the row count and headers but leaves newJobs, confirmedJobs and readyJobs untouched,
     * and sends no notification.
     */
    fun reset() {
        totalCount = 0
        jobsByPosition.clear()
    }

    /**
     * Only header positions count as visible.
     */
    override fun isItemVisible(position: Int) = jobsByPosition.indexOfKey(position) >= 0

    /**
     * Does nothing when no controller is set; the same holds for onSelectionChanged.
     */
    override fun onRetry() {
        controller?.let { jobListController ->
            jobListController.refresh()
        }
    }

    override fun onSelectionChanged() {
        controller?.let { jobListController ->
            jobListController.refresh()
        }
    }

    /**
     * Redraws every row; the controller, observing this adapter, then updates the sticky headers.
     */
    fun notifyItemsChanged() {
        notifyDataSetChanged()
    }

    override fun updateStickyHeaders(updatedHeaderPositions: List<Int>) {
        notifyHeaderChanges(updatedHeaderPositions)
    }

    /**
     * Returns null when the job is not in the section's list or its row is not laid out. For
     * example, with 3 new jobs and 2 headers, the confirmed job at index 0 maps to position 0 + 2
     * + 3 = 5.
     */
    fun findJobView(jobUuid: String, jobCategory: JobCategory): View? {
        return when (jobCategory) {
            JobCategory.NEW -> findJobViewIn(jobUuid, newJobs, jobCategory = jobCategory)
            JobCategory.CONFIRMED -> findJobViewIn(
                jobUuid,
                confirmedJobs,
                headerCount,
                jobCategory = jobCategory
            )
            JobCategory.READY -> findJobViewIn(jobUuid, readyJobs, jobCategory = jobCategory)
            else -> {
                Log.d(TAG, "Manifest Type not supported in Job List Adapters")
                null
            }
        }
    }

    private fun findJobViewIn(
        jobUuid: String,
        list: List<JobListItem>,
        offset: Int = 1,
        jobCategory: JobCategory
    ): View? {
        // -1 means not found. The loop never breaks, so if a uuid appears more than once, the last
        // match wins.
        var jobPosition = -1
        list.forEachIndexed { index, jobListItem ->
            when (jobCategory) {
                JobCategory.READY -> {
                    jobListItem.readyJobItems?.forEach { jobItem ->
                        if (jobItem.job.uuid == jobUuid) {
                            // READY rows use index + 1 whatever the offset or the size of the
                            // other sections.
                            jobPosition = index + 1
                        }
                    }
                }
                else -> {
                    jobListItem.jobItem?.job?.let { job ->
                        if (job.uuid == jobUuid) {
                            jobPosition = index + offset
                            if (jobCategory == JobCategory.CONFIRMED) {
                                jobPosition += newJobs.size
                            }
                        }
                    }
                }
            }

        }
        // findViewByPosition returns null for a position that is not currently laid out.
        return if (jobPosition != -1) layoutManager.findViewByPosition(jobPosition) else null
    }

    open fun notifyHeaderChanges(updatedHeaderPositions: List<Int>) {
        stickyHeadersManager.updateHeaderPositions(updatedHeaderPositions)
    }

    /**
     * Walks the headers in key order and adopts each header's category until a header lies past
     * the position. With headers at 0 (NEW), 4 (CONFIRMED) and 7 (READY), position 5 passes 0 and
     * 4 and stops at 7, giving CONFIRMED. A header with a null category keeps the previous one.
     */
    private fun findCategory(
        position: Int,
        headers: SparseArray<JobListItem>
    ): JobCategory {
        var category = JobCategory.NEW
        for (i in 0 until headers.size()) {
            if (position < headers.keyAt(i)) {
                return category
            }
            headers.valueAt(i).jobCategory?.let {
                category = it
            }
        }
        return category
    }

    /**
     * True when the row count equals headerOffset plus the header count, when no row is completely
     * visible, or when the last row is completely visible.
     */
    open fun isAtEnd(): Boolean {
        val atBottom = layoutManager.findLastCompletelyVisibleItemPosition()
        return itemCount == headerOffset + jobsByPosition.size() ||
                atBottom == RecyclerView.NO_POSITION ||
                atBottom == itemCount - 1
    }

    override fun onViewRecycled(holder: VH) {
        super.onViewRecycled(holder)
        // Disposes the previous binding's subscription before the view is reused.
        holder.disposeSubscription()
    }

    override fun refresh() {
        invalidateHeaders()
    }

    override fun getItemCount(): Int {
        return totalCount
    }

    override fun itemCount() = getItemCount()

    /**
     * Counts header rows, not jobs; findJobView uses it as the CONFIRMED offset.
     */
    open val headerCount get() = jobsByPosition.size()

    fun startToggleTimer() {
        // Stopping first keeps at most one interval running.
        stopToggleTimer()
        timerDisposable = Observable.interval(1L, TimeUnit.SECONDS)
            .subscribeOn(Schedulers.computation())
            .subscribe {
                // The first tick, one second after start, emits false; later ticks alternate true,
                // false and so on.
                toggleSubject.onNext(toggleState)
                toggleState = !toggleState
            }
    }

    fun stopToggleTimer() {
        timerDisposable?.dispose()
        timerDisposable = null
    }

    // 0 = header, 1..3 = job row of the new/confirmed/ready section, 4 = row of an empty section
    override fun getItemViewType(position: Int): Int {
        // For example, with headers at 0 and 4 and an empty confirmedJobs, position 5 has no key,
        // falls under the CONFIRMED header and gets type 4.
        return if (jobsByPosition[position] != null) {
            0
        } else {
            when (findCategory(position, jobsByPosition)) {
                JobCategory.NEW -> 1
                JobCategory.CONFIRMED -> if (confirmedJobs.isEmpty()) 4 else 2
                JobCategory.READY -> if (readyJobs.isEmpty()) 4 else 3
                else -> -1
            }
        }
    }

    override fun itemTypeAt(position: Int): Int {
        return getItemViewType(position)
    }
}
