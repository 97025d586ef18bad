/*
 * Shows the merchant's jobs in two RecyclerViews: new and confirmed jobs on the left, ready jobs
 * on the right. An activity-scoped JobListViewModel supplies the lists, item-availability prompts
 * and animation requests, and the fragment observes all of them from its view lifecycle. Tapping a
 * job, paging with a show-more button, or answering a dialog sends calls back into the same view
 * model. For an animation request, the fragment finds the job's on-screen center once the list has
 * been laid out, then posts those coordinates back to the view model.
 */
package com.jalnolin.android.merchant.jobs.list

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.jalnolin.android.merchant.R
import com.jalnolin.android.merchant.base.BaseFragment
import com.jalnolin.android.merchant.dialog.AlertDialogFragment2
import com.jalnolin.android.merchant.jobs.JobStore
import com.jalnolin.android.merchant.jobs.list.cell.BaseJobAdapter
import com.jalnolin.android.merchant.jobs.list.cell.BaseJobViewHolder
import com.jalnolin.android.merchant.jobs.list.cell.JobListAdapter
import com.jalnolin.android.merchant.jobs.list.cell.JobsRightSideItemAdapter
import com.jalnolin.android.merchant.jobs.manifest.FragmentRequestAnimationData
import com.jalnolin.android.merchant.jobs.manifest.JobManifestType
import com.jalnolin.android.merchant.storemenu.StoreMenuActivity
import com.jalnolin.android.merchant.util.AlertDialogUseCase
import com.jalnolin.android.merchant.util.Event
import com.jalnolin.android.merchant.util.EventObserver
import com.jalnolin.android.merchant.util.LifecycleListenerAdapter
import com.jalnolin.android.merchant.util.extensions.getCenterCoordinates
import com.jalnolin.android.merchant.util.extensions.showOrHide
import com.jalnolin.android.merchant.util.extensions.showOrHideFab
import kotlinx.android.synthetic.main.fragment_job_list_v2.*

/**
 * The Job List Layout displays two RecyclerViews with a list of Jobs. Individual Jobs in each View
 * are handled by their respective RecyclerView Adapter.
 * On Job Clicks, Job Status Requests are made to the [JobListViewModel].
 * List updates from the [JobListViewModel] reach the RecyclerViews through [onListsUpdated]
 */
class JobListFragment : BaseFragment() {

    // Scoped to the host activity, so other fragments in that activity get the same instance.
    // Reading it before the fragment is attached throws.
    private val viewModel: JobListViewModel by lazy {
        activity?.let { ViewModelProviders.of(it).get(JobListViewModel::class.java) }
            ?: throw RuntimeException("Invalid Activity in ViewModel Instantiation")
    }

    // Set in setupAdapters; any earlier access throws because the property is lateinit.
    private lateinit var leftSideAdapter: JobListAdapter

