/*
 * Shows one job's order manifest and moves it through states such as new, confirmed, ready,
 * missing item, cancelled and on hold, each with its own observers, buttons and load call on the
 * JobListViewModel. newInstance packs the job data into the arguments. onAttach takes the view
 * model from the hosting NavigationProvider, and onCreate reads the state, job id and read-only
 * flag. onViewCreated builds the list adapter, hides the action buttons and registers the
 * observers for the current state; when a result moves the job to another state,
 * applyManifestState swaps those observers. manifestMode tracks two overlays, the call-customer
 * view and the updated-order view, which hide the manifest layout and change what the close button
 * does, while one countdown locks the call view's continue button and a shared ready-time
 * countdown feeds the adapter.
 */
package com.jalnolin.android.merchant.jobs.manifest

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.jalnolin.android.merchant.MerchantApplication
import com.jalnolin.android.merchant.R
import com.jalnolin.android.merchant.ViewIds
import com.jalnolin.android.merchant.analytics.AnalyticsTracker
import com.jalnolin.android.merchant.base.ManifestAnimatedFragment
import com.jalnolin.android.merchant.base.NavigationProvider
import com.jalnolin.android.merchant.base.models.preptime.PrepTimeDetails
import com.jalnolin.android.merchant.variant.VariantStore
import com.jalnolin.android.merchant.dialog.AlertDialogFragment
import com.jalnolin.android.merchant.dialog.AlertDialogFragment2
import com.jalnolin.android.merchant.dialog.HelpSupportDialogFragment
import com.jalnolin.android.merchant.helpsupport.HelpCenterSource
import com.jalnolin.android.merchant.jobs.CountdownTimer
import com.jalnolin.android.merchant.jobs.JobFormatter
import com.jalnolin.android.merchant.jobs.JobStore
import com.jalnolin.android.merchant.jobs.JobStore.JobIssueCategory
import com.jalnolin.android.merchant.jobs.JobStore.JobCategory
import com.jalnolin.android.merchant.jobs.JobTaskManager
import com.jalnolin.android.merchant.jobs.list.JobListViewModel
import com.jalnolin.android.merchant.jobs.list.StickyHeadersLinearLayoutManager
import com.jalnolin.android.merchant.jobs.manifest.adapter.ManifestAdapter
import com.jalnolin.android.merchant.jobs.manifest.roverissues.RoverIssuesDialogFragment
import com.jalnolin.android.merchant.printer.PrinterJobCheckService
import com.jalnolin.android.merchant.printers.PrintResult
import com.jalnolin.android.merchant.printers.PrinterStatus
import com.jalnolin.android.merchant.service.model.Job
import com.jalnolin.android.merchant.service.model.OrderItem
import com.jalnolin.android.merchant.service.model.jobs.ResolutionType
import com.jalnolin.android.merchant.service.util.Result
import com.jalnolin.android.merchant.util.AlertDialogUseCase
import com.jalnolin.android.merchant.util.DateTimeUtils
import com.jalnolin.android.merchant.util.DrawableBuilder
import com.jalnolin.android.merchant.util.ErrorType
import com.jalnolin.android.merchant.util.EventObserver
import com.jalnolin.android.merchant.util.ViewAnimations
import com.jalnolin.android.merchant.util.extensions.applyButtonStyle
import com.jalnolin.android.merchant.util.extensions.getVisibleViewYOffsetFromRootParent
import com.jalnolin.android.merchant.util.extensions.hide
import com.jalnolin.android.merchant.util.extensions.isPlaceTypeAlcohol
import com.jalnolin.android.merchant.util.extensions.performTaskOnce
import com.jalnolin.android.merchant.util.extensions.popBackStackSafely
import com.jalnolin.android.merchant.util.extensions.setCustomerImage
import com.jalnolin.android.merchant.util.extensions.show
import com.jalnolin.android.merchant.util.extensions.showAboveAnchor
import com.jalnolin.android.merchant.util.extensions.showOrHide
import com.jalnolin.android.merchant.view.ButtonStyle
import com.jalnolin.android.merchant.widgets.PinCodeView
import com.jalnolin.android.merchant.widgets.ProgressIndicatorButton
import de.hdodenhof.circleimageview.CircleImageView
import java.util.concurrent.TimeUnit
import javax.inject.Inject

/**
 * Implements CountdownListener through onRemainingTimeChanged, which turns a remaining-time value
 * into the label of the confirmed countdown button.
 */
