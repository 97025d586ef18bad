/*
 * Drives the job list and manifest screens: any emission from the four job sources rebuilds the
 * sectioned list on an io thread, and the manifest loaders pair a tracked or fetched job and its
 * state with prep time or printer readiness. Order edits flow from issue choices through
 * buildJobUpdateRequest into pendingJobUpdateRequest, which updateOrder, submitOrderUpdate or
 * cancelOrder set, sendJobUpdate sends, and onJobChanged reads and clears. The toolbar state in
 * manifestState gathers place, throttle status and prep time, and it is published only once place
 * and throttle status are both known. Results reach the screens as LiveData events, and most user
 * actions also log an analytics event for the job.
 */
package com.jalnolin.android.merchant.jobs.list

import android.app.Application
import android.content.Context
import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.jalnolin.android.merchant.MerchantApplication
import com.jalnolin.android.merchant.analytics.CrashReporter
import com.jalnolin.android.merchant.appcore.JobsCache
import com.jalnolin.android.merchant.base.models.preptime.PrepTimeDetails
import com.jalnolin.android.merchant.base.models.preptime.hasDefaultPrepTime
import com.jalnolin.android.merchant.blocker.BlockerType
import com.jalnolin.android.merchant.util.AlertDialogUseCase
import com.jalnolin.android.merchant.util.ErrorType
import com.jalnolin.android.merchant.util.Event
import com.jalnolin.android.merchant.util.extensions.areOptionsEqual
import com.jalnolin.android.merchant.util.extensions.setOrPostValue
import com.jalnolin.android.merchant.base.DashboardViewModel
import com.jalnolin.android.merchant.curbside.util.LocaleUtils
import com.jalnolin.android.merchant.datastore.ProductEntity
import com.jalnolin.android.merchant.issues.IssueReport as IssueChoice
import com.jalnolin.android.merchant.issues.IssueRepository
import com.jalnolin.android.merchant.issues.IssueTypesWrapper
import com.jalnolin.android.merchant.issues.IssueTypeExtractor
import com.jalnolin.android.merchant.jobs.JobIssuesViewModel
import com.jalnolin.android.merchant.jobs.SortOrder as JobSortOrder
import com.jalnolin.android.merchant.jobs.JobState
import com.jalnolin.android.merchant.jobs.JobStore as JobStateController
import com.jalnolin.android.merchant.jobs.JobTaskManager
import com.jalnolin.android.merchant.jobs.JobFormatter
import com.jalnolin.android.merchant.jobs.StoreStatus
import com.jalnolin.android.merchant.jobs.throttle.StoreStatusViewModel
import com.jalnolin.android.merchant.jobs.list.cell.JobItem
import com.jalnolin.android.merchant.jobs.list.cell.JobListItem
import com.jalnolin.android.merchant.jobs.manifest.ConfirmManifestData
import com.jalnolin.android.merchant.jobs.manifest.DidMerchantCallBuyerData as BuyerChangeState
import com.jalnolin.android.merchant.jobs.manifest.ReadyManifestData as BuyerManifestData
import com.jalnolin.android.merchant.jobs.manifest.DismissIssueModeData
import com.jalnolin.android.merchant.jobs.manifest.DismissManifestData
import com.jalnolin.android.merchant.jobs.manifest.FragmentAnimationData
import com.jalnolin.android.merchant.jobs.manifest.FragmentAnimationType
import com.jalnolin.android.merchant.jobs.manifest.FragmentRequestAnimationData
import com.jalnolin.android.merchant.jobs.manifest.IssueManifest
import com.jalnolin.android.merchant.jobs.manifest.IssueModeFragmentData
import com.jalnolin.android.merchant.jobs.manifest.IssueModeType
import com.jalnolin.android.merchant.jobs.manifest.JobManifestFragment
import com.jalnolin.android.merchant.jobs.manifest.JobManifest
import com.jalnolin.android.merchant.jobs.manifest.JobManifest as JobManifestData
import com.jalnolin.android.merchant.jobs.manifest.JobManifestFragmentData
import com.jalnolin.android.merchant.jobs.manifest.JobManifestType
import com.jalnolin.android.merchant.jobs.manifest.ManifestFragmentType
import com.jalnolin.android.merchant.jobs.manifest.changeorder.ChangeOrderViewModel
import com.jalnolin.android.merchant.jobs.manifest.NewOrderManifestData
import com.jalnolin.android.merchant.jobs.manifest.ReadyManifestData
import com.jalnolin.android.merchant.service.model.issue.IssueTypeResponse as IssueGroupItem
import com.jalnolin.android.merchant.network2.PlaceAuth
import com.jalnolin.android.merchant.network2.ResponseObserver
import com.jalnolin.android.merchant.notification.NotificationConfig
import com.jalnolin.android.merchant.notification.NotificationController
import com.jalnolin.android.merchant.printers.PrintResult
import com.jalnolin.android.merchant.service.model.Job
import com.jalnolin.android.merchant.service.model.JobUpdateRequest
import com.jalnolin.android.merchant.service.model.JobUpdateSubRequest
import com.jalnolin.android.merchant.service.model.Order
import com.jalnolin.android.merchant.service.model.OrderItem
import com.jalnolin.android.merchant.service.model.ThrottleReason
import com.jalnolin.android.merchant.service.model.ThrottleStatus
import com.jalnolin.android.merchant.service.model.exception.MerchantApiException
import com.jalnolin.android.merchant.service.model.issue.Issue
import com.jalnolin.android.merchant.service.model.issue.IssueType
import com.jalnolin.android.merchant.service.model.issue.IssueTypeResponse
import com.jalnolin.android.merchant.service.model.place.Place
import com.jalnolin.android.merchant.service.util.Result
import com.jalnolin.android.merchant.storesettings.injection.PrepTimeRepository
import io.reactivex.Single
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers
import java.math.BigDecimal