    private lateinit var rightSideAdapter: JobsRightSideItemAdapter

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_job_list_v2, container, false)

    // Observers are registered before the adapters exist. This is safe because LiveData only
    // delivers once the view lifecycle reaches STARTED, which happens after this method has
    // returned.
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        observeViewModel()
        setupAdapters()
        setupShowMoreButtons()
        setupTrainingButton()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Loads the Jobs and subscribes to the [JobListViewModel] LiveData that keeps the UI up to date
     */
    private fun observeViewModel() {
        // Load the Jobs
        viewModel.refresh()

        // Respond to Job List Updates by submitting lists to their respective adapters.
        // Job change updates come from the [JobListViewModel]
        viewModel.getJobBundleLiveDataPublic().observe(viewLifecycleOwner, Observer { onListsUpdated(it) })

        // When the [JobListViewModel] selects a Job, we open an [AlertDialogFragment2]
        // asking the user to update its item availability.
        viewModel.getCancelledJobUuidLiveData().observe(viewLifecycleOwner, EventObserver {
            // Returns null when the activity is gone or the view model has no job for this UUID,
            // so the event can pass with no dialog.
            buildItemAvailabilityDialog(it)
        })

        // Animation requests from the [JobListViewModel] are answered with the position of the Job
        // on its list, once the list is laid out.
        viewModel.getAnimationLiveData().observe(viewLifecycleOwner, Observer { handleManifestResource(it) })

        // Show or Hide the Training Order group
        viewModel.getHasJobsLiveData().observe(
            viewLifecycleOwner,
            EventObserver { trainingOrderGroup?.showOrHide(it) }
        )
    }

    // Without a context both adapters stay uninitialized and the method returns at once.
    private fun setupAdapters() {
        context ?: return

        // Adapter for Left Side of the manifest. This contains New and Confirmed Orders
        leftSideAdapter = JobListAdapter(requireContext(),
            { job -> updateJobStatus(job.uuid) },
            { updateShowMoreVisibility() },
            { updateShowMoreVisibility() })
        // Seeding with empty lists gives both lists a defined state before the first LiveData
        // update arrives.
        setupRecyclerView(leftRecyclerView, leftSideAdapter)
        leftSideAdapter.updateJobs(emptyList(), emptyList())

        // Adapter for Ready Orders
        rightSideAdapter = JobsRightSideItemAdapter(requireContext(),
            { job -> updateJobStatus(job.uuid, JobStore.JobCategory.READY) },
            { updateShowMoreVisibility() },
            { updateShowMoreVisibility() },
            { jobUuid -> viewModel.clearJob(jobUuid) })
        // The right-side adapter has an extra callback that forwards a job UUID to
        // viewModel.clearJob.
        setupRecyclerView(rightRecyclerView, rightSideAdapter)
        rightSideAdapter.replaceJobs(emptyList())
    }

    // Fallback point when the job's row can't be found: horizontally centered on its list,
    // vertically at the bottom of the display. With a left list 600 px wide this gives (300,
    // heightPixels). A right list at x=600 and 400 px wide gives (800, heightPixels). If the list
    // is missing or the category is another one, the result is (-1, -1).
    private fun getDefaultPosition(category: JobStore.JobCategory): Pair<Int, Int> {
        return when (category) {
            JobStore.JobCategory.NEW, JobStore.JobCategory.CONFIRMED -> {
                leftRecyclerView?.let {
                    Pair(it.width.div(2), resources.displayMetrics.heightPixels)
                } ?: Pair(-1, -1)
            }
            JobStore.JobCategory.READY -> {
                rightRecyclerView?.let {
                    Pair(it.x.toInt() + it.width.div(2), resources.displayMetrics.heightPixels)
                } ?: Pair(-1, -1)
            }
            else -> Pair(-1, -1)
        }
    }

    // Returns null for manifest types neither adapter handles, so scrollToJob posts nothing for
    // them.
    private fun getItemPosition(jobUuid: String, jobManifestType: JobManifestType): Pair<Int, Int>? {
        val category = JobManifestType.toJobCategory(jobManifestType)

        val jobView =
            when (jobManifestType) {
                JobManifestType.CONFIRMED, JobManifestType.NEW -> leftSideAdapter.findJobView(jobUuid, category)
                JobManifestType.READY -> rightSideAdapter.findJobView(jobUuid, category)
                else -> {
                    Log.d(TAG, "$jobManifestType not supported in Job List Adapters")
                    return null
                }
            }

        // Prefers the center of the job's visible row and falls back to getDefaultPosition when
        // the adapter returns no view.
        return jobView?.let { it.getCenterCoordinates() } ?: getDefaultPosition(category)
    }

    private fun setupShowMoreButtons() {
        leftShowMoreFab.setOnClickListener {
            loadMoreItems(leftSideAdapter, leftRecyclerView)
        }
        rightShowMoreFab.setOnClickListener {
            loadMoreItems(rightSideAdapter, rightRecyclerView)
        }
    }

    // Uses the adapter's own layout manager, so loadMoreItems can later query the same instance
    // for visible positions.
    private fun setupRecyclerView(recyclerView: RecyclerView, adapter: BaseJobAdapter<BaseJobViewHolder>) {
        val layoutManager: LinearLayoutManager = adapter.layoutManager
        recyclerView.setHasFixedSize(true)
        recyclerView.layoutManager = layoutManager
        recyclerView.adapter = adapter
    }

    private fun setupTrainingButton() {
        startTrainingOrderButton?.apply {
            setOnClickListener {
                viewModel.createTestJob(it.context)
            }
        }
    }

    // Moves one page forward by adding the visible span to the last visible position. With
    // first=3, last=7 and 10 items: 7+(7-3)=11, capped at 9.
    private fun loadMoreItems(adapter: BaseJobAdapter<BaseJobViewHolder>, view: RecyclerView) {
        val layoutManager: LinearLayoutManager = adapter.layoutManager
        val lastVisiblePosition = layoutManager.findLastVisibleItemPosition()
        val firstVisiblePosition = layoutManager.findFirstVisibleItemPosition()

        //check to see if we have reached the end of the list
        // use first and last VISIBLE positions so that we are only moving one "page" at a time
        val newIndex = Math.min(
            lastVisiblePosition + (lastVisiblePosition - firstVisiblePosition),
            adapter.itemCount - 1
        )
        view.smoothScrollToPosition(newIndex)

        // Buttons are refreshed as the scroll starts, not when it ends.
        updateShowMoreVisibility()
    }

    // peekContent reads the type without consuming the event. The event is consumed only for the
    // three supported types and stays unhandled for any other.
    private fun handleManifestResource(event: Event<FragmentRequestAnimationData>) {
        val manifestType = event.peekContent().jobManifestType
        when (manifestType) {
            JobManifestType.NEW, JobManifestType.CONFIRMED -> {
                event.getContentIfNotHandled()?.apply {
                    waitForLayoutThenScroll(leftRecyclerView, this)
                }
            }
            JobManifestType.READY -> {
                event.getContentIfNotHandled()?.apply {
                    waitForLayoutThenScroll(rightRecyclerView, this)
                }
            }
            else -> Unit
        }
    }

    // A null category calls the one-argument openManifest, which is the left list's path. The
    // right list always passes READY.
    private fun updateJobStatus(jobUuid: String, category: JobStore.JobCategory? = null) {
        if (category != null) {
            viewModel.openManifest(jobUuid, category)
        } else {
            viewModel.openManifest(jobUuid)
        }
    }

    private fun onListsUpdated(data: JobListAdapterData) {
        leftSideAdapter.updateJobs(data.newJobs, data.confirmedJobs)
        // A null ready list leaves the right side unchanged.
        data.readyJobs?.let { rightSideAdapter.replaceJobs(it) }
        updateShowMoreVisibility()
    }

    private fun buildItemAvailabilityDialog(jobUuid: String): AlertDialogFragment2? {
        return activity?.let { context ->
            viewModel.getJob(jobUuid)?.let {
                val orderNumber = it.orderNumber
                // Tracked only after the job lookup succeeds, so a missing job records nothing.
                viewModel.trackJobSelectionShown(jobUuid)
                val dialogUseCase = AlertDialogUseCase.UPDATE_ITEM_AVAILABILITY
                val builder = AlertDialogFragment2.Builder(context, dialogUseCase)
                builder.setImage(
                    backgroundColor = R.color.indicator_blue_default_v2,
                    drawableRes = R.drawable.ic_delete_white)
                builder.setMessage(context.getString(R.string.update_item_availability_message, orderNumber))
                builder.centerTitle()
                val aleDialogFragment = builder.build()
                // The dialog is tagged with the use-case name in the activity's fragment manager.
                aleDialogFragment.show(context.supportFragmentManager, AlertDialogUseCase.UPDATE_ITEM_AVAILABILITY.name)
                // The listener is attached after show, on the returned fragment instance.
                aleDialogFragment.setButtonListener(ItemAvailabilityListener(context, this@JobListFragment, jobUuid))
                aleDialogFragment
            }
        }
    }

    // Coordinates go back through the view model rather than being used here.
    private fun scrollToJob(data: FragmentRequestAnimationData) {
        getItemPosition(data.jobUuid, data.jobManifestType)?.let {
            viewModel.postAnimationCoordinates(data, it)
        }
    }

    // Each show-more button and its bottom shadow are visible exactly while that adapter reports
    // it is not at its end.
    private fun updateShowMoreVisibility() {

        leftShowMoreFab.apply {
            showOrHideFab(!leftSideAdapter.isAtEnd())
        }
        leftBottomShadow.apply {
            showOrHide(!leftSideAdapter.isAtEnd())
        }

        rightShowMoreFab.apply {
            showOrHideFab(!rightSideAdapter.isAtEnd())
        }
        rightBottomShadow.apply {
            showOrHide(!rightSideAdapter.isAtEnd())
        }
    }

    private fun waitForLayoutThenScroll(view: RecyclerView, data: FragmentRequestAnimationData) {
        // A detached fragment has no fragment manager, and then the request is dropped.
        val fragmentManager = fragmentManager ?: return
        // With entries on the back stack, wait for the list to be laid out before scrolling
        if (fragmentManager.backStackEntryCount > 0) {
            view.requestLayout()
            val viewTreeObserver = view.viewTreeObserver
            // The observer captured here is the one the listener later removes itself from.
            viewTreeObserver.addOnGlobalLayoutListener(ScrollOnLayoutListener(viewTreeObserver, view, this, view, data))
        } else {
            scrollToJob(data)
        }
    }

    // Turns dialog buttons into view-model calls. Close and negative both record "Close Dialog".
    class ItemAvailabilityListener(
        private val activity: FragmentActivity, private val fragment: JobListFragment, private val jobUuid: String):
        LifecycleListenerAdapter() {

        override fun onCloseClick() {
            fragment.viewModel.setJobSelectionAction(jobUuid, "Close Dialog")
        }

        /**
         * Clears the on-hold flag and records the choice before opening the store menu screen.
         */
        override fun onPositiveClick() {
            fragment.viewModel.run {
                setOnHold(false)
                setJobSelectionAction(jobUuid, "Go To Menu")
            }
            activity.startActivity(StoreMenuActivity.createIntent(activity))
        }

        override fun onNegativeClick() {
            fragment.viewModel.setJobSelectionAction(jobUuid, "Close Dialog")
        }
    }

    /**
     * Scrolls to the Job once the view has been measured.
     */
    class ScrollOnLayoutListener(
        private val observer: ViewTreeObserver,
        private val view: View,
        private val fragment: JobListFragment,
        recyclerView: RecyclerView,
        private val data: FragmentRequestAnimationData
    ): ViewTreeObserver.OnGlobalLayoutListener {

        /**
         * Layout passes can report a zero size. The listener waits until either dimension is
         * non-zero, then removes itself so the scroll runs only once.
         */
        override fun onGlobalLayout() {
            if (view.measuredWidth > 0 || view.measuredHeight > 0) {
                observer.removeOnGlobalLayoutListener(this)
                fragment.scrollToJob(data)
            }
        }
    }

    companion object {
        /**
         * Falls back to an empty string if the class name were null.
         */
        private val TAG = JobListFragment::class.java.name ?: ""

        fun newInstance(): JobListFragment = JobListFragment()
    }
}