class JobManifestFragment : ManifestAnimatedFragment(),
    ManifestCountdownTimer.CountdownListener {

    /**
     * Filled in onCreate by the application component; used to track the rover-issue dialog being
     * shown and each ready-time adjustment.
     */
    @Inject
    lateinit var analyticsLogWrapper: AnalyticsTracker

    @Inject
    lateinit var jobManager: JobStore

    /**
     * Taken in onAttach from the host's NavigationProvider and cast to JobListViewModel, so every
     * observer and action in this class goes through the view model the host hands out; a host
     * returning another type fails the cast there.
     */
    internal lateinit var viewModel: JobListViewModel
    private lateinit var activityInterface: NavigationProvider
    /**
     * A single rover-issue dialog is built with the fragment and reused: the courier button sets
     * its roverId before each show, and observeJobDetails keeps its issue types current.
     */
    private val manifestStore: RoverIssuesDialogFragment = RoverIssuesDialogFragment.newInstance()

    /**
     * Views inflated from their ViewStubs on first use; they stay null until then, which is why
     * every hide and show on them goes through a safe call.
     */
    private var callCustomerView: View? = null
    private var orderUpdatedView: View? = null

    /**
     * The merchant's answer to the buyer-change prompt, set by the confirm-dialog observer, read
     * by the adapter's change-type callback and passed to the view model in onPause; it starts as
     * NONE.
     */
    private var buyerChangeState: BuyerChangeState =
        BuyerChangeState.NONE

    /**
     * Which overlay covers the manifest: NONE means the manifest layout, CALL_CUSTOMER the call
     * view and UPDATE_NEW_ORDER_CONFIRM the updated-order view. The close button, onResume and
     * jobObserver all branch on it.
     */
    private var manifestMode = IssueActionType.NONE
    /**
     * True when the place passes isPlaceTypeAlcohol, set once in onCreate; it keeps the prep-time
     * adjust controls hidden in both the manifest and the updated-order view.
     */
    private var readOnly: Boolean = false
    /**
     * The last dialog opened by the report, call-buyer or call-unavailable helpers; each helper
     * dismisses it before showing its own, so dialogs from those three never stack.
     */
    private var activeDialog: AlertDialogFragment2? = null
    /**
     * Countdown that locks the call view's continue button; it is held here so releaseCountdown
     * can cancel it when leaving the call view or pausing.
     */
    private var callCountdown: CountdownTimer? = null

    /**
     * Set only by manifestDataObserver and prepTimeObserver. taskObserver checks isInitialized,
     * but updateAdjustTimeUi, changePrepTime and the confirmed countdown button read it directly,
     * so they must not run before one of those two observers has delivered.
     */
    private lateinit var prepTimeDetails: PrepTimeDetails
    /**
     * The chosen prep time in minutes. It starts at 0, is seeded from the loaded details in
     * prepTimeObserver and afterwards moves only to values of the prep-time list through
     * changePrepTime.
     */
    private var prepTimeMinutes: Int = 0

    /**
     * The observers are lazy vals, so one instance exists per fragment; removeObservers must pass
     * the very object that was registered, and a new lambda each time would never be removed. This
     * one serves both CANCELLED and ON_HOLD, and an on-hold test job also gets the
     * complete-training button.
     */
    private val cancelledObserver: EventObserver<JobManifest> by lazy {
        EventObserver<JobManifest> { result ->
            jobManifest = result
            bindJobDetails()

            if (result.job.isTestJob && result.jobState.jobCategory == JobCategory.ON_HOLD) {
                setupCompleteTraining(result.job)
            }
        }
    }

    /**
     * Registered for MISSING_ITEM; it only stores and rebinds the manifest, and sets up no
     * buttons.
     */
    private val missingItemObserver: EventObserver<JobManifest> by lazy {
        EventObserver<JobManifest> { result ->
            jobManifest = result
            bindJobDetails()
        }
    }

    /**
     * Swaps the manifest for the call view and starts the continue countdown, so the merchant must
     * wait before going on to the call popup; resetToManifest undoes each of these steps.
     */
    private fun showCallCustomerView() {

        manifestMode = IssueActionType.CALL_CUSTOMER

        requireView().findViewById<ConstraintLayout>(ViewIds.jobManifestLayout).hide()

        setCloseIcon(true)

        // Inflating a ViewStub removes it from the hierarchy, so after the first time this lookup
        // yields null and the stored view is reused; inflating the same stub twice would throw.
        if (requireView().findViewById<ViewStub>(ViewIds.callCustomerStub)?.parent != null) {
            callCustomerView = requireView().findViewById<ViewStub>(ViewIds.callCustomerStub).inflate()
        }
        callCustomerView?.show()

        // Name, image, extension pin and masked phone are filled only when a job is loaded;
        // without one the view keeps whatever it showed before.
        jobManifest?.job?.let { job ->
            view?.findViewById<CircleImageView>(ViewIds.callBuyerCustomerImageView)
                ?.let { imageView ->
                    loadCustomerImage(imageView, job)
                }

            val customerName = job.customerName
            view?.findViewById<TextView>(ViewIds.callBuyerTextView)
                ?.text = getString(R.string.call_customer_title, customerName)
            view?.findViewById<TextView>(ViewIds.continueLabelTextView)
                ?.text = getString(R.string.call_customer_continue_label, customerName)

            // The pin and phone fields keep their previous content when the view model has no
            // extension or no mask.
            viewModel.getBuyerExtension()?.apply {
                view?.findViewById<PinCodeView>(ViewIds.pinNumberView)
                    ?.showPinCode(this)
            }

            if (viewModel.getBuyerPhoneMask() != null) {
                view?.findViewById<TextView>(ViewIds.phoneNumberTextView)
                    ?.text = viewModel.getBuyerPhoneMask()
            }

        }

        // The label is shown again at wrap-content height on each entry because
        // finishCountdownLabel runs collapseView on it when a countdown ends.
        view?.findViewById<TextView>(ViewIds.continueLabelTextView)?.let { textView ->
            textView.show()
            textView.layoutParams?.apply {
                height = ViewGroup.LayoutParams.WRAP_CONTENT
            }
        }

        // Continue leaves the call view first, which also clears the pin and cancels the
        // countdown, then opens the popup in buyer-call mode.
        view?.findViewById<ProgressIndicatorButton>(ViewIds.continueButton)
            ?.setOnClickListener {
                resetToManifest()
                showCallPopup(IssueModeType.MERCHANT_BUYER_CALL)
            }

        // The link stays hidden until finishCountdownLabel shows it, and only when the state's
        // letJalnolinNotifyCustomer flag is set; it opens the regular popup with openDialog true.
        view?.findViewById<TextView>(ViewIds.bottomLinkTextView)?.let { textView ->
            textView.hide()
            textView.setOnClickListener {
                resetToManifest()
                showCallPopup(IssueModeType.REGULAR, true)
            }
        }

        startCountdown()
    }

    /**
     * isBackJostle true puts the back arrow on the close button while an overlay is up; false
     * restores the close icon. Without a context nothing changes.
     */
    private fun setCloseIcon(isBackJostle: Boolean) {

        val ctx = context ?: return

        val drawable =
            if (isBackJostle) {
                ctx.getDrawable(R.drawable.ic_back)
            } else {
                ctx.getDrawable(R.drawable.ic_close)
            }

        requireView().findViewById<FloatingActionButton>(ViewIds.closeManifestFab)
            .setImageDrawable(drawable)
    }

    /**
     * Reports the smallest image URL through onQueryUpdated, then draws the avatar with the
     * customer's name and the resolved color; returns early when detached.
     */
    fun loadCustomerImage(customerImageView: CircleImageView, job: Job) {

        val ctx = context ?: return
        onQueryUpdated(job.getSmallestCustomerImageUrl())
        customerImageView.setCustomerImage(
            context = ctx,
            firstName = job.customerName,
            customerAvatar = job.getSmallestCustomerImageUrl(),
            color = resolveCustomerImageColor()
        )
    }

    /**
     * Handles CONFIRMED data: stores the manifest and prep details, then either moves the job to
     * ON_HOLD when it has halting issues or shows the confirmed buttons, whose overflow icon
     * depends on whether a printer exists.
     */
    private val manifestDataObserver: EventObserver<ConfirmManifestData> by lazy {

        EventObserver<ConfirmManifestData> { result ->
            if (isReadyForUpdates()) {
                jobManifest = result.jobData
                prepTimeDetails = result.prepTimeDetails
                bindJobDetails()

                if (result.jobData.job.hasHaltingIssues()) {
                    applyManifestState(JobManifestType.ON_HOLD)
                } else {
                    setConfirmedButtons(result.hasPrinter)
                }
            }
        }
    }

    /**
     * Looks in the set of cleared tasks for a CONFIRM task on this job. A match only relabels
     * jobManifestType as CONFIRMED, without swapping observers, and when autoCloseOrders is on it
     * posts the exit request with that type; sets without a match are logged and ignored.
     */
    private val taskSetObserver: EventObserver<Set<JobTaskManager.JobTask>> by lazy {

        EventObserver<Set<JobTaskManager.JobTask>> { result ->
            if (isReadyForUpdates()) {
                val jobTask =
                    result.firstOrNull { jobTask ->
                        jobTask.type == JobTaskManager.TaskType.CONFIRM && jobTask.jobUuid == jobManifest?.job?.uuid
                    }

                if (jobTask != null) {
                    jobManifestType = JobManifestType.CONFIRMED
                    if (VariantStore.autoCloseOrders()) {
                        showManifestDialog()
                    }
                } else {
                    Log.d(
                        TAG,
                        "complete signal could not find current job; ignore it"
                    )
                }
            }
        }
    }

    /**
     * Handles NEW data. prepTimeMinutes is seeded here before binding, so the adjust controls open
     * on the loaded value; halting issues send the job to ON_HOLD instead of showing those
     * controls.
     */
    private val prepTimeObserver: EventObserver<NewOrderManifestData> by lazy {

        EventObserver<NewOrderManifestData> { result ->
            jobManifest = result.jobData
            prepTimeDetails = result.prepTimeDetails
            prepTimeMinutes = prepTimeDetails.getPrepTimeMinutes()
            bindJobDetails()
            if (result.jobData.job.hasHaltingIssues()) {
                applyManifestState(JobManifestType.ON_HOLD)
            } else {
                setupAdjustTimeButtons()
            }
        }
    }

    /**
     * Runs a confirm task with the merchant's prep time. With details loaded it sends the
     * selection and the details; otherwise prepTimeMinutes can only still be 0, since it is set
     * only after the details, so runJobTask receives 0.
     */
    private val taskObserver: EventObserver<JobTaskManager.JobTask> by lazy {

        EventObserver<JobTaskManager.JobTask> { result ->
            if (isReadyForUpdates()) {
                if (this::prepTimeDetails.isInitialized) {
                    viewModel.updatePrepTime(prepTimeMinutes, prepTimeDetails, result)
                } else {
                    viewModel.runJobTask(prepTimeMinutes, result)
                }
            }
        }
    }

    /**
     * Handles the confirm result. Loading stops on the order button, and on the updated-order
     * button too when that overlay is up, which is then closed. Success reports the job to hasJob
     * and moves to CONFIRMED, which swaps in the confirmed observers and loads that manifest;
     * failure refreshes the job list and shows the network error.
     */
    private val jobObserver: EventObserver<Result<Job>> by lazy {

        EventObserver<Result<Job>> { result ->
            if (isReadyForUpdates()) {
                view?.findViewById<ProgressIndicatorButton>(ViewIds.orderActionButton)
                    ?.setLoading(false)

                if (manifestMode == IssueActionType.UPDATE_NEW_ORDER_CONFIRM) {
                    view?.findViewById<ProgressIndicatorButton>(ViewIds.updateOrderConfirmOrderButton)
                        ?.setLoading(false)
                    showManifestLayout()
                }

                if (result.isSuccess) {
                    result.data?.run {
                        viewModel.hasJob(uuid)
                        // update view state
                        applyManifestState(JobManifestType.CONFIRMED)
                    }

                } else {
                    viewModel.refreshJobs()
                    showNetworkErrorDialog()
                }
            }
        }
    }

    /**
     * Handles READY data by rebinding and setting up the pickup button.
     */
    private val readyObserver: EventObserver<ReadyManifestData> by lazy {

        EventObserver<ReadyManifestData> { result ->
            jobManifest = result.jobData
            bindJobDetails()
            setupPickupButton()
        }
    }

    /**
     * Handles the pickup result: success posts the exit request through showManifestDialog,
     * failure shows the network error and keeps the manifest open.
     */
    private val readyJobObserver: EventObserver<Result<Job>> by lazy {

        EventObserver<Result<Job>> { result ->
            view?.findViewById<ProgressIndicatorButton>(ViewIds.orderActionButton)
                ?.setLoading(false)

            if (result.isSuccess) {
                showManifestDialog()
            } else {
                showNetworkErrorDialog()
            }
        }
    }

    /**
     * Handles the mark-ready result. The type becomes READY before showManifestDialog so the exit
     * request carries the new state.
     */
    private val confirmedJobObserver: EventObserver<Result<Job>> by lazy {

        EventObserver<Result<Job>> { result ->
            view?.findViewById<ProgressIndicatorButton>(ViewIds.confirmedCountdownButton)
                ?.setLoading(false)

            if (result.isSuccess) {
                jobManifestType = JobManifestType.READY
                showManifestDialog()
            } else {
                showNetworkErrorDialog()
            }
        }
    }

    override fun getLayoutResId(): Int {
        return R.layout.fragment_job_manifest
    }

    /**
     * Reached only through postClickListeners, so the raise-issue and main adjust-time buttons
     * have no listeners until that posted call runs. Each adjust press moves the selection one
     * step and redraws the main controls.
     */
    private fun setupClickListeners() {

        view?.findViewById<ProgressIndicatorButton>(ViewIds.raiseIssueButton)
            ?.setOnClickListener {
                it.performTaskOnce { startReportIssueFlow() }
            }

        view?.findViewById<ImageView>(ViewIds.adjustTimeNegativeButton)
            ?.setOnClickListener {
                changePrepTime(false)
                updateAdjustTimeUi()
            }

        view?.findViewById<ImageView>(ViewIds.adjustTimePositiveButton)
            ?.setOnClickListener {
                changePrepTime(true)
                updateAdjustTimeUi()
            }
    }

    internal fun startReportIssueFlow() = showReportIssueDialog()

    /**
     * The close button's action depends on manifestMode: the call view goes back through
     * resetToManifest, the updated-order view through showManifestLayout, the plain manifest posts
     * its exit through showManifestDialog, and other modes ignore the press.
     */
    private fun setupCloseFab() {

        view?.findViewById<FloatingActionButton>(ViewIds.closeManifestFab)
            ?.setOnClickListener {

                when (manifestMode) {
                    IssueActionType.CALL_CUSTOMER -> {
                        resetToManifest()
                    }

                    IssueActionType.UPDATE_NEW_ORDER_CONFIRM -> {
                        showManifestLayout()
                    }

                    IssueActionType.NONE -> {
                        showManifestDialog()
                    }

                    else -> {
                    }
                }
            }

    }

    /**
     * Full return from the call view: besides showing the manifest it clears the pin, restores the
     * close icon and cancels the call countdown.
     */
    private fun resetToManifest() {

        manifestMode = IssueActionType.NONE

        requireView().findViewById<ConstraintLayout>(ViewIds.jobManifestLayout).show()
        callCustomerView?.hide()
        orderUpdatedView?.hide()
        requireView().findViewById<PinCodeView>(ViewIds.pinNumberView).clear()
        setCloseIcon(false)
        releaseCountdown()
    }

    /**
     * Only the visibility part of resetToManifest; the close icon and the call countdown are left
     * as they are.
     */
    private fun showManifestLayout() {

        manifestMode = IssueActionType.NONE

        callCustomerView?.hide()
        orderUpdatedView?.hide()
        requireView().findViewById<ConstraintLayout>(ViewIds.jobManifestLayout).show()
    }

    /**
     * Every state change runs through here, so each state's setup shows only its own controls.
     */
    private fun hideActionButtons() {
        requireView().findViewById<ProgressIndicatorButton>(ViewIds.raiseIssueButton).hide()
        requireView().findViewById<ProgressIndicatorButton>(ViewIds.orderActionButton).hide()
        requireView().findViewById<Group>(ViewIds.adjustTimeButtonGroup).hide()
        requireView().findViewById<Group>(ViewIds.confirmedOrderButtonGroup).hide()

        // countdownTimer lives in the companion object, so one ready-time timer serves every
        // instance of this fragment, and cancelling it here stops it for all of them.
        countdownTimer.cancelTimer()
    }

    /**
     * Builds the sticky-header list and its adapter, and does nothing without a context.
     */
    private fun setupRecycler() {

        context?.run {

            // The adapter's callbacks read fragment state when they are called, not when built.
            // getCancelledCreatedTime looks in active notifications first, then pending ones, for
            // this job's id and gives 0 when neither holds it; the courier callback reuses
            // manifestStore for the tapped job.
            stickyHeaderLayoutManager = StickyHeadersLinearLayoutManager(this)

            // build adapter
            manifestJobItemsAdapter = ManifestAdapter(

                isItemCommonlyMissing = { item -> isOrderItemEligible(item) },

                getCancelledCreatedTime = {
                    (viewModel.notificationRepository.getActiveNotifications().find { it.jobUuid == manifestId }
                        ?: viewModel.notificationRepository.getPendingNotifications().find { it.jobUuid == manifestId })?.createdTime
                        ?: 0L
                },

                getCurrentJobState = {
                    jobManifest?.jobState
                },

                onContactCourierButtonClicked = { jobUuid ->
                    manifestStore.roverId = jobUuid
                    manifestStore.show(parentFragmentManager, RoverIssuesDialogFragment.tag)
                    analyticsLogWrapper.trackRoverIssueDialogShown()
                },

                getJobChangeType = {
                    manifestId?.let { jobUuid ->
                        when (buyerChangeState) {
                            // The merchant's own answer wins. Otherwise a PRICE_UPDATE or
                            // PRICE_UPDATE_SMALL issue gives PRICING_UPDATE and any other category
                            // NONE; with no job state or no category the inner let gives null and
                            // the outer elvis falls back to buyerChangeState, as it does with no
                            // job id. Example: state NONE and category PRICE_UPDATE_SMALL gives
                            // PRICING_UPDATE.
                            BuyerChangeState.MERCHANT_BUYER_DID_NOT_CHANGE,
                            BuyerChangeState.MERCHANT_BUYER_DID_CHANGE -> buyerChangeState

                            else -> viewModel.getJobState(jobUuid)?.issueCategory?.let { issueCategory ->
                                if (issueCategory == JobIssueCategory.PRICE_UPDATE ||
                                    issueCategory == JobIssueCategory.PRICE_UPDATE_SMALL
                                ) {
                                    BuyerChangeState.PRICING_UPDATE
                                } else {
                                    BuyerChangeState.NONE
                                }
                            }
                        }
                    } ?: buyerChangeState
                },

                onHeaderPositionsUpdated = { headerPositions ->
                    stickyHeaderLayoutManager.notifyHeaderPositionsUpdated(headerPositions)
                },

                onAdapterInvalidated = { hasItems ->
                    if (hasItems.not()) {
                        // Headers are collapsed only when the adapter reports no items; a
                        // non-empty list leaves them as they are.
                        stickyHeaderLayoutManager.collapseHeaders()
                    }
                },

                onErrorHeaderClicked = {
                    HelpSupportDialogFragment.newInstance(
                        HelpCenterSource.ORDER_ISSUE_ADJUSTMENT
                    ).show(
                        parentFragmentManager,
                        HelpSupportDialogFragment.getTag()
                    )
                }

            )

            // The adapter is given the state read from the arguments before the layout manager and
            // the list take it.
            manifestJobItemsAdapter.setManifestType(jobManifestType)
            stickyHeaderLayoutManager.attachAdapter(manifestJobItemsAdapter)

            requireView().findViewById<RecyclerView>(ViewIds.manifestRecyclerView).apply {

                setHasFixedSize(true)
                layoutManager = stickyHeaderLayoutManager
                adapter = manifestJobItemsAdapter
            }
        }
    }

    /**
     * Without a job id the fragment leaves at once; otherwise all action buttons start hidden
     * until a state observer shows the right ones.
     */
    private fun initJobState() {

        if (manifestId == null) {
            showManifestDialog()
        } else {
            hideActionButtons()
        }
    }

    private fun observeManifest() {
        // The id check runs first, so the !! only sees a non-null id. observeForState gives null
        // only when the view model's load call does; COMPLETED yields Unit and UNKNOWN the
        // non-null result of bindManifestViews, so those two never leave here.
        if (manifestId == null || observeForState(manifestId!!) == null) {
            showManifestDialog()
        }

        // regardless of state observe general job data
        observeJobDetails()

        // These observers are registered for every state and are not among those removeObservers
        // takes away.
        observeMinuteSelection()
        observeActions()
        observeTaskEvents()
    }

    private fun observeConfirmed() {
        // All registrations use viewLifecycleOwner, so LiveData drops them when the view is
        // destroyed even if removeObservers never runs.
        viewModel.getManifestDataLiveData().observe(viewLifecycleOwner, manifestDataObserver)
        viewModel.getMarkReadyResult().observe(viewLifecycleOwner, confirmedJobObserver)
    }

    private fun observeCancelled() {
        viewModel.getJobManifestLiveData().observe(viewLifecycleOwner, cancelledObserver)
    }

    private fun observeMissingItems() {
        viewModel.getRemoteManifestLiveData().observe(viewLifecycleOwner, missingItemObserver)
    }

    private fun observeJobDetails() {
        viewModel.getIssueStateLiveData().observe(viewLifecycleOwner, Observer { data ->
            if (data.isSuccess) {
                data.data?.run {
                    manifestStore.setIssueTypesResponse(regularIssueTypes)
                }
            }
        })
    }

    private fun observeTaskEvents() {

        viewModel.getPrintTasks().observe(viewLifecycleOwner, EventObserver<JobTaskManager.JobTask> { task ->
            if (isReadyForUpdates()) {
                // Print tasks go to handleJobTask while an activity is attached and fall back to
                // hasJob otherwise; print results are handled only with an activity.
                activity?.let { viewModel.handleJobTask(it, task) } ?: viewModel.hasJob(task.jobUuid)
            }
        })

        viewModel.getPrintResult().observe(viewLifecycleOwner, EventObserver<Result<PrintResult>> { result ->
            if (isReadyForUpdates()) {
                activity?.let {
                    handlePrintResult(it, result)
                }
            }
        })
    }

    private fun observeMinuteSelection() {

        // Forwards each job count to the orders badge.
        viewModel.getJobCountLiveData().observe(viewLifecycleOwner, EventObserver<Int> { count ->
            viewModel.showOrdersBadge(count)
        })
    }

    private fun observeJobListData() {
        viewModel.getJobDataLiveData().observe(viewLifecycleOwner, prepTimeObserver)
        viewModel.getConfirmTasks().observe(viewLifecycleOwner, taskObserver)
        viewModel.getConfirmResult().observe(viewLifecycleOwner, jobObserver)
        viewModel.getTasksCleared().observe(viewLifecycleOwner, taskSetObserver)
    }

    private fun observeReady() {
        viewModel.getReadyManifestLiveData().observe(viewLifecycleOwner, readyObserver)
        viewModel.getPickupCompleteResult().observe(viewLifecycleOwner, readyJobObserver)
    }

    private fun observeActions() {

        viewModel.getErrorLiveData().observe(viewLifecycleOwner, EventObserver<AlertDialogUseCase> {

            // Only the two buyer-call error cases open a dialog; any other use case is ignored
            // here.
            when (it) {

                AlertDialogUseCase.BUYER_CALL_UNAVAILABLE -> {
                    showCallUnavailableDialog()
                }

                AlertDialogUseCase.CALL_BUYER_ERROR -> {
                    showCallBuyerDialog(it)
                }

                else -> {
                }
            }
        })

        viewModel.getConfirmDialogLiveData().observe(viewLifecycleOwner, EventObserver<Boolean> {

            // true means the buyer changed the order. A change pushes the refreshed job into the
            // adapter, and a change on a NEW job also opens the updated-order view so the merchant
            // confirms again; a no-change answer is only recorded.
            buyerChangeState =
                if (it) BuyerChangeState.MERCHANT_BUYER_DID_CHANGE else BuyerChangeState.MERCHANT_BUYER_DID_NOT_CHANGE

            manifestId?.let { jobUuid ->

                // adapter needs updated notifications when merchant updates customer details
                if (it) {
                    viewModel.getJob(jobUuid)?.run {
                        manifestJobItemsAdapter.setJob(this)
                    }
                }

                if (viewModel.getJobState(jobUuid)?.jobCategory == JobCategory.NEW && it) {
                    showUpdateConfirm()
                }
            }
        })

        viewModel.getDismissManifestLiveData().observe(viewLifecycleOwner, EventObserver<DismissManifestData> { dismissManifestData ->

            if (dismissManifestData.shouldShowErrorDialog) {
                showNetworkErrorDialog()
            } else {
                showManifestDialog(dismissManifestData)
            }
        })

        viewModel.getJobStatusLiveData().observe(viewLifecycleOwner, EventObserver<JobManifestType> {

            // The view model can move the job to another state at any time through this event.
            applyManifestState(it)
        })

        viewModel.getAnimationDataLiveData().observe(viewLifecycleOwner, ManifestObserver(this))

        viewModel.getBuyerCallLiveData().observe(viewLifecycleOwner, EventObserver<Boolean> { show ->

            if (show) {
                showCallCustomerView()
            } else {
                resetToManifest()
                showCallPopup(IssueModeType.MERCHANT_BUYER_CALL)
            }
        })
    }

    internal fun isNotTestJob(): Boolean {
        // False when no manifest is loaded, so prep-time analytics are sent only for a loaded,
        // non-test job.
        return jobManifest?.job?.let { !it.isTestJob } ?: false
    }

    private fun bindJobDetails(): Any? {

        // Returns null without a manifest; otherwise runs canDeliverJob on the job before binding
        // the header and the adapter.
        return jobManifest?.let {
            viewModel.canDeliverJob(it.job)
            bindManifestViews()
        }
    }

    private fun bindManifestViews(): Any {

        // Binds the adapter's job, the customer name and the image; with no manifest it only logs
        // a warning and returns that call's result.
        return jobManifest?.run {

            manifestJobItemsAdapter.setJob(job)

            requireView().findViewById<TextView>(ViewIds.manifestCustomerName).text =
                job.customerName
            loadCustomerImage(
                requireView().findViewById<CircleImageView>(ViewIds.manifestCustomerImage),
                job
            )

        } ?: Log.w(TAG, "Job was not loaded properly")
    }

    /**
     * Ends issue mode with the merchant's current answer and stops both countdowns, so neither
     * keeps ticking against a paused view; onResume starts them again.
     */
    override fun onPause() {
        super.onPause()
        manifestId?.let {
            viewModel.onJobChanged(it, buyerChangeState)
        }
        countdownTimer.cancelTimer()
        releaseCountdown()
    }

    /**
     * A call countdown that onPause stopped before it ended starts again, and the ready countdown
     * of a confirmed order goes on from the time left now.
     */
    override fun onResume() {
        super.onResume()
        // The continue button is non-clickable only between the start of a countdown and
        // finishCountdownLabel, so this restarts a call countdown cut off by onPause and leaves a
        // finished one alone.
        if (manifestMode == IssueActionType.CALL_CUSTOMER &&
            view?.findViewById<ProgressIndicatorButton>(ViewIds.continueButton)?.isClickable == false) {
            startCountdown()
        }
        if (view?.findViewById<Group>(ViewIds.confirmedOrderButtonGroup)?.visibility == View.VISIBLE) {
            jobManifest?.job?.order?.readyDate?.let { readyDate ->
                val remaining = readyDate.time - System.currentTimeMillis()
                // A ready date already passed sends -1 to the adapter instead of starting the
                // timer, the same rule setConfirmedButtons uses; the timer ticks once a second.
                if (remaining <= 0) {
                    manifestJobItemsAdapter.onRemainingTimeChanged(-1L)
                } else {
                    countdownTimer.startTimer(remaining, TimeUnit.SECONDS.toMillis(1), manifestJobItemsAdapter)
                }
            }
        }
    }

    /**
     * Posting defers the listener setup to the view's message queue; with no view it returns null
     * and no listener is set.
     */
    internal fun postClickListeners() = view?.post { setupClickListeners() }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // Rethrows with a message naming the context and this fragment, so a host without
        // NavigationProvider fails at attach time.
        activityInterface = try {
            context as NavigationProvider
        } catch (e: ClassCastException) {
            throw ClassCastException(
                context.toString() + " must implement " + NavigationProvider::class.java.simpleName + " on " + this
            )
        }
        viewModel = activityInterface.getNavigation() as JobListViewModel
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        (activity?.application as MerchantApplication).appComponent.injectJobManifestFragment(this)

        // Reads the data newInstance stored under the same key; the state, the job id and the
        // read-only flag all come from it.
        arguments?.getParcelable<JobManifestFragmentData?>(
            "manifest_fragment_data"
        )?.let {
            jobManifestType = it.manifestType
            manifestId = it.jobUuid
            readOnly = it.place.isPlaceTypeAlcohol()
        }

        // Without arguments or an id the state is UNKNOWN and the fragment leaves before any view
        // is built.
        if (manifestId == null) {
            jobManifestType = JobManifestType.UNKNOWN
            showManifestDialog()
        }
    }

    /**
     * Does nothing when no countdown runs; clearing the field lets a later call view start a fresh
     * one.
     */
    private fun releaseCountdown() {
        callCountdown?.cancel()
        callCountdown = null
    }

    /**
     * Despite its name this leaves the manifest rather than opening a dialog. With a job id it
     * cancels all notifications and posts an animation request with the current state, the exit
     * animation from actionData and the manifest fragment type; with no id it cancels
     * notifications and pops the back stack.
     */
    internal fun showManifestDialog(actionData: DismissManifestData = DismissManifestData()) {

        // if job manifest has not been passed we probably came from view pager
        manifestId?.let {

            refreshJob(false)

            viewModel.postAnimationData(
                FragmentRequestAnimationData(
                    jobUuid = it,
                    jobManifestType = jobManifestType,
                    fragmentAnimationType = actionData.fragmentExitAnimationType,
                    jobFragmentType = ManifestFragmentType.FRAGMENT_TYPE_MANIFEST
                )
            )
        } ?: run {
            refreshJob(false)
            popBackStackSafely()
        }
    }

    /**
     * The order action button is green for a NEW job and light for every other category, including
     * when no manifest is loaded.
     */
    private fun setButtonsVisibility(showRaiseButton: Boolean, showOrderButton: Boolean) {

        view?.findViewById<ProgressIndicatorButton>(ViewIds.raiseIssueButton)
            ?.showOrHide(showRaiseButton)

        view?.findViewById<ProgressIndicatorButton>(ViewIds.orderActionButton)
            ?.showOrHide(showOrderButton)

        val jobCategory = jobManifest?.jobState?.jobCategory

        if (jobCategory == JobCategory.NEW) {
            view?.findViewById<ProgressIndicatorButton>(ViewIds.orderActionButton)
                ?.let { it.applyButtonStyle(ButtonStyle.PRIMARY_GREEN) }
        } else {
            view?.findViewById<ProgressIndicatorButton>(ViewIds.orderActionButton)
                ?.let { it.applyButtonStyle(ButtonStyle.PRIMARY_LIGHT) }
        }
    }

    /**
     * Transparent oval whose ripple uses rippleColor, used behind the round adjust buttons.
     */
    private fun createAdjustTimeBackground(context: Context): Drawable {
        return DrawableBuilder.createOval(context).apply {

            setMask()

            setDefaultColor(Color.TRANSPARENT)
            setTintColor(rippleColor)
        }
            .build()
    }

    /**
     * NEW-state setup: both action buttons show, and only when not read-only do the adjust
     * controls get their backgrounds, become visible and get drawn for the current prep time.
     */
    private fun setupAdjustTimeButtons() {

        setButtonsVisibility(true, true)

        context?.let {

            if (readOnly.not()) {
                requireView().findViewById<ImageView>(ViewIds.adjustTimeNegativeButton)
                    .background = createAdjustTimeBackground(it)

                requireView().findViewById<ImageView>(ViewIds.adjustTimePositiveButton)
                    .background = createAdjustTimeBackground(it)

                requireView().findViewById<TextView>(ViewIds.adjustTimeSection)
                    .background = createSectionBackground(it)
            }
        }

        if (readOnly.not()) {
            requireView().findViewById<Group>(ViewIds.adjustTimeButtonGroup).show()
            updateAdjustTimeUi()
        }

        // jobObserver and readyJobObserver are what end this button's loading state.
        view?.findViewById<ProgressIndicatorButton>(ViewIds.orderActionButton)
            ?.setOnClickListener {

                jobManifest?.job?.let { job ->
                    view?.findViewById<ProgressIndicatorButton>(ViewIds.orderActionButton)
                        ?.setLoading(true)

                    // ready now
                    viewModel.setJobsCompleted(listOf(job.uuid), true)
                }
            }
    }

    /**
     * Rounded, white, outlined background for the minutes label between the adjust buttons.
     */
    private fun createSectionBackground(context: Context): Drawable {

        return DrawableBuilder.create(context).apply {
            setCornerRadius(cornerRadius)
            setDefaultColor(whiteButtonColor)
            setStrokeWidth(dividerColor)
        }
            .build()
    }

    /**
     * updateOrder picks the updated-order view's controls instead of the main ones; both sets
     * follow the same rules.
     */
    private fun updateAdjustTimeUi(updateOrder: Boolean = false) {
        val finalAdjustTimeSection = if (updateOrder) {
            requireView().findViewById<TextView>(ViewIds.updateOrderAdjustTimeSection)
        } else {
            requireView().findViewById<TextView>(ViewIds.adjustTimeSection)
        }
        val adjustTimeNegativeView = if (updateOrder) {
            requireView().findViewById<ImageView>(ViewIds.updateOrderAdjustTimeNegativeBtn)
        } else {
            requireView().findViewById<ImageView>(ViewIds.adjustTimeNegativeButton)
        }
        val adjustTimePositiveView = if (updateOrder) {
            requireView().findViewById<ImageView>(ViewIds.updateOrderAdjustTimePositiveBtn)
        } else {
            requireView().findViewById<ImageView>(ViewIds.adjustTimePositiveButton)
        }

        // The label first shows the formatted minutes and may be replaced below.
        finalAdjustTimeSection.text = getString(
            R.string.jlm_ready_in_mins,
            DateTimeUtils.formatMinutes(TimeUnit.MINUTES.toMillis(prepTimeMinutes.toLong()))
        )

        // The list must be non-empty, since first and last throw otherwise. At the first value
        // minus is disabled and the label shows the ready-now string, at the last plus is
        // disabled, anywhere else or off the list both are enabled; with a single value the first
        // branch wins. Example: with 0, 10, 20, a selection of 20 disables plus and 0 shows ready
        // now.
        val prepTimeList = prepTimeDetails.getPrepTimeList()

        when (prepTimeMinutes) {

            prepTimeList.first() -> {
                adjustTimeNegativeView.isEnabled = false
                DrawableCompat.setTint(adjustTimeNegativeView.drawable, secondaryTextColor)

                adjustTimePositiveView.isEnabled = true
                DrawableCompat.setTint(adjustTimePositiveView.drawable, defaultTextColor)

                finalAdjustTimeSection.text = getString(R.string.literal_ready_now)
            }

            prepTimeList.last() -> {

                adjustTimeNegativeView.isEnabled = true
                DrawableCompat.setTint(adjustTimeNegativeView.drawable, defaultTextColor)

                adjustTimePositiveView.isEnabled = false
                DrawableCompat.setTint(adjustTimePositiveView.drawable, secondaryTextColor)
            }

            else -> {
                adjustTimeNegativeView.isEnabled = true
                DrawableCompat.setTint(adjustTimeNegativeView.drawable, defaultTextColor)

                adjustTimePositiveView.isEnabled = true
                DrawableCompat.setTint(adjustTimePositiveView.drawable, defaultTextColor)
            }
        }
    }

    private fun changePrepTime(increase: Boolean) {

        // The list is scanned in its stored order, so a step reaches the next larger or smaller
        // value only if the list ascends. Example with 0, 10, 20, 30: from 10, increase gives 20
        // and decrease gives 0; from 30, increase finds nothing and the selection stays.
        val prepTimeList = prepTimeDetails.getPrepTimeList()

        // move to the next available prep time in the chosen direction
        if (increase) {
            for (minutes in prepTimeList) {
                if (minutes > prepTimeMinutes) {
                    prepTimeMinutes = minutes
                    break
                }
            }
        } else {
            for (minutes in prepTimeList.reversed()) {
                if (minutes < prepTimeMinutes) {
                    prepTimeMinutes = minutes
                    break
                }
            }
        }

        // The analytics event is sent for every press on a loaded non-test job, even when the
        // selection did not move.
        val action = if (increase) "Increase" else "Decrease"

        if (isNotTestJob()) {
            createPrepTimeEventBuilder()?.let {
                analyticsLogWrapper.trackReadyTimeAdjusted(
                    it
                        .setAdjustReadyTimeType(action)
                        .build()
                )
            }
        }
    }

    /**
     * Null when no manifest is loaded.
     */
    internal fun createPrepTimeEventBuilder(): JobManifestReport.ManifestBuilder? {
        return jobManifest?.let { JobManifestReport.ManifestBuilder(it.job) }
    }

    /**
     * READY-state setup; it needs both a context and a loaded manifest, otherwise no button
     * changes.
     */
    private fun setupPickupButton() {

        context?.let {

            jobManifest?.let { job ->

                val manifestConfirmation = jobManifestType.letJalnolinNotifyCustomer

                // The raise-issue button is hidden for test jobs unless letJalnolinNotifyCustomer
                // allows it. The order action button is shown only for pickup or test jobs.
                setButtonsVisibility(
                    job.job.isTestJob.not() || manifestConfirmation,
                    (job.job.isPickupJob || job.job.isTestJob)
                )

                // tweak buttons for test pickup
                if (job.job.isPickupJob || job.job.isTestJob) {

                    // For pickup and test jobs the order button gets the pickup background for
                    // both states, the training or picked-up text, and TestJobButtonListener with
                    // the button, manifest and context.
                    requireView().findViewById<ProgressIndicatorButton>(ViewIds.orderActionButton)
                        .apply {
                            val pickupBackground = createPickupBackground(it)
                            setBackgrounds(pickupBackground, pickupBackground)
                            setText(
                                if (job.job.isTestJob) {
                                    getString(R.string.complete_training_order)
                                } else {
                                    getString(R.string.jlm_action_picked_up)
                                }
                            )

                            setOnClickListener(
                                TestJobButtonListener(this, job, it, this@JobManifestFragment)
                            )
                        }
                }
            }
        }
    }

    /**
     * Used for an on-hold test job: the raise-issue button hides and the order button becomes the
     * complete-training action handled by JobActionClickListener.
     */
    private fun setupCompleteTraining(job: Job) {

        context?.let { ctx ->

            setButtonsVisibility(false, true)

            view?.findViewById<ProgressIndicatorButton>(ViewIds.orderActionButton)
                ?.apply {
                    val pickupBackground = createPickupBackground(ctx)
                    setBackgrounds(pickupBackground, pickupBackground)
                    setText(getString(R.string.complete_training_order))
                    setOnClickListener(
                        JobActionClickListener(ctx, this@JobManifestFragment, job)
                    )
                }
        }
    }

    /**
     * Tells the adapter whether the view model holds an item change for this item, passing false
     * as the second argument.
     */
    private fun isOrderItemEligible(
        orderItem: OrderItem
    ): Boolean {
        return viewModel.containsItemChangeFor(orderItem, false)
    }

    /**
     * Opens the updated-order view over the manifest so a NEW order the buyer changed is confirmed
     * again, with its own adjust controls and confirm button; jobObserver closes it when the
     * confirm result comes back.
     */
    private fun showUpdateConfirm() {

        context?.let {

            manifestMode = IssueActionType.UPDATE_NEW_ORDER_CONFIRM

            requireView().findViewById<ConstraintLayout>(ViewIds.jobManifestLayout).hide()

            // The same one-time stub inflation as the call view.
            if (requireView().findViewById<ViewStub>(ViewIds.orderUpdatedConfirmStub)?.parent != null) {
                orderUpdatedView =
                    requireView().findViewById<ViewStub>(ViewIds.orderUpdatedConfirmStub).inflate()
            }
            orderUpdatedView?.show()

            view?.findViewById<Group>(ViewIds.updateOrderAdjustTimeButtonGroup)
                ?.let { group ->
                    group.showOrHide(!readOnly)
                }

            // Drawing the controls reads prepTimeDetails, so it must already be set when this view
            // opens.
            if (readOnly.not()) {
                updateAdjustTimeUi(true)

                view?.findViewById<ImageView>(ViewIds.updateOrderAdjustTimeNegativeBtn)
                    ?.apply {
                        background = createAdjustTimeBackground(it)
                    }

                view?.findViewById<ImageView>(ViewIds.updateOrderAdjustTimePositiveBtn)
                    ?.apply {
                        background = createAdjustTimeBackground(it)
                    }

                view?.findViewById<TextView>(ViewIds.updateOrderAdjustTimeSection)
                    ?.apply {
                        background = createSectionBackground(it)
                    }
            }

            view?.findViewById<ImageView>(ViewIds.updateOrderAdjustTimeNegativeBtn)
                ?.setOnClickListener {

                    changePrepTime(false)
                    updateAdjustTimeUi(true)
                }

            view?.findViewById<ImageView>(ViewIds.updateOrderAdjustTimePositiveBtn)
                ?.setOnClickListener {

                    changePrepTime(true)
                    updateAdjustTimeUi(true)
                }

            view?.findViewById<ProgressIndicatorButton>(ViewIds.updateOrderConfirmOrderButton)
                ?.setOnClickListener {

                    jobManifest?.let { job ->

                        view?.findViewById<ProgressIndicatorButton>(ViewIds.updateOrderConfirmOrderButton)
                            ?.setLoading(true)
                        // Confirms with the prep time chosen here; jobObserver is what ends this
                        // loading state and, in this mode, returns to the manifest layout.
                        viewModel.setJobsCompleted(listOf(job.job.uuid), true)
                    }
                }
        }
    }

    /**
     * Order matters: the adapter must exist before any observer binds a job, and the buttons are
     * hidden before observeManifest lets a state observer show its own.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupRecycler()
        initJobState()
        observeManifest()
        setupCloseFab()
    }

    /**
     * CONFIRMED-state setup: shows the confirmed group, styles the overflow button by printer
     * presence, starts the ready countdown and wires the countdown button to mark the order ready.
     */
    private fun setConfirmedButtons(hasPrinter: Boolean) {

        requireView().findViewById<Group>(ViewIds.confirmedOrderButtonGroup).show()

        context?.let {
            val overflowView =
                requireView().findViewById<ImageView>(ViewIds.confirmedOverflowButton)
            overflowView.apply {
                background = createPopupBackground(it)

                // With a printer the overflow shows dark dots; without one it shows a red alert
                // icon, and ImageClickListener is told which case applies.
                val drawable = if (hasPrinter) {
                    setColorFilter(ContextCompat.getColor(it, R.color.button_dark_default))
                    ContextCompat.getDrawable(it, R.drawable.ic_dots_horizontal)
                } else {
                    setColorFilter(ContextCompat.getColor(it, R.color.indicator_red_default))
                    ContextCompat.getDrawable(it, R.drawable.ic_issues_alert)
                }
                setImageDrawable(drawable)

                setOnClickListener(
                    ImageClickListener(
                        overflowView,
                        it,
                        this@JobManifestFragment,
                        hasPrinter
                    )
                )
            }

            jobManifest?.run {
                // A missing ready date counts as -1, so it takes the same path as a passed one.
                // Example: a ready date 90 seconds ahead starts the timer with 90000 ms in 1000 ms
                // steps, reporting to the adapter.
                val remaining = job.order.readyDate?.run {
                    time - System.currentTimeMillis()
                } ?: -1L

                if (remaining <= 0) {
                    manifestJobItemsAdapter.onRemainingTimeChanged(-1L)
                } else {
                    countdownTimer.startTimer(
                        remaining,
                        TimeUnit.SECONDS.toMillis(1),
                        manifestJobItemsAdapter
                    )
                }
            }

            view?.findViewById<ProgressIndicatorButton>(ViewIds.confirmedCountdownButton)
                ?.apply {
                    setOnClickListener {

                        jobManifest?.let { jobManifest: JobManifest ->

                            setLoading(true)

                            // Sends the required prep time from the loaded details with
                            // USER_INITIATED; confirmedJobObserver is what ends the loading state.
                            viewModel.markOrderReady(
                                jobManifest.job,
                                prepTimeDetails.getPrepTimeRequired(),
                                ResolutionType.USER_INITIATED
                            )
                        }
                    }
                }
        }
    }

    /**
     * At zero or below the button is disabled and shows the ready-now string; above zero it is
     * enabled and shows the formatted time. Nothing happens without a context.
     */
    private fun updateCountdownText(millisUntilReady: Long) {

        context?.let {
            view?.findViewById<ProgressIndicatorButton>(ViewIds.confirmedCountdownButton)
                ?.apply {

                    setText(
                        if (millisUntilReady <= 0) {
                            isEnabled = false
                            getString(R.string.literal_ready_now)
                        } else {
                            isEnabled = true
                            getString(
                                R.string.jlm_ready_in,
                                JobFormatter.formatPickupTime(it, millisUntilReady)
                            )
                        }
                    )
                }
        }
    }

    /**
     * CountdownListener callback; it only forwards to updateCountdownText.
     */
    override fun onRemainingTimeChanged(millis: Long) {
        updateCountdownText(millis)
    }

    /**
     * Does nothing and returns null without a job id. The old state's observers are removed before
     * jobManifestType changes, because removeObservers picks them by the current value. Example:
     * CONFIRMED to ON_HOLD removes manifestDataObserver and confirmedJobObserver, hides all
     * buttons, then registers cancelledObserver and loads the job manifest data.
     */
    private fun applyManifestState(
        state: JobManifestType
    ): Any? {

        // clear listeners for the current state
        return manifestId?.let {

            removeObservers(jobManifestType)

            jobManifestType = state

            // clear button visibility
            hideActionButtons()
            // rebuild state
            observeForState(it)
        }
    }

    /**
     * CANCELLED and ON_HOLD share cancelledObserver; COMPLETED and UNKNOWN register none, so
     * nothing is removed for them.
     */
    private fun removeObservers(state: JobManifestType) {

        when (state) {
            JobManifestType.NEW -> {
                viewModel.getJobDataLiveData().removeObserver(prepTimeObserver)
                viewModel.getConfirmTasks().removeObserver(taskObserver)
                viewModel.getConfirmResult().removeObserver(jobObserver)
                viewModel.getTasksCleared().removeObserver(taskSetObserver)
            }

            JobManifestType.CONFIRMED -> {
                viewModel.getManifestDataLiveData().removeObserver(manifestDataObserver)
                viewModel.getMarkReadyResult().removeObserver(confirmedJobObserver)
            }

            JobManifestType.READY -> {
                viewModel.getReadyManifestLiveData().removeObserver(readyObserver)
                viewModel.getPickupCompleteResult().removeObserver(readyJobObserver)
            }

            JobManifestType.MISSING_ITEM -> {
                viewModel.getRemoteManifestLiveData().removeObserver(missingItemObserver)
            }

            JobManifestType.CANCELLED, JobManifestType.ON_HOLD -> {
                viewModel.getJobManifestLiveData().removeObserver(cancelledObserver)
            }

            else -> {
            }
        }
    }

    /**
     * Each branch registers the state's observers before asking the view model to load, and
     * returns what that load call returns. COMPLETED does nothing and UNKNOWN binds whatever
     * manifest is present.
     */
    private fun observeForState(
        jobUuid: String
    ): Any? {

        return when (jobManifestType) {

            JobManifestType.NEW -> {
                observeJobListData()
                viewModel.loadReadyManifest(jobUuid)
            }

            JobManifestType.CONFIRMED -> {
                observeConfirmed()
                viewModel.loadJobManifest(jobUuid)
            }

            JobManifestType.READY -> {
                observeReady()
                viewModel.loadReadyJobManifest(jobUuid)
            }

            JobManifestType.MISSING_ITEM -> {
                observeMissingItems()
                viewModel.fetchRemoteJob(jobUuid)
            }

            JobManifestType.CANCELLED, JobManifestType.ON_HOLD -> {
                observeCancelled()
                viewModel.loadJobManifestData(jobUuid)
            }

            JobManifestType.COMPLETED -> {
                Unit
            }

            JobManifestType.UNKNOWN -> {
                bindManifestViews()
            }
        }
    }

    /**
     * Builds the call countdown from three callbacks: the first locks and greys the continue
     * button and shows the seconds, the second only updates the seconds, the third runs
     * finishCountdownLabel. The timer is stored so releaseCountdown can cancel it.
     */
    private fun startCountdown() {
        val listener = CountdownTimer(
            { seconds ->
                view?.findViewById<ProgressIndicatorButton>(ViewIds.continueButton)?.apply {
                    isClickable = false
                    applyButtonStyle(ButtonStyle.PRIMARY_GREY_OUT)
                    setText(getString(R.string.call_customer_continue_countdown, seconds))
                }
            },
            { seconds ->
                view?.findViewById<ProgressIndicatorButton>(ViewIds.continueButton)
                    ?.setText(getString(R.string.call_customer_continue_countdown, seconds))
            },
            { finishCountdownLabel() }
        )
        listener.start()
        callCountdown = listener
    }

    /**
     * Collapses the waiting label, turns continue back into a clickable green button and shows the
     * bottom link only when letJalnolinNotifyCustomer is set for the current state.
     */
    private fun finishCountdownLabel() {

        view?.findViewById<TextView>(ViewIds.continueLabelTextView)?.apply {
            ViewAnimations.collapseView(this)
        }

        view?.findViewById<ProgressIndicatorButton>(ViewIds.continueButton)?.apply {
            isClickable = true
            applyButtonStyle(ButtonStyle.PRIMARY_GREEN)

            setText(R.string.literal_continue)
        }

        if (jobManifestType.letJalnolinNotifyCustomer) {
            view?.findViewById<TextView>(ViewIds.bottomLinkTextView)?.apply {
                show()
            }
        }
    }

    /**
     * Uses the generic network error type, whose name becomes the dialog's tag.
     */
    private fun showNetworkErrorDialog() {
        activity?.let {
            val errorType = ErrorType.GENERIC_NETWORK_ERROR
            val dialog = AlertDialogFragment.Builder(it, errorType).build()
            dialog.show(it.supportFragmentManager, errorType.name)
        }
    }

    /**
     * Returns null without a job id. Otherwise it asks startManifestAnimation for the
     * EXIT_SLIDE_DOWN animation with a JobListRefreshAction carrying the job, this fragment, the
     * mode and openDialog, plus two callbacks: one posting setupClickListeners and one cancelling
     * notifications through refreshJob(false).
     */
    internal fun showCallPopup(
        read: IssueModeType = IssueModeType.REGULAR,
        openDialog: Boolean = false
    ): Unit? {

        return manifestId?.let { jobUuid ->
            startManifestAnimation(
                view,
                FragmentAnimationData(
                    fragmentAnimationType = FragmentAnimationType.EXIT_SLIDE_DOWN,
                    fragmentType = ManifestFragmentType.FRAGMENT_TYPE_MANIFEST
                ),
                JobListRefreshAction(jobUuid, this, read, openDialog),
                { postClickListeners() },
                { refreshJob(false) }
            )
        }
    }

    /**
     * Without a loaded job it shows the call-buyer error dialog instead of asking the view model
     * to call.
     */
    internal fun callCustomer() {

        val jobUuid = jobManifest?.job?.uuid

        if (jobUuid != null) {
            viewModel.callBuyer(jobUuid)
        } else {
            showCallBuyerDialog(AlertDialogUseCase.CALL_BUYER_ERROR)
        }
    }

    /**
     * Returns null without an activity. The prompt is tracked before the dialog opens, the
     * previous dialog is dismissed, and the button listener is attached right after show.
     */
    private fun showReportIssueDialog(): Unit? {

        return activity?.let {

            manifestId?.let { jobUuid ->
                viewModel.trackIssueActionPromptShown(jobUuid)
            }

            activeDialog?.dismiss()

            val useCase = AlertDialogUseCase.REPORT_ISSUE_OPTION

            AlertDialogFragment2.Builder(
                context = it,
                alertDialogUseCase = useCase
            ).run {
                showCloseButton()
                showStackedButtons()
                // The negative option is available only when letJalnolinNotifyCustomer allows it
                // for the current state.
                if (jobManifestType.letJalnolinNotifyCustomer.not()) {
                    disableNegativeButton()
                }
                build()
            }
                .also { dialog ->
                    dialog.show(it.supportFragmentManager, AlertDialogUseCase.REPORT_ISSUE_OPTION.name)
                    dialog.setButtonListener(
                        DialogActionCallbacks(
                            it, this@JobManifestFragment
                        )
                    )
                    activeDialog = dialog
                }
            Unit
        }
    }

    /**
     * dismissOnButtonClick(false) keeps this dialog open after a button press, leaving its closing
     * to ContactCustomerAction.
     */
    private fun showCallBuyerDialog(useCase: AlertDialogUseCase): Unit? {
        return activity?.let {
            activeDialog?.dismiss()
            AlertDialogFragment2.Builder(context = it, alertDialogUseCase = useCase).run {
                showCloseButton()
                dismissOnButtonClick(false)
                build()
            }.also { dialog ->
                dialog.show(it.supportFragmentManager, useCase.name)
                dialog.setButtonListener(
                    ContactCustomerAction(
                        it, this@JobManifestFragment,
                        useCase
                    )
                )
                activeDialog = dialog
            }
            Unit
        }
    }

    /**
     * The same pattern for the unavailable case, with RegularActionCallback handling the buttons
     * and the builder's default dismiss behavior.
     */
    private fun showCallUnavailableDialog() {
        val useCase = AlertDialogUseCase.BUYER_CALL_UNAVAILABLE
        activity?.let {
            activeDialog?.dismiss()
            AlertDialogFragment2.Builder(context = it, alertDialogUseCase = useCase).run {
                showCloseButton()
                build()
            }.also { dialog ->
                dialog.show(it.supportFragmentManager, useCase.name)
                dialog.setButtonListener(
                    RegularActionCallback(
                        it, this@JobManifestFragment,
                        useCase
                    )
                )
                activeDialog = dialog
            }
        }
    }

    /**
     * LOADING starts the printer check service. Any other status reports the job to hasJob when it
     * succeeded or found no printer and carries a job id; otherwise the job list is refreshed and
     * the print result, if any, posted again. Example: a non-success result with NO_PRINTER and a
     * job id still takes the hasJob path.
     */
    private fun handlePrintResult(
        activity: Activity,
        result: Result<PrintResult>
    ) {

        if (result.status == Result.Status.LOADING) {

            activity.startService(PrinterJobCheckService.createCheckIntent(activity, true))

        } else {

            val printResult = result.data

            if ((result.status == Result.Status.SUCCESS || printResult?.status == PrinterStatus.NO_PRINTER)
                && printResult?.jobUuid != null
            ) {
                viewModel.hasJob(printResult.jobUuid)
            } else {
                viewModel.refreshJobs()
                result.data?.let { viewModel.postPrintResult(it) }
            }
        }
    }

    internal fun showReprintPopup(anchor: View, context: Context) {

        // The spotlight covers everything but an oval over the anchor, in coordinates relative to
        // the parent: the window position minus yOffset. Example: anchor at 600, 1400 in the
        // window, yOffset 200 and size 48 by 48 give the oval from 600, 1200 to 648, 1248. Nothing
        // is dimmed without a parent ViewGroup.
        view?.parent?.let { rootParent ->
            val location = IntArray(2)
            anchor.getLocationInWindow(location)

            (rootParent as? ViewGroup)?.let { parentGroup ->
                val yOffset = anchor.getVisibleViewYOffsetFromRootParent(parentGroup, location[1])

                // dim everything but the anchor
                view?.findViewById<SpotlightOverlay>(ViewIds.manifestSpotlightOverlay)?.run {
                    darken()
                    spotlightOval(
                        location[0].toFloat(),
                        location[1].toFloat() - yOffset,
                        location[0].toFloat() + anchor.width,
                        (location[1] - yOffset).toFloat() + anchor.height
                    )
                    refresh()
                }
            }
        }

        // Inflated against the parent layout for its layout parameters but not attached to it,
        // since the PopupWindow hosts it.
        val popupContent = LayoutInflater.from(context).inflate(
            R.layout.popup_base_container,
            view?.findViewById<FrameLayout>(ViewIds.manifestParentLayout),
            false
        )

        popupContent.minimumWidth = 0
        popupContent.background = null

        val countdown = requireView().findViewById<ProgressIndicatorButton>(ViewIds.confirmedCountdownButton)
        val optionView = requireView().findViewById<ImageView>(ViewIds.confirmedOverflowButton)
        // The popup spans from the overflow button's left edge to the countdown button's right
        // edge.
        val popupWidth = countdown.right - optionView.left

        val popupWindow = PopupWindow(popupContent, popupWidth, ViewGroup.LayoutParams.WRAP_CONTENT, true)

        val popupItemsContainer = popupContent.findViewById<LinearLayout>(R.id.popupItemsContainer)

        // Two items in order: reprint ticket, handled by ConfirmPopupAction, and report issue,
        // handled by PopupDismissAction.
        val popupBuilder = IssueActionItemGroup(context)

        popupBuilder.addActionItem(
            R.string.jlm_action_reprint_ticket,
            R.drawable.ic_printer,
            R.color.blue_dark_v2,
            ConfirmPopupAction(popupWindow, this, popupContent, context)
        )

        popupBuilder.addActionItem(
            R.string.jlm_action_report_issue,
            R.drawable.ic_issues_alert,
            R.color.indicator_red_default,
            PopupDismissAction(popupWindow, this, popupContent, context)
        )

        popupBuilder.applyBackgrounds().forEach { actionItem ->
            popupItemsContainer.addView(actionItem)
        }

        // Focusable and outside-touchable, so a touch outside dismisses it; with clipping off it
        // may draw past the screen edges.
        popupWindow.elevation = resources.getDimensionPixelSize(R.dimen.default_card_elevation).toFloat()
        popupWindow.isOutsideTouchable = true
        popupWindow.isClippingEnabled = false
        popupWindow.isFocusable = true

        popupWindow.showAboveAnchor(
            requireView().findViewById<ImageView>(ViewIds.confirmedOverflowButton),
            false
        )

        // un-dim the view when the popup is dismissed
        popupWindow.setOnDismissListener {
            view?.findViewById<SpotlightOverlay>(ViewIds.manifestSpotlightOverlay)?.reset()
        }
    }

    /**
     * Oval for the overflow button, with stroke, enabled color and ripple.
     */
    private fun createPopupBackground(context: Context): Drawable {

        return DrawableBuilder.createOval(context).apply {
            setDefaultColor(whiteButtonColor)
            setStrokeWidth(dividerColor)
            setEnabledColor(lightContrastColor)
            setTintColor(rippleColor)
        }
            .build()
    }

    /**
     * Rounded-rectangle version of the same colors, used for both backgrounds of the pickup and
     * training buttons.
     */
    private fun createPickupBackground(context: Context): Drawable {
        return DrawableBuilder.create(context).apply {
            setCornerRadius(cornerRadius)

            setDefaultColor(whiteButtonColor)
            setStrokeWidth(dividerColor)
            setEnabledColor(lightContrastColor)
            setTintColor(rippleColor)
        }
            .build()
    }

    /**
     * showPending true refreshes the job count; false cancels all notifications. Every call in
     * this class passes false.
     */
    internal fun refreshJob(showPending: Boolean) {

        if (showPending) {
            viewModel.refreshJobCount()
        } else {
            viewModel.cancelAllNotifications()
        }
    }

    /**
     * DID_NOT_CHANGE and DID_CHANGE come from the merchant's answer; PRICING_UPDATE is produced
     * only by the adapter's change-type callback from the issue category.
     */
    enum class BuyerChangeState {
        NONE,
        MERCHANT_BUYER_DID_NOT_CHANGE,
        MERCHANT_BUYER_DID_CHANGE,
        PRICING_UPDATE
    }

    /**
     * Holds the log tag, the ready-time timer shared by every instance, and the factory.
     */
    companion object Factory {

        private val TAG = JobManifestFragment::class.java.name ?: ""

        private val countdownTimer =
            ManifestCountdownTimer()

        fun getTag(): String {
            return TAG
        }

        /**
         * Stores the data under the key onCreate reads; the fragment gets its state, id and
         * read-only flag only from there.
         */
        fun newInstance(fragmentData: JobManifestFragmentData): JobManifestFragment {

            return JobManifestFragment().apply {

                val args = Bundle()

                args.putParcelable(
                    "manifest_fragment_data",
                    fragmentData
                )

                arguments = args
            }
        }
    }
}