class JobListViewModel(
    app: Application
) : DashboardViewModel(app) {

    companion object {
        private val CLASS_TAG = JobListViewModel::class.java.name ?: ""
    }

    /**
     * Set by a successful callBuyer fetch to the mask as formatted by
     * LocaleUtils.formatPhoneNumber, with the extension on the next line. Both stay null until
     * that fetch succeeds, and both are read through their getters.
     */
    private var buyerPhoneMask: String? = null
    private var buyerExtension: String? = null
    /**
     * The order update being worked on. updateOrder, submitOrderUpdate and cancelOrder set it,
     * sendJobUpdate sends it, and onJobChanged reads and then clears it to decide whether the
     * cancelled-job event fires. While it is null, sendJobUpdate goes straight to the failure
     * path.
     */
    private var pendingJobUpdateRequest: JobUpdateRequest? = null
    /**
     * Exit reason for the next buyer-call flow-exit analytics event. handleOrderChange and
     * clearNoChanges set it, and trackBuyerCallFlowExit clears it after logging.
     */
    private var orderChangeReason: String? = null

    /**
     * None of these three has an initializer, so each must be assigned before first use. The init
     * block's inject call runs before issueManager reads issuesRepository; fetchPrepTime reads
     * prepTimeManager and createTestJob reads jobsRepository.
     */
    lateinit var issuesRepository: IssueRepository
    lateinit var prepTimeManager: PrepTimeRepository
    lateinit var jobsRepository: JobsCache

    /**
     * Toolbar info wrapped in a Result. It gets a success each time publishPrepTimeToolbarInfo
     * runs with both place and throttle status set, and an error when loadPrepTimeDetails fails.
     */
    private val jobManifestResult = MutableLiveData<Result<PrepTimeToolbarInfo>>()
    /**
     * The same toolbar state as an event, posted only when publishPrepTimeDetails is called.
     */
    private val prepTimeDetailsLiveData = MutableLiveData<Event<PrepTimeToolbarInfo>>()
    /**
     * Merges the four job sources so that any emission from any of them calls reloadJobList. A
     * MediatorLiveData observes its sources only while it has an active observer, and the no-op
     * observer registered forever in init provides that observer.
     */
    private val jobSourcesMediator = MediatorLiveData<Event<Result<Job>>>()
    private val jobSourcesObserver = Observer<Event<Result<Job>>> { }
    /**
     * Latest sectioned list built by reloadJobList, exposed through getJobBundleLiveDataPublic.
     */
    private val jobBundleLiveData = MutableLiveData<JobListAdapterData>()
    private val jobListLiveData = MutableLiveData<List<Job>>()
    private val jobCountLiveData = MutableLiveData<Event<Int>>()
    private val placeResultLiveData = MutableLiveData<Event<Result<JobManifestFragmentData>>>()
    private val issueModeExitLiveData = MutableLiveData<Event<Unit>>()
    /**
     * One mutable toolbar state, filled in steps: loadPrepTimeDetails sets the place and prep
     * time, and observeThrottleStatus sets the throttle status.
     */
    private var manifestState = PrepTimeToolbarInfo()
    private val issueModeOpenLiveData = MutableLiveData<Event<Pair<IssueModeFragmentData, Boolean>>>()
    private val manifestActionLiveData = MutableLiveData<Event<PrintResult>>()
    private val jobDataLiveData = MutableLiveData<Event<NewOrderManifestData>>()
    private val readyManifestLiveData = MutableLiveData<Event<ReadyManifestData>>()
    private val manifestDataLiveData = MutableLiveData<Event<ConfirmManifestData>>()
    private val buyerManifestLiveData = MutableLiveData<Event<BuyerManifestData>>()
    private val remoteManifestLiveData = MutableLiveData<Event<JobManifestData>>()
    private val jobManifestLiveData = MutableLiveData<Event<JobManifestData>>()
    private val jobStatusLiveData = MutableLiveData<Event<JobManifestType>>()
    private val hasJobsLiveData = MutableLiveData<Event<Boolean>>()
    private val jobLiveData = MutableLiveData<Event<Job>>()
    private val buyerCallLiveData = MutableLiveData<Event<Boolean>>()
    private val errorLiveData = MutableLiveData<Event<AlertDialogUseCase>>()
    private val dismissIssueModeLiveData = MutableLiveData<Event<DismissIssueModeData>>()
    private val confirmDialogLiveData = MutableLiveData<Event<Boolean>>()
    private val noChangesLiveData = MutableLiveData<Event<Unit>>()
    private val cancelledJobUuidLiveData = MutableLiveData<Event<String>>()
    private val callBuyerLiveData = MutableLiveData<Event<Unit>>()
    private val quantityLiveData = MutableLiveData<Event<Int>>()
    private val loadingLiveData = MutableLiveData<Event<Boolean>>()
    private val dismissManifestLiveData = MutableLiveData<Event<DismissManifestData>>()
    private val manifestChangeLiveData = MutableLiveData<Event<BuyerChangeState>>()
    private val saveCompletedLiveData = MutableLiveData<Event<Unit>>()
    private val animationLiveData = MutableLiveData<Event<FragmentRequestAnimationData>>()
    private val animationDataLiveData = MutableLiveData<Event<FragmentAnimationData>>()
    /**
     * Assigned in the init block after the inject call. It receives the analytics logger, job
     * controller, job service, issue repository and store menu used here.
     */
    private val issueManager: JobIssuesViewModel

    /**
     * Whether the store is closed, or open and waiting for, holding or paused with orders; the
     * screen shows the job list or the insights from it.
     */
    val storeStatusRepository by lazy { StoreStatusViewModel(placeManager, disposables) }

    /**
     * Local aliases: compositeDisposable is disposables, jobService is jobStateManager and
     * userSession is placeManager, so each pair of names reaches the same object.
     */
    private val compositeDisposable get() = disposables
    private val jobService get() = jobStateManager
    private val userSession get() = placeManager

    /** The change-order screens of the manifest and issue mode share this one. */
    val changeOrderViewModel = ChangeOrderViewModel(storeMenuRepository)

    init {
        (app as MerchantApplication).appComponent.inject(this)
        // Every source rebuilds the whole list, and the emitted value itself is ignored.
        jobSourcesMediator.addSource(acceptedJobLiveData) { reloadJobList() }
        jobSourcesMediator.addSource(confirmedJobLiveData) { reloadJobList() }
        jobSourcesMediator.addSource(readyJobLiveData) { reloadJobList() }
        jobSourcesMediator.addSource(updatedJobLiveData) { reloadJobList() }
        // Keeps the mediator active for the view model's whole lifetime, so its sources are
        // observed even when no screen observes; onCleared removes this observer.
        jobSourcesMediator.observeForever(jobSourcesObserver)
        issueManager = JobIssuesViewModel(
            analyticsLogger,
            jobStateController,
            jobService,
            issuesRepository,
            storeMenuRepository
        )
    }

    /**
     * Builds the bundle inside Single.fromCallable on an io thread, so the controller and menu
     * lookups run off the calling thread. A failure is only logged, and the last published bundle
     * stays in place.
     */
    private fun reloadJobList() {
        Single.fromCallable { buildJobBundle() }
            .subscribeOn(Schedulers.io())
            .subscribe(object : ResponseObserver<JobListAdapterData>() {
                override fun onFailure(e: Throwable) {
                    Log.e(CLASS_TAG, "Unable to build job list liveData${e.message}")
                }

                override fun onResult(data: JobListAdapterData) {
                    setOrPostValue(jobBundleLiveData, data)
                }
            })
    }

    /**
     * New and confirmed jobs run highest number first, while ready jobs run lowest number first
     * and are merged by courier. buildGroupedReadyJobs returns a non-null list, so readyJobs here
     * is never null.
     */
    private fun buildJobBundle(): JobListAdapterData {
        val newJobs = buildJobItemsList(
            getJobsByCategoryOrSort(JobStateController.JobCategory.NEW, JobSortOrder.NUMBER_DESCENDING)
        )
        val confirmedJobs = buildJobItemsList(
            getJobsByCategoryOrSort(JobStateController.JobCategory.CONFIRMED, JobSortOrder.NUMBER_DESCENDING)
        )
        val readyJobs = buildGroupedReadyJobs(
            getJobsByCategoryOrSort(JobStateController.JobCategory.READY, JobSortOrder.NUMBER_ASCENDING)
        )
        return JobListAdapterData(newJobs, confirmedJobs, readyJobs)
    }

    private fun getJobsByCategoryOrSort(
        category: JobStateController.JobCategory,
        jobSortOrder: JobSortOrder
    ): List<Job> = jobStateController.getSortedJobsByCategory(category, jobSortOrder)

    /**
     * Maps each job to one list item by folding its order items into two flags. Once a flag is
     * true, containsItemChangeFor returns true without a menu lookup. Example: for items [plain,
     * one with modifier groups, plain], hasItemChange turns true at the second item and stays
     * true. Every item is given jobs.size, the length of this list.
     */
    private fun buildJobItemsList(jobs: List<Job>): List<JobListItem> {
        return jobs.map { job ->
            var hasItemChange = false
            var hasSpecialInstructions = false
            job.order.items.forEach { item ->
                hasItemChange = containsItemChangeFor(item, hasItemChange)
                hasSpecialInstructions = hasSpecialInstructions(item, hasSpecialInstructions)
            }
            val jobItem = JobItem(job, hasItemChange, hasSpecialInstructions)
            JobListItem(jobItem, false, jobs.size, null)
        }
    }

    /**
     * Returns true when current is already true. Otherwise it looks up the item's product in the
     * store menu and reports whether that product has at least one modifier group uuid. A null
     * product uuid, an unknown product or an empty group list all give false.
     */
    fun containsItemChangeFor(orderItem: OrderItem, current: Boolean): Boolean {
        if (current) return true
        val knapsackUuid = orderItem.knapsackProductUuid
        val product: ProductEntity? = knapsackUuid?.let { storeMenuRepository.getProduct(it) }
        return product?.productModifierGroupUuids?.isNotEmpty() == true
    }

    /**
     * Sticky flag: once true it stays true; otherwise it is true when this item has non-empty
     * special instructions.
     */
    private fun hasSpecialInstructions(orderItem: OrderItem, current: Boolean): Boolean =
        current || !orderItem.specialInstructions.isNullOrEmpty()

    /**
     * Lets updateOrder skip the remove-all confirmation when any choice replaces or modifies an
     * item instead.
     */
    private fun hasItemReplacedOrModified(issueChoices: List<IssueChoice>): Boolean =
        issueChoices.any {
            IssueType.getIssueTypeFromKey(it.type) == IssueType.MERCHANT_BUYER_ITEM_REPLACED ||
                IssueType.getIssueTypeFromKey(it.type) == IssueType.MERCHANT_BUYER_ITEM_MODIFIED
        }

    // Jobs sharing a courier are grouped into a single list item.
    private fun buildGroupedReadyJobs(jobs: List<Job>): List<JobListItem> {
        val result = mutableListOf<JobListItem>()
        // Maps a courierUuid to the index in result of that courier's first job, so later jobs of
        // the same courier join that entry. Example: J1 (courier c1), J2 (no courier), J3 (c1)
        // gives [c1: J1, J3] then [J2]. Entries keep the order in which each courier's first job
        // appears.
        val courierIndexMap = HashMap<String, Int>()

        jobs.forEach {
            val jobItem = JobItem(it, it.order.items.any { optItem ->
                containsItemChangeFor(optItem, false)
            }, it.order.items.any { optItem ->
                hasSpecialInstructions(optItem, false)
            })

            // A null or empty courier gives the job its own entry, and that entry is never merged
            // with another.
            if (it.courierUuid.isNullOrEmpty()) {
                // Independent job
                result += buildJobItem(jobItem)
                return@forEach
            }
            val index = courierIndexMap[it.courierUuid]
            if (index == null) {
                // The entry's arrival and curbside flags come only from this first job; later jobs
                // of the same courier only add to its readyJobItems.
                result += buildJobItem(jobItem)
                courierIndexMap[it.courierUuid!!] = result.lastIndex
            } else {
                // copy replaces the entry with one whose readyJobItems list has this job appended.
                result[index] = result[index].copy(readyJobItems = result[index].readyJobItems.orEmpty() + jobItem)
            }
        }
        return result
    }

    /**
     * Every build helper below starts from the item's existing sub-request in the map when there
     * is one, so several choices on one item accumulate into a single request; the caller then
     * stores the result back under the item uuid. This helper restores the item's full option list
     * (an empty list when it has none) along with its current instructions and price.
     */
    private fun buildModifiedSubRequest(
        states: HashMap<String, JobUpdateSubRequest>,
        orderItem: OrderItem,
        optionUuids: MutableList<String>?
    ): JobUpdateSubRequest {
        val updateRequest = states[orderItem.uuid] ?: JobUpdateSubRequest()
        updateRequest.quantity = orderItem.quantity
        updateRequest.modifierUuids = optionUuids ?: mutableListOf()
        updateRequest.specialInstructions = orderItem.specialInstructions
        updateRequest.specialInstructionsPrice = orderItem.specialInstructionsPrice
        return updateRequest
    }

    /**
     * Keeps the item's quantity and changes only the instructions text; any price set by an
     * earlier choice stays as it was.
     */
    private fun buildSpecialInstructionsRemoveRequest(
        orderChanges: HashMap<String, JobUpdateSubRequest>,
        orderItem: OrderItem
    ): JobUpdateSubRequest {
        val updateRequest = orderChanges[orderItem.uuid] ?: JobUpdateSubRequest()
        updateRequest.quantity = orderItem.quantity
        updateRequest.specialInstructions = ""
        return updateRequest
    }

    /**
     * The first removal for an item starts from the item's full option list, and later removals on
     * the same item work on the list already stored, so they compound. Example: with options [a,
     * b, c], removing a stores [b, c], then removing b stores [c]. When both lists are null, the
     * modifiers become null.
     */
    private fun buildModifierRemoveRequest(
        orderChanges: HashMap<String, JobUpdateSubRequest>,
        orderItem: OrderItem,
        optionUuid: String,
        optionUuids: MutableList<String>?
    ): JobUpdateSubRequest {
        val updateRequest = orderChanges[orderItem.uuid] ?: JobUpdateSubRequest()
        val remainingUuids = if (updateRequest.modifierUuids.isNullOrEmpty()) {
            optionUuids?.apply { remove(optionUuid) }
        } else {
            updateRequest.modifierUuids?.apply { remove(optionUuid) }
        }
        updateRequest.quantity = orderItem.quantity
        updateRequest.modifierUuids = remainingUuids
        return updateRequest
    }

    /**
     * Quantity 0 marks the item as removed. buildJobUpdateRequest then skips later choices for the
     * item, and isAllItemsRemoved counts it.
     */
    private fun buildItemRemoveRequest(
        orderChanges: HashMap<String, JobUpdateSubRequest>,
        orderItem: OrderItem
    ): JobUpdateSubRequest {
        val updateRequest = orderChanges[orderItem.uuid] ?: JobUpdateSubRequest()
        updateRequest.quantity = 0
        updateRequest.modifierUuids = null
        updateRequest.specialInstructions = null
        updateRequest.specialInstructionsPrice = null
        return updateRequest
    }

    /**
     * Sends the product uuid passed in, which the caller takes from the item itself, together with
     * its options. It clears the instructions text and sets their price to null.
     */
    private fun buildItemReplaceRequest(
        orderChanges: HashMap<String, JobUpdateSubRequest>,
        orderItem: OrderItem,
        knapsackProductUuid: String,
        optionUuids: MutableList<String>?
    ): JobUpdateSubRequest {
        val updateRequest = orderChanges[orderItem.uuid] ?: JobUpdateSubRequest()
        updateRequest.productUuid = knapsackProductUuid
        updateRequest.quantity = orderItem.quantity
        updateRequest.modifierUuids = optionUuids ?: mutableListOf()
        updateRequest.specialInstructions = ""
        updateRequest.specialInstructionsPrice = null
        return updateRequest
    }

    /**
     * Only the instructions price changes, and a null price is stored as null.
     */
    private fun buildPriceUpdateRequest(
        orderChanges: HashMap<String, JobUpdateSubRequest>,
        orderItem: OrderItem,
        price: BigDecimal?
    ): JobUpdateSubRequest {
        val updateRequest = orderChanges[orderItem.uuid] ?: JobUpdateSubRequest()
        updateRequest.quantity = orderItem.quantity
        updateRequest.specialInstructionsPrice = price
        return updateRequest
    }

    private fun getIssueEventsBuilder(job: Job) = IssueManifest.IssueManifestBuilder(job)

    /**
     * Returns null when the controller no longer tracks the job. In that case every tracking
     * helper built on this one logs nothing.
     */
    private fun getBuilderFor(jobUuid: String): IssueManifest.IssueManifestBuilder? =
        getJob(jobUuid)?.let { IssueManifest.IssueManifestBuilder(it) }

    /**
     * When the job is untracked, nothing is logged and orderChangeReason is kept for a later exit.
     */
    private fun trackBuyerCallFlowExit(jobUuid: String) = getBuilderFor(jobUuid)?.let {
        analyticsLogger.logBuyerCallFlowExited(it.setExitModeEventData(orderChangeReason).build())
        orderChangeReason = null
    }

    /**
     * Buyer-call counterparts of choice selected and unselected; both tag the event with the
     * choice type through setOrderUpdateType.
     */
    private fun updateBuyerCallType(jobUuid: String, type: String) = getBuilderFor(jobUuid)?.let {
        analyticsLogger.logBuyerCallIssueChoiceSelected(it.setOrderUpdateType(type).build())
    }

    private fun updateBuyerCallIssueType(jobUuid: String, type: String) = getBuilderFor(jobUuid)?.let {
        analyticsLogger.logBuyerCallIssueChoiceUnselected(it.setOrderUpdateType(type).build())
    }

    private fun raiseIssueFailed(jobUuid: String, message: String) = getBuilderFor(jobUuid)?.let {
        analyticsLogger.logRaiseIssueFailed(it.setRaiseIssueFailureEventData(message).build())
    }

    /**
     * Logs how many items had sub-requests and whether the order was cancelled.
     */
    private fun updateItemCount(jobUuid: String, size: Int, orderCanceled: Boolean) = getBuilderFor(jobUuid)?.let {
        analyticsLogger.logOrderUpdated(it.setNumberOrderItems(size).setOrderCanceled(orderCanceled).build())
    }

    private fun trackBuyerCallIssueTypeSelected(jobUuid: String) = getBuilderFor(jobUuid)?.let {
        analyticsLogger.logBuyerCallIssueTypeSelected(it.build())
    }

    private fun trackBuyerCallIssueGroupSelected(jobUuid: String) = getBuilderFor(jobUuid)?.let {
        analyticsLogger.logBuyerCallIssueGroupSelected(it.build())
    }

    /**
     * Returns whatever disposables.add returns. On success, onResult runs before the
     * status-fetched event is logged. On failure, the update-order error is posted and onResult is
     * never called, so the caller's flow stops there. No observeOn is applied to the callbacks.
     */
    private fun checkHasCalledBuyer(jobUuid: String, onResult: (Boolean) -> Unit): Boolean {
        return compositeDisposable.add(
            jobService.hasCalledBuyer(jobUuid)
                .subscribeOn(Schedulers.io())
                .subscribe({ hasCalledBuyer ->
                    onResult(hasCalledBuyer)
                    getBuilderFor(jobUuid)?.let { builder ->
                        analyticsLogger.logBuyerCallStatusFetched(builder.build())
                    }
                }, { e ->
                    setOrPostValue(errorLiveData, Event(AlertDialogUseCase.BUYER_CALL_UPDATE_ORDER_ERROR))
                    Log.e(CLASS_TAG, "Failed to fetch whether merchant called buyer")
                    getBuilderFor(jobUuid)?.let { builder ->
                        analyticsLogger.logBuyerCallStatusFetchFailed(
                            builder
                                .setRaiseIssueFailureEventData(e.message)
                                .build()
                        )
                    }
                })
        )
    }

    /**
     * Resolves the session's place, then requests that place's prep time; the caller subscribes.
     */
    private fun fetchPrepTime(): Single<PrepTimeDetails> =
        PlaceAuth.forSession(userSession)
            .flatMap { prepTimeManager.getPrepTimeDetails(it.place.uuid) }
            .subscribeOn(Schedulers.io())

    /**
     * Has three outcomes. No choices plus a job whose options match updatedJob publishes
     * no-changes. Otherwise, if the buyer was called the update is sent, and if not the
     * confirm-buyer-call prompt is posted. Example: an empty choice list with an updatedJob whose
     * option differs still goes on to the buyer check.
     */
    private fun onBuyerCallChecked(
        issues: List<IssueChoice>,
        hasCalledBuyer: Boolean,
        job: Job?,
        updatedJob: Job?
    ) {
        if (issues.isEmpty() && job != null && job.areOptionsEqual(updatedJob)) {
            setOrPostValue(noChangesLiveData, Event(Unit))
            return
        }
        if (hasCalledBuyer) {
            submitOrderUpdate(issues, job, updatedJob)
        } else {
            setOrPostValue(errorLiveData, Event(AlertDialogUseCase.UPDATE_ORDER_CONFIRM_BUYER_CALL))
        }
    }

    /**
     * The animation request is always posted first. A manifest result takes precedence over
     * issue-mode data, which is posted only when no result is given.
     */
    private fun postManifest(
        requestAnimationData: Event<FragmentRequestAnimationData>,
        manifestResult: Event<Result<JobManifestFragmentData>>? = null,
        issueModeData: Event<Pair<IssueModeFragmentData, Boolean>>? = null
    ) {
        setOrPostValue(animationLiveData, requestAnimationData)
        if (manifestResult != null) {
            setOrPostValue(placeResultLiveData, manifestResult)
            return
        }
        if (issueModeData != null) {
            setOrPostValue(issueModeOpenLiveData, issueModeData)
        }
    }

    /**
     * Turns each issue choice into a sub-request keyed by order item uuid, with one entry per
     * item. Choices are applied in list order. itemOrModifierRemoved becomes true for removals,
     * modifier removals, replacements, and modifications that drop options.
     */
    private fun buildJobUpdateRequest(
        issueChoices: List<IssueChoice>,
        currentJob: Job,
        updatedJob: Job?
    ): JobUpdateRequest {
        val orderChanges = hashMapOf<String, JobUpdateSubRequest>()
        var itemOrModifierRemoved = false
        for (issueChoice in issueChoices) {
            val orderItem = currentJob.order.findOrderItemById(issueChoice.orderItemUuid)
            when (issueChoice.issueType) {
                IssueType.MERCHANT_BUYER_ORDER_ITEM_REMOVE -> {
                    orderChanges[orderItem.uuid] = buildItemRemoveRequest(orderChanges, orderItem)
                    itemOrModifierRemoved = true
                }
                IssueType.MERCHANT_BUYER_SPECIAL_INSTRUCTIONS_REMOVE -> {
                    // The -1 default lets an item with no entry yet through, so only an item
                    // already at quantity 0 from an earlier removal is skipped. A removal that
                    // comes later in the list still overrides earlier edits, because the removal
                    // case runs without this guard.
                    if ((orderChanges[orderItem.uuid]?.quantity ?: -1) != 0) {
                        orderChanges[orderItem.uuid] = buildSpecialInstructionsRemoveRequest(orderChanges, orderItem)
                    }
                }
                IssueType.MERCHANT_BUYER_UPDATE_SPECIAL_INSTRUCTIONS_PRICE -> {
                    if ((orderChanges[orderItem.uuid]?.quantity ?: -1) != 0) {
                        orderChanges[orderItem.uuid] =
                            buildPriceUpdateRequest(orderChanges, orderItem, issueChoice.price.currencyValue)
                    }
                }
                IssueType.MERCHANT_BUYER_MODIFIER_REMOVE -> {
                    if ((orderChanges[orderItem.uuid]?.quantity ?: -1) != 0) {
                        orderChanges[orderItem.uuid] = buildModifierRemoveRequest(
                            orderChanges,
                            orderItem,
                            issueChoice.secondaryUuid,
                            orderItem.allOptionUuids
                        )
                    }
                    // Set even when the guard skipped building the sub-request.
                    itemOrModifierRemoved = true
                }
                IssueType.MERCHANT_BUYER_ITEM_REPLACED -> {
                    if ((orderChanges[orderItem.uuid]?.quantity ?: -1) != 0) {
                        orderChanges[orderItem.uuid] = buildItemReplaceRequest(
                            orderChanges,
                            orderItem,
                            orderItem.knapsackProductUuid,
                            orderItem.allOptionUuids
                        )
                    }
                    itemOrModifierRemoved = true
                }
                IssueType.MERCHANT_BUYER_ITEM_MODIFIED -> {
                    if ((orderChanges[orderItem.uuid]?.quantity ?: -1) != 0) {
                        orderChanges[orderItem.uuid] =
                            buildModifiedSubRequest(orderChanges, orderItem, orderItem.allOptionUuids)
                    }
                    // An option of the other job's item that this item no longer has counts as a removed modifier.
                    val hasRemovedOptions = updatedJob?.order?.findOrderItemById(issueChoice.orderItemUuid)
                        ?.allOptionUuids
                        ?.any { optionUuid -> orderItem.allOptionUuids?.contains(optionUuid) == false }
                    if (hasRemovedOptions == true) {
                        itemOrModifierRemoved = true
                    }
                }
                else -> {
                }
            }
        }
        // The leading false differs from cancelOrder, which builds its request with true.
        return JobUpdateRequest(false, orderChanges, itemOrModifierRemoved)
    }

    /**
     * Builds a READY-section entry that holds just this job. When the job has no tracked state,
     * each flag falls back to false.
     */
    private fun buildJobItem(job: JobItem): JobListItem {
        val jobState = getJobState(job.job.uuid)
        return JobListItem(
            jobCategory = JobStateController.JobCategory.READY,
            courierUuid = job.job.courierUuid,
            roverArrived = jobState?.isRoverOutside ?: false,
            courierArrivingNow = jobState?.isCourierArrivingNow ?: false,
            shouldShowCurbsideHandoff = jobState?.shouldShowCurbsideHandoff(job.job) ?: false,
            readyJobItems = listOf(job)
        )
    }

    /**
     * Returns HIDDEN when the job has no state. openManifest and openIssueMode use this as their
     * default category.
     */
    private fun getJobStateCategory(jobUuid: String): JobStateController.JobCategory {
        return getJobState(jobUuid)?.jobCategory ?: JobStateController.JobCategory.HIDDEN
    }

    /**
     * Handles a successful update in this order: end loading, store the returned job in the
     * controller, record the reason for the next flow-exit event, and close issue mode. Then it
     * posts either the confirmation dialog or the cancelled status.
     */
    private fun handleOrderChange(isOrderCanceled: Boolean, job: Job) {
        setOrPostValue(loadingLiveData, Event(false))
        jobStateController.updateJob(job)
        orderChangeReason = if (isOrderCanceled) "Order Canceled" else "Order Changed"
        dismissIssueMode(DismissIssueModeData())
        if (!isOrderCanceled) {
            setOrPostValue(confirmDialogLiveData, Event(true))
        } else {
            setOrPostValue(jobStatusLiveData, Event(JobManifestType.CANCELLED))
        }
    }

    /**
     * For each non-null status, an accepting store is recorded with STATUS_NO_THROTTLE whatever
     * reason was reported, while any other status keeps its reason and minutes. The toolbar is
     * then republished.
     */
    private fun observeThrottleStatus(): Boolean =
        compositeDisposable.add(
            throttleRepository.getThrottleStatusFlowable()
                .subscribeOn(Schedulers.io())
                .subscribe { throttleStatus ->
                    if (throttleStatus != null) {
                        val reason = if (throttleStatus.isAccepting) {
                            ThrottleReason.STATUS_NO_THROTTLE
                        } else {
                            throttleStatus.throttleReason
                        }
                        manifestState.throttleStatus = ThrottleStatus(
                            throttleStatus.isAccepting,
                            throttleStatus.minutesRemaining,
                            reason
                        )
                        publishPrepTimeToolbarInfo()
                    }
                }
        )

    /**
     * Shared failure path: stop loading and post the buyer-call update error.
     */
    private fun handleRequestFailure() {
        setOrPostValue(loadingLiveData, Event(false))
        setOrPostValue(errorLiveData, Event(AlertDialogUseCase.BUYER_CALL_UPDATE_ORDER_ERROR))
    }

    /**
     * Publishes only once place and throttle status are both set; prep time details may still be
     * null at that point.
     */
    private fun publishPrepTimeToolbarInfo() {
        if (manifestState.hasPlaceAndThrottleStatus()) {
            setOrPostValue(jobManifestResult, Result.success(manifestState))
        }
    }

    /**
     * Counts sub-requests with quantity 0 down from the job's item count, using map only for the
     * decrement. The result is true only when the count reaches exactly 0. Example: three items
     * with two removals leave 1, so false; a third removal gives 0, so true. Null states give
     * false. An untracked job dismisses the manifest and also returns false.
     */
    private fun isAllItemsRemoved(jobUuid: String, states: Map<String, JobUpdateSubRequest>?): Boolean {
        var allRemoved = false
        if (states != null) {
            val job = getJob(jobUuid)
            if (job != null) {
                var itemCount = job.order.items.size
                states.values
                    .filter { state -> state.quantity == 0 }
                    .map { itemCount-- }
                if (itemCount == 0) {
                    allRemoved = true
                }
            } else {
                dismissManifest(DismissManifestData(true))
            }
        }
        return allRemoved
    }

    fun getCallBuyerLiveData(): LiveData<Event<Unit>> = callBuyerLiveData

    fun trackCallBuyerTapped(jobUuid: String) = getBuilderFor(jobUuid)?.let {
        analyticsLogger.logCallBuyerTapped(it.build())
    }

    fun getIssueCompleteLiveData(): LiveData<Event<Unit>> = issueManager.issueRaisedLiveData

    fun getIssueModeExitLiveData(): LiveData<Event<Unit>> = issueModeExitLiveData

    fun setIssueAction(jobUuid: String, action: String) = getBuilderFor(jobUuid)?.let {
        analyticsLogger.logIssueAction(it.setAction(action).build())
    }

    fun getIssueStateLiveData(): LiveData<Result<IssueTypesWrapper>> = issueManager.issueTypesLiveData

    fun trackIssueActionPromptShown(jobUuid: String) = getBuilderFor(jobUuid)?.let {
        analyticsLogger.logIssueActionPromptShown(it.build())
    }

    fun getJob(jobUuid: String): Job? = jobStateController.getJob(jobUuid)

    /**
     * In REGULAR mode, logs the choice type and price; in buyer-call mode, logs through
     * updateBuyerCallType. A null job does nothing.
     */
    fun trackIssueChoiceSelected(issueModeType: IssueModeType, job: Job?, issueChoice: IssueChoice) = job?.let {
        when (issueModeType) {
            IssueModeType.REGULAR -> analyticsLogger.logIssueChoiceSelected(
                getIssueEventsBuilder(it)
                    .setIssueChoiceData(issueChoice.type, issueChoice.price)
                    .build()
            )
            IssueModeType.MERCHANT_BUYER_CALL -> updateBuyerCallType(it.uuid, issueChoice.type)
        }
    }

    /**
     * Returns null unless both the job and its state are tracked.
     */
    fun getJobWithState(jobUuid: String): Pair<Job, JobState>? {
        val job = getJob(jobUuid)
        val jobState = getJobState(jobUuid)
        return if (job != null && jobState != null) Pair(job, jobState) else null
    }

    fun trackIssueChoiceUnselected(issueModeType: IssueModeType, job: Job?, issueChoice: IssueChoice) = job?.let {
        when (issueModeType) {
            IssueModeType.REGULAR -> analyticsLogger.logIssueChoiceUnselected(
                getIssueEventsBuilder(it)
                    .setIssueChoiceData(issueChoice.type, issueChoice.price)
                    .build()
            )
            IssueModeType.MERCHANT_BUYER_CALL -> updateBuyerCallIssueType(it.uuid, issueChoice.type)
        }
    }

    fun trackIssueModeEntered(jobUuid: String, isCustomerCallFlow: Boolean) = getBuilderFor(jobUuid)?.let {
        if (isCustomerCallFlow) {
            analyticsLogger.logIssueModeEntered(it.setEnterModeEventData("Customer Call Flow").build())
        } else {
            analyticsLogger.logIssueModeEntered(it.setEnterModeEventData("Issue Mode").build())
        }
    }

    fun getJobState(jobUuid: String): JobState? = jobStateController.getJobState(jobUuid)

    /**
     * A buyer-call exit carries orderChangeReason and then clears it; a regular exit carries no
     * reason.
     */
    fun trackIssueModeExited(issueModeType: IssueModeType, job: Job?) = job?.let {
        when (issueModeType) {
            IssueModeType.REGULAR -> analyticsLogger.logIssueModeExited(getIssueEventsBuilder(it).build())
            IssueModeType.MERCHANT_BUYER_CALL -> trackBuyerCallFlowExit(it.uuid)
        }
    }

    /**
     * Only group numbers 1 to 3 have a name, so any other number, or a null choice list, logs
     * nothing. Buyer-call mode logs the selection without the group name or count.
     */
    fun trackIssueGroupSelected(
        selectedItem: IssueGroupItem,
        issueGroup: Int,
        fragmentIssueModeType: IssueModeType,
        job: Job?
    ) {
        if (job != null) {
            val groupName = when (issueGroup) {
                1 -> "Product Issues Group"
                2 -> "Modifier Choice Issues Group"
                3 -> "Special Instructions Issues Group"
                else -> null
            }
            val issueCount = selectedItem.choices?.size
            if (groupName != null && issueCount != null) {
                when (fragmentIssueModeType) {
                    IssueModeType.REGULAR -> analyticsLogger.logIssueGroupSelected(
                        getIssueEventsBuilder(job)
                            .setIssueGroupData(groupName, issueCount)
                            .build()
                    )
                    IssueModeType.MERCHANT_BUYER_CALL -> trackBuyerCallIssueGroupSelected(job.uuid)
                }
            }
        }
    }

    fun getJobBundleLiveDataPublic(): LiveData<JobListAdapterData> = jobBundleLiveData

    fun trackItemRemoved(jobUuid: String, itemRemoved: Boolean) = getBuilderFor(jobUuid)?.let {
        analyticsLogger.logItemRemoved(
            it.setItemRemoved(itemRemoved)
                .build()
        )
    }

    /**
     * Returns only NEW-category jobs. Their count feeds refreshJobCount and the screen name
     * recorded when a manifest opens.
     */
    fun getNewJobs(): List<Job> = jobStateController.getJobsByCategory(JobStateController.JobCategory.NEW)

    fun trackConfirmChangesShown(jobUuid: String) = getBuilderFor(jobUuid)?.let {
        analyticsLogger.logConfirmChangesShown(it.build())
    }

    /**
     * Posts to jobDataLiveData, not readyManifestLiveData, pairing the tracked job and its state
     * with the fetched prep time. A failed prep-time fetch or an untracked job dismisses the
     * manifest instead.
     */
    fun loadReadyManifest(jobUuid: String) {
        fetchPrepTime().subscribe(object : ResponseObserver<PrepTimeDetails>() {
            override fun onFailure(e: Throwable) {
                dismissManifest(DismissManifestData())
            }

            override fun onResult(details: PrepTimeDetails) {
                val jobWithState = getJobWithState(jobUuid)
                if (jobWithState != null) {
                    setOrPostValue(
                        jobDataLiveData,
                        Event(NewOrderManifestData(JobManifestData(jobWithState.first, jobWithState.second), details))
                    )
                } else {
                    dismissManifest(DismissManifestData())
                }
            }
        })
    }

    fun trackConfirmChangesAction(jobUuid: String, action: String) = getBuilderFor(jobUuid)?.let {
        analyticsLogger.logConfirmChangesAction(
            it.setAction(action)
                .build()
        )
    }

    fun getJobDataLiveData(): LiveData<Event<NewOrderManifestData>> = jobDataLiveData

    fun getReadyManifestLiveData(): LiveData<Event<ReadyManifestData>> = readyManifestLiveData

    /**
     * Loads a ready job's manifest: the tracked job with its state, or else the job fetched from
     * the place with a fresh state. A failure is logged and dismisses the manifest.
     */
    fun loadReadyJobManifest(jobUuid: String): Boolean =
        disposables.add(
            (getJobWithState(jobUuid)?.let { Single.just(ReadyManifestData(JobManifest(it.first, it.second))) }
                ?: jobService.fetchJob(jobUuid, true, false).map(JobToManifestWrapperMapper.INSTANCE))
                .subscribeOn(Schedulers.io())
                .subscribe({ setOrPostValue(readyManifestLiveData, Event(it)) }, { e ->
                    JobStateErrorLogger.INSTANCE.accept(e)
                    dismissManifest(DismissManifestData())
                })
        )

    fun trackConfirmChangesDismissed(jobUuid: String) = getBuilderFor(jobUuid)?.let {
        analyticsLogger.logConfirmChangesDismissed(it.build())
    }

    fun getJobCountLiveData(): LiveData<Event<Int>> = jobCountLiveData

    fun setJobSelectionAction(jobUuid: String, action: String) = getBuilderFor(jobUuid)?.let {
        analyticsLogger.logJobSelectionAction(it.setAction(action).build())
    }

    fun getJobLiveData(): LiveData<Event<Job>> = jobLiveData

    fun trackJobSelectionShown(jobUuid: String) = getBuilderFor(jobUuid)?.let {
        analyticsLogger.logJobSelectionShown(it.build())
    }

    fun getJobListLiveData(): LiveData<List<Job>> = jobListLiveData

    fun getIssuesLiveData(): LiveData<Event<Result<List<Issue>>>> = issueManager.issuesLiveData

    /**
     * Re-queues the first pending notification for this job; nothing happens when none matches.
     */
    fun showJobNotification(jobUuid: String) =
        notificationRepository.getPendingNotifications().firstOrNull { it.jobUuid == jobUuid }?.let {
            notificationRepository.queueNotification(it)
        }

    fun refreshJobCount() {
        setOrPostValue(jobCountLiveData, Event(getNewJobs().size))
    }

    fun cancelAllNotifications() {
        notificationRepository.reset()
    }

    fun getPrepTimeDetails(): LiveData<Event<PrepTimeToolbarInfo>> = prepTimeDetailsLiveData

    fun startNotificationController(): NotificationController {
        val controller = notificationRepository
        // The controller reads its jobs from the JobStore it was built with; starting shows the
        // pending notifications.
        controller.activatePending()
        return controller
    }

    /**
     * Asks the repository to refresh this config and subscribes with a default ResponseObserver;
     * nothing in this class acts on the result.
     */
    fun cancelNotification(config: NotificationConfig) {
        notificationRepository.refreshNotification(config).subscribe(ResponseObserver())
    }

    fun getManifestResultData(): LiveData<Result<PrepTimeToolbarInfo>> = jobManifestResult

    fun onDndAccessGranted() {
        Log.d(CLASS_TAG, "DND access permission granted")
        dismissBlocker(BlockerType.DND_ACCESS)
        analyticsLogger.logDndAccessGranted()
    }

    /**
     * Fetches prep time first, then passes the position, details and task to updatePrepTime. If
     * the fetch fails, it is only logged and the task does not run.
     */
    fun runJobTask(position: Int, jobTask: JobTaskManager.JobTask) {
        fetchPrepTime().subscribe(object : ResponseObserver<PrepTimeDetails>() {
            override fun onFailure(e: Throwable) {
                Log.e(CLASS_TAG, "Invalid prepTimeDetails", e)
            }

            override fun onResult(prepTimeDetails: PrepTimeDetails) {
                updatePrepTime(position, prepTimeDetails, jobTask)
            }
        })
    }

    /**
     * The tracked-job lookup sits inside flatMap, so it runs at subscription time on the io
     * thread. An untracked job is fetched and given a fresh JobState. Any failure dismisses the
     * manifest.
     */
    fun loadBuyerManifest(jobUuid: String) {
        Single.just(jobUuid)
            .flatMap {
                getJobWithState(jobUuid)?.let { jobWithState ->
                    Single.just(BuyerManifestData(JobManifestData(jobWithState.first, jobWithState.second)))
                } ?: jobService.fetchJob(jobUuid, true, false).map { job ->
                    BuyerManifestData(JobManifestData(job, JobState(job)))
                }
            }
            .subscribeOn(Schedulers.io())
            .subscribe(object : ResponseObserver<BuyerManifestData>() {
                override fun onFailure(e: Throwable) {
                    dismissManifest(DismissManifestData())
                }

                override fun onResult(data: BuyerManifestData) {
                    setOrPostValue(buyerManifestLiveData, Event(data))
                }
            })
    }

    fun startCustomerCallFlow() {
        analyticsLogger.logFlowStarted("Customer Call Flow")
        setOrPostValue(callBuyerLiveData, Event(Unit))
    }

    fun getBuyerManifestLiveData(): LiveData<Event<BuyerManifestData>> = buyerManifestLiveData

    /**
     * Issue mode always exits; the ON_HOLD status is posted only when the job is put on hold.
     */
    fun setOnHold(isHold: Boolean) {
        setOrPostValue(issueModeExitLiveData, Event(Unit))
        if (isHold) {
            setOrPostValue(jobStatusLiveData, Event(JobManifestType.ON_HOLD))
        }
    }

    fun dismissIssueMode(dismissIssueModeData: DismissIssueModeData) {
        setOrPostValue(dismissIssueModeLiveData, Event(dismissIssueModeData))
    }

    fun getAnimationLiveData(): LiveData<Event<FragmentRequestAnimationData>> = animationLiveData

    /**
     * Declining changes posts false to the confirm dialog and sets the reason used by the next
     * flow-exit event.
     */
    fun clearNoChanges() {
        setOrPostValue(confirmDialogLiveData, Event(false))
        orderChangeReason = "No Changes"
    }

    fun dismissManifest(dismissManifestData: DismissManifestData) {
        setOrPostValue(dismissManifestLiveData, Event(dismissManifestData))
    }

    fun getIssueErrorLiveData(): LiveData<Event<ErrorType>> = issueManager.alertLiveData

    /**
     * Posts the same event that callBuyer posts after a mask fetch, but without fetching or
     * updating the stored mask and extension.
     */
    fun onCallBuyerRequested() {
        setOrPostValue(buyerCallLiveData, Event(true))
    }

    /**
     * Event counterpart of publishPrepTimeToolbarInfo, with the same requirement that place and
     * throttle status both be set.
     */
    fun publishPrepTimeDetails() {
        if (manifestState.hasPlaceAndThrottleStatus()) {
            setOrPostValue(prepTimeDetailsLiveData, Event(manifestState))
        }
    }

    fun getNoChangesLiveData(): LiveData<Event<Unit>> = noChangesLiveData

    /**
     * A test job gets the unavailable dialog without a network call. Otherwise a fetched mask and
     * extension are stored for the getters and the call dialog is requested; a failed fetch posts
     * the call-buyer error.
     */
    fun callBuyer(jobUuid: String) {
        val job = jobStateController.getJob(jobUuid)
        if (job != null && job.isTestJob) {
            setOrPostValue(errorLiveData, Event(AlertDialogUseCase.BUYER_CALL_UNAVAILABLE))
            return
        }
        compositeDisposable.add(
            jobService.getBuyerPhoneMask(jobUuid)
                .subscribeOn(Schedulers.io())
                .subscribe({ response ->
                    buyerPhoneMask = LocaleUtils.formatPhoneNumber(response.buyerMask)
                    buyerExtension = response.buyerExtension
                    setOrPostValue(buyerCallLiveData, Event(true))
                    getBuilderFor(jobUuid)?.let { builder ->
                        analyticsLogger.logBuyerPhoneMaskFetched(builder.build())
                    }
                }, { e ->
                    setOrPostValue(errorLiveData, Event(AlertDialogUseCase.CALL_BUYER_ERROR))
                    Log.e(CLASS_TAG, "Failed to fetch buyer phone mask")
                    getBuilderFor(jobUuid)?.let { builder ->
                        analyticsLogger.logBuyerPhoneMaskFetchFailed(
                            builder
                                .setRaiseIssueFailureEventData(e.message)
                                .build()
                        )
                    }
                })
        )
    }

    fun getQuantityLiveData(): LiveData<Event<Int>> = quantityLiveData

    /**
     * If the conversion yields no issues, an exception is recorded and nothing is raised. For
     * order changes on a job whose state is not NEW (or that has no state) and whose order reports
     * external status SUCCESS, the printer manager is notified first. Every non-empty list is then
     * raised.
     */
    fun raiseIssues(job: Job, issueChoiceList: List<IssueChoice>) {
        val issues = issueChoiceList.mapTo(ArrayList()) { IssueTypeExtractor.toIssue(it) }
        if (issues.isEmpty()) {
            val e = IllegalStateException("Issues list was empty")
            Log.e(CLASS_TAG, e.message, e)
            CrashReporter.recordException(e)
            return
        }
        if (issueManager.containsOrderChange(issues)) {
            val jobState = jobStateController.getJobState(job.uuid)
            if (jobState?.jobCategory != JobStateController.JobCategory.NEW &&
                job.order?.externalStatus == Order.ExternalStatus.SUCCESS
            ) {
                printerManager.notifyJob(job)
            }
        }
        issueManager.raiseIssues(job, issues)
    }

    /**
     * Publishes the caller's intent together with the fetched call status; if the fetch fails,
     * nothing is published here.
     */
    fun checkBuyerChangeState(jobUuid: String, shouldUpdateOrder: Boolean): Boolean =
        checkHasCalledBuyer(jobUuid) { hasCalledBuyer ->
            setOrPostValue(manifestChangeLiveData, Event(BuyerChangeState(shouldUpdateOrder, hasCalledBuyer)))
        }

    fun getErrorLiveData(): LiveData<Event<AlertDialogUseCase>> = errorLiveData

    // Warns when the pending modifier removals would leave fewer options than the modifier group requires.
    fun checkModifierRemoval(
        currentlyModifiedJob: Job,
        pendingIssues: List<IssueChoice>,
        issueChoice: IssueChoice,
        position: Int
    ) {
        val orderItem = currentlyModifiedJob.order.findOrderItemById(issueChoice.orderItemUuid)
        // Warns through quantityLiveData when the removals would leave fewer options than
        // minAllowed. Example: a group with 3 options and minAllowed 2, where pending issues
        // hit 2 of its options, leaves 1 < 2, so it warns at that position.
        val optionGroup = JobFormatter.findOptionGroup(issueChoice.resolution, orderItem.optionGroups)
        optionGroup?.knapsackModifierGroupUuid?.let { groupUuid ->
            storeMenuRepository.getModifierGroup(groupUuid)?.let { modifierGroup ->
                val pendingGroups = pendingIssues.mapNotNull { issue ->
                    issue.resolution?.let { JobFormatter.findOptionGroup(it, orderItem.optionGroups) }
                }
                // Counts pending issues that resolve to the same modifier group; the choice being
                // checked counts only if it is already in pendingIssues.
                val removedCount = pendingGroups.filter {
                    it.knapsackModifierGroupUuid == optionGroup.knapsackModifierGroupUuid
                }.size
                if (optionGroup.options.size - removedCount < modifierGroup.minAllowed) {
                    setOrPostValue(quantityLiveData, Event(position))
                }
            }
        } ?: run {
            // Reached when no option group matches, when the group has no menu uuid, or when the
            // menu does not know that uuid. When the modifier group is found, the inner let yields
            // Unit rather than null, so this branch is skipped.
            handleRequestFailure()
        }
    }

    /**
     * Builds and stores the pending request first. Removing every item without any replacement or
     * modification asks for confirmation; otherwise the buyer-call status is fetched and
     * onBuyerCallChecked decides what happens.
     */
    fun updateOrder(pendingIssuesToRaise: List<IssueChoice>, job: Job?, updatedJob: Job?) {
        if (job != null) {
            pendingJobUpdateRequest = buildJobUpdateRequest(pendingIssuesToRaise, job, updatedJob)
            if (isAllItemsRemoved(job.uuid, pendingJobUpdateRequest?.subRequestMaps) &&
                !hasItemReplacedOrModified(pendingIssuesToRaise)
            ) {
                setOrPostValue(errorLiveData, Event(AlertDialogUseCase.CONFIRM_REMOVE_ALL_ORDER_ITEMS))
            } else {
                checkHasCalledBuyer(job.uuid) { hasCalledBuyer ->
                    onBuyerCallChecked(pendingIssuesToRaise, hasCalledBuyer, job, updatedJob)
                }
            }
            // Posted right after the branch above, in both cases, and before the buyer-call fetch
            // returns.
            setOrPostValue(saveCompletedLiveData, Event(Unit))
        } else {
            Log.d(CLASS_TAG, "Failed to update order with null job")
            handleRequestFailure()
        }
    }

    fun getIssueModeOpenLiveData(): LiveData<Event<Pair<IssueModeFragmentData, Boolean>>> = issueModeOpenLiveData

    fun clearJob(jobUuid: String) {
        jobStateController.hideJob(jobUuid)
        analyticsLogger.logJobDismissed()
    }

    fun canDeliverJob(job: Job): Boolean {
        return issueManager.canRaiseIssue(job, getApplication<Application>())
    }

    fun getManifestResultLiveData(): LiveData<Event<Result<JobManifestFragmentData>>> = placeResultLiveData

    /**
     * Stores the place, starts throttle observation, then fetches prep time. Only details with a
     * default prep time are kept, but the toolbar is republished either way. The toolbar appears
     * only after a throttle status has arrived. Errors are posted to jobManifestResult.
     */
    fun loadPrepTimeDetails(): Boolean =
        compositeDisposable.add(
            PlaceAuth.forSession(userSession)
                .flatMap {
                    // The place is stored before throttle observation starts, so the first
                    // throttle emission already finds it set.
                    manifestState.place = it.place
                    observeThrottleStatus()
                    fetchPrepTime()
                }
                .subscribe({ prepTimeDetails ->
                    if (prepTimeDetails.hasDefaultPrepTime()) {
                        manifestState.prepTimeDetails = prepTimeDetails
                    }
                    publishPrepTimeToolbarInfo()
                }, { e ->
                    setOrPostValue(jobManifestResult, Result.error(e as Exception))
                })
        )

    fun getBuyerCallLiveData(): LiveData<Event<Boolean>> = buyerCallLiveData

    fun showMigrationGuide() {
        showBlocker(BlockerType.UBER_MIGRATION_GUIDE_CAROUSEL)
    }

    fun getPrintResultLiveData(): LiveData<Event<PrintResult>> = manifestActionLiveData

    fun postAnimationData(animationData: FragmentRequestAnimationData) {
        setOrPostValue(animationLiveData, Event(animationData))
    }

    /**
     * Detaches the four sources and the forever observer, so the mediator stops calling
     * reloadJobList. It then clears the shared issue and change-order state.
     */
    override fun onCleared() {
        super.onCleared()
        jobSourcesMediator.removeSource(acceptedJobLiveData)
        jobSourcesMediator.removeSource(confirmedJobLiveData)
        jobSourcesMediator.removeSource(readyJobLiveData)
        jobSourcesMediator.removeSource(updatedJobLiveData)
        jobSourcesMediator.removeObserver(jobSourcesObserver)
        issueManager.clearState()
        changeOrderViewModel.clearState()
    }

    fun getCancelledJobUuidLiveData(): LiveData<Event<String>> = cancelledJobUuidLiveData

    /**
     * Needs no place: posts the issue-mode animation request and the issue-mode data paired with
     * isRestored. The default category is looked up when the call is made, and it is HIDDEN for an
     * untracked job.
     */
    fun openIssueMode(
        jobUuid: String,
        issueModeType: IssueModeType,
        jobCategory: JobStateController.JobCategory = getJobStateCategory(jobUuid),
        issueModeAnimationType: FragmentAnimationType = FragmentAnimationType.ENTER_SLIDE_UP,
        isRestored: Boolean = false,
        reportIssueFromCustomerCallFlow: Boolean
    ) {
        postManifest(
            Event(
                FragmentRequestAnimationData(
                    jobUuid,
                    JobManifestType.fromJobCategory(jobCategory),
                    issueModeAnimationType,
                    ManifestFragmentType.FRAGMENT_TYPE_ISSUE_MODE
                )
            ),
            issueModeData = Event(
                Pair(
                    IssueModeFragmentData(
                        issueModeType,
                        JobManifestType.fromJobCategory(jobCategory),
                        jobUuid,
                        reportIssueFromCustomerCallFlow
                    ),
                    isRestored
                )
            )
        )
    }

    fun getLoadingLiveData(): LiveData<Event<Boolean>> = loadingLiveData

    /**
     * Stores the bundled test job as pending in the cache, adds it to the controller, and
     * publishes it.
     */
    fun createTestJob(context: Context) {
        val job = JobsCache.loadTestJob(context)
        jobsRepository.setPendingJob(job)
        jobStateController.addJob(job)
        setOrPostValue(jobLiveData, Event(job))
        analyticsLogger.logTestOrderCreated()
    }

    fun getHasJobsLiveData(): LiveData<Event<Boolean>> = hasJobsLiveData

    /**
     * Needs the current place: a fetch error or a null place posts an error result. Otherwise an
     * explicit manifestType takes precedence over the one derived from the category. The screen is
     * tracked with the count of new jobs, then the animation request and manifest data are posted.
     */
    fun openManifest(
        jobUuid: String,
        jobCategory: JobStateController.JobCategory = getJobStateCategory(jobUuid),
        manifestType: JobManifestType? = null,
        manifestAnimationType: FragmentAnimationType = FragmentAnimationType.ENTER_CIRCULAR_REVEAL
    ) {
        userSession.fetchCurrentPlace().subscribe(object : ResponseObserver<Result<Place>>() {
            override fun onFailure(e: Throwable) {
                setOrPostValue(placeResultLiveData, Event(Result.error(e as Exception)))
            }

            override fun onResult(result: Result<Place>) {
                val place = result.data
                if (place != null) {
                    val type = manifestType ?: JobManifestType.fromJobCategory(jobCategory)
                    trackManifestOpened(getNewJobs().size, type)
                    postManifest(
                        Event(
                            FragmentRequestAnimationData(
                                jobUuid,
                                type,
                                manifestAnimationType,
                                ManifestFragmentType.FRAGMENT_TYPE_MANIFEST
                            )
                        ),
                        Event(Result.success(JobManifestFragmentData(type, jobUuid, place)))
                    )
                } else {
                    setOrPostValue(
                        placeResultLiveData,
                        Event(Result.error(MerchantApiException("Could not retrieve place")))
                    )
                }
            }
        })
    }

    /**
     * Records which manifest was opened and how many new orders were waiting at that moment.
     */
    private fun trackManifestOpened(newJobCount: Int, type: JobManifestType) {
        analyticsLogger.trackScreen("Manifest ${type.name} ($newJobCount new)")
    }

    fun getBuyerExtension(): String? = buyerExtension

    fun getAnimationDataLiveData(): LiveData<Event<FragmentAnimationData>> = animationDataLiveData

    fun getJobCount(): Int = jobStateController.getJobCount()

    /**
     * A request built with true replaces any pending edits before it is sent.
     */
    fun cancelOrder(jobUuid: String) {
        pendingJobUpdateRequest = JobUpdateRequest(true)
        sendJobUpdate(jobUuid)
    }

    fun postPrintResult(printResult: PrintResult) {
        setOrPostValue(manifestActionLiveData, Event(printResult))
    }

    fun getBuyerPhoneMask(): String? = buyerPhoneMask

    /**
     * Rebuilds the pending request from the choices, turns loading on and sends the request. The
     * Any result is the value of whichever branch ran: sendJobUpdate's result or Unit. A null job
     * takes the failure path.
     */
    fun submitOrderUpdate(issues: List<IssueChoice>, job: Job?, updatedJob: Job?): Any {
        return job?.let {
            pendingJobUpdateRequest = buildJobUpdateRequest(issues, it, updatedJob)
            pendingJobUpdateRequest?.let { _ ->
                setOrPostValue(loadingLiveData, Event(true))
                sendJobUpdate(it.uuid)
            }
        } ?: run {
            Log.d(CLASS_TAG, "Failed to update order with null job")
            handleRequestFailure()
        }
    }

    /**
     * Reads and then clears the pending request, so it must run after sendJobUpdate has used it.
     * The cancelled-job event fires only when that request cancelled the order or removed an item
     * or modifier, and the buyer did change. Example: a request that only updates a price never
     * fires it.
     */
    fun onJobChanged(jobUuid: String, jobChangeType: JobManifestFragment.BuyerChangeState) {
        val request = pendingJobUpdateRequest
        val shouldNotify = request?.let { it.cancelOrder || it.itemOrModifierRemoved } ?: false
        pendingJobUpdateRequest = null
        if (shouldNotify && jobChangeType == JobManifestFragment.BuyerChangeState.MERCHANT_BUYER_DID_CHANGE) {
            setOrPostValue(cancelledJobUuidLiveData, Event(jobUuid))
        }
    }

    fun getJobStatusLiveData(): LiveData<Event<JobManifestType>> = jobStatusLiveData

    /**
     * Tells the store status whether any job exists, publishes the ON_HOLD jobs as the plain job
     * list, then rebuilds the bundle, the new-job count and the has-jobs flag.
     */
    override fun refresh() {
        super.refresh()
        storeStatusRepository.setHasPendingOrders(jobStateController.getJobCount() > 0)
        val onHoldJobs = jobStateController.getJobsByCategory(JobStateController.JobCategory.ON_HOLD)
        setOrPostValue(jobListLiveData, onHoldJobs)
        reloadJobList()
        refreshJobCount()
        setOrPostValue(hasJobsLiveData, Event(jobStateController.hasJobs()))
    }

    /**
     * Prep time is fetched before the job, so a prep-time failure dismisses the manifest without
     * looking up the job. Printer readiness is read at the moment the data is built.
     */
    fun loadJobManifest(jobUuid: String) {
        Single.just(jobUuid)
            .flatMap { fetchPrepTime() }
            .flatMap { prepTimeDetails ->
                getJobWithState(jobUuid)?.let { jobWithState ->
                    Single.just(
                        ConfirmManifestData(
                            JobManifestData(jobWithState.first, jobWithState.second),
                            printerManager.isReady(),
                            prepTimeDetails
                        )
                    )
                } ?: jobService.fetchJob(jobUuid, true, false).map { job ->
                    val jobState = JobState(job)
                    ConfirmManifestData(
                        JobManifestData(job, jobState),
                        printerManager.isReady(),
                        prepTimeDetails
                    )
                }
            }
            .subscribeOn(Schedulers.io())
            .subscribe(object : ResponseObserver<ConfirmManifestData>() {
                override fun onFailure(e: Throwable) {
                    dismissManifest(DismissManifestData())
                }

                override fun onResult(data: ConfirmManifestData) {
                    setOrPostValue(manifestDataLiveData, Event(data))
                }
            })
    }

    fun reportIssueType(jobUuid: String, issueType: String) {
        issueManager.selectIssueType(jobUuid, issueType)
    }

    /**
     * Keeps the request's animation and fragment types and adds the measured coordinates.
     */
    fun postAnimationCoordinates(
        data: FragmentRequestAnimationData,
        coordinates: Pair<Int, Int>
    ) {
        postAnimationDataFragment(FragmentAnimationData(coordinates, data.fragmentAnimationType, data.jobFragmentType))
    }

    fun getManifestDataLiveData(): LiveData<Event<ConfirmManifestData>> = manifestDataLiveData

    /**
     * Hiding the blockers also re-sends whether the store is open, based on
     * storeStatusRepository's current status.
     */
    fun toggleBlocker(show: Boolean) {
        if (show) {
            startUpdateCheck()
        } else {
            dismissBlockers()
            jobStateController.setStoreOpen(StoreStatus.isOpen(storeStatusRepository.status))
        }
    }

    fun postAnimationDataFragment(data: FragmentAnimationData) {
        setOrPostValue(animationDataLiveData, Event(data))
    }

    /**
     * A tracked job without a state throws inside flatMap, which logs and dismisses the manifest.
     * An untracked job is fetched and given a fresh JobState.
     */
    fun loadJobManifestData(jobUuid: String): Boolean {
        return compositeDisposable.add(
            Single.just(jobUuid)
                .flatMap { uuid ->
                    val job = getJob(uuid)
                    if (job != null) {
                        getJobState(uuid)?.let { Single.just(JobManifestData(job, it)) }
                            ?: throw RuntimeException("Could not get Job or Job State for $uuid")
                    } else {
                        jobService.fetchJob(jobUuid, true, false).map { JobManifestData(it, JobState(it)) }
                    }
                }
                .subscribeOn(Schedulers.io())
                .subscribe({ manifestData ->
                    setOrPostValue(jobManifestLiveData, Event(manifestData))
                }, { e ->
                    Log.e(CLASS_TAG, "Unable to get the manifestType", e)
                    dismissManifest(DismissManifestData())
                })
        )
    }

    /**
     * Sends the pending request without clearing it. On success, handleOrderChange runs and the
     * number of touched items is logged. On failure, loading stops, the error is posted and the
     * failure message is logged, or "Unknown error" when there is no message. With no pending
     * request, it fails at once.
     */
    fun sendJobUpdate(jobUuid: String): Any {
        val request = pendingJobUpdateRequest
        return if (request != null) {
            compositeDisposable.add(
                jobService.updateJob(jobUuid, request)
                    .subscribeOn(Schedulers.io())
                    .subscribe({ updatedJob ->
                        handleOrderChange(request.cancelOrder, updatedJob)
                        updateItemCount(jobUuid, request.subRequestMaps?.size ?: 0, request.cancelOrder)
                    }, { e ->
                        Log.d(CLASS_TAG, "Failed to update order${e.message}")
                        handleRequestFailure()
                        raiseIssueFailed(jobUuid, e.message ?: "Unknown error")
                    })
            )
        } else {
            handleRequestFailure()
        }
    }

    fun getJobManifestLiveData(): LiveData<Event<JobManifestData>> = jobManifestLiveData

    /**
     * The empty error handler ignores failures, and a null job publishes nothing.
     */
    fun fetchRemoteJob(jobUuid: String): Boolean {
        return compositeDisposable.add(
            jobStateManager.fetchJobFromPlace(jobUuid, false, true).subscribe({ job ->
                if (job != null) {
                    setOrPostValue(remoteManifestLiveData, Event(JobManifestData(job, JobState(job))))
                }
            }, { })
        )
    }

    fun getRemoteManifestLiveData(): LiveData<Event<JobManifestData>> = remoteManifestLiveData

    fun getManifestChangeLiveData(): LiveData<Event<BuyerChangeState>> = manifestChangeLiveData

    fun trackIssueTypeSelected(
        issueModeType: IssueModeType,
        job: Job?,
        selectedIssueResponse: IssueTypeResponse
    ) = job?.let {
        when (issueModeType) {
            IssueModeType.REGULAR -> analyticsLogger.logIssueTypeSelected(
                getIssueEventsBuilder(it).setIssueType(selectedIssueResponse.type).build()
            )
            IssueModeType.MERCHANT_BUYER_CALL -> trackBuyerCallIssueTypeSelected(it.uuid)
        }
    }

    fun getConfirmDialogLiveData(): LiveData<Event<Boolean>> = confirmDialogLiveData

    fun getDismissIssueModeLiveData(): LiveData<Event<DismissIssueModeData>> = dismissIssueModeLiveData

    fun trackBuyerCallStarted(jobUuid: String) = getBuilderFor(jobUuid)?.let {
        analyticsLogger.logBuyerCallStarted(it.build())
    }

    fun getSaveCompletedLiveData(): LiveData<Event<Unit>> = saveCompletedLiveData

    fun getDismissManifestLiveData(): LiveData<Event<DismissManifestData>> = dismissManifestLiveData

    fun trackBuyerCallEnded(jobUuid: String) = getBuilderFor(jobUuid)?.let {
        analyticsLogger.logBuyerCallEnded(it.build())
    }

    /**
     * Builds a manifest entry with a fresh JobState derived from the job alone.
     */
    private class JobToManifestEntryMapper : Function<Job, JobManifest> {
        companion object {
            val INSTANCE = JobToManifestEntryMapper()
        }

        override fun apply(job: Job): JobManifest {
            return JobManifest(job, JobState(job))
        }
    }

    /**
     * Used by loadReadyJobManifest for jobs fetched from the service, each given a fresh JobState.
     */
    private class JobToManifestWrapperMapper : Function<Job, ReadyManifestData> {
        companion object {
            val INSTANCE = JobToManifestWrapperMapper()
        }

        override fun apply(job: Job): ReadyManifestData {
            return ReadyManifestData(JobManifest(job, JobState(job)))
        }
    }

    /**
     * Logs fetch failures under the outer class's tag.
     */
    private class JobStateErrorLogger : Consumer<Throwable> {
        companion object {
            val INSTANCE = JobStateErrorLogger()
        }

        override fun accept(throwable: Throwable) {
            Log.e(CLASS_TAG, "Unable to fetch the job state", throwable)
        }
    }

    private class NoOpResourceObserver : Observer<Event<Result<out Job>>> {
        companion object {
            val INSTANCE = NoOpResourceObserver()
        }

        override fun onChanged(t: Event<Result<out Job>>?) {
            // no-op;
        }
    }

    /**
     * Performs the same two steps as sendJobUpdate's success handler: handle the order change,
     * then log the item count and cancel flag.
     */
    private class JobUpdateConsumer internal constructor(
        private val request: JobUpdateRequest,
        private val viewModel: JobListViewModel,
        private val orderUuid: String
    ) : Consumer<Job> {
        override fun accept(updatedJob: Job) {
            val cancelOrder = request.cancelOrder
            viewModel.handleOrderChange(cancelOrder, updatedJob)

            val subRequestMapCount = request.subRequestMaps?.size ?: 0
            val cancelItemCount = request.cancelOrder
            viewModel.updateItemCount(orderUuid, subRequestMapCount, cancelItemCount)
        }
    }

    // Submits the issues once it is known whether the prep time was updated.
    private class JobStatusCallback(
        private val originalJob: Job,
        private val viewModel: JobListViewModel,
        private val issues: List<Issue>,
        private val handoffJob: Job
    ) : (Boolean) -> Unit {
        override fun invoke(prepTimeUpdated: Boolean) {
            // After a prep-time update the handed-off job is the current one.
            viewModel.issueManager.reportIssues(
                if (prepTimeUpdated) handoffJob else originalJob,
                issues
            )
        }
    }
}
