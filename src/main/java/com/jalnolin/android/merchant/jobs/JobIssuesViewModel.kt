/*
 * Turns issues a merchant reports on a job into server requests and analytics events, and exposes
 * the outcomes through LiveData. reportIssues sorts a batch by issue type. Wrong product prices
 * and modifier-choice problems are first sent to StoreMenuRepository as menu updates, and whatever
 * those updates fail to apply is handed to sendIssues, which posts to IssueRepository. Rover
 * issues from handleIssueType either reject a recently assigned rover or raise a single issue.
 * Every async call subscribes on the io scheduler, is held in one CompositeDisposable and reports
 * back through raisedIssues, addressedEvents, errorEvents or issueTypes.
 */
package com.jalnolin.android.merchant.jobs

import android.content.Context
import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.jalnolin.android.merchant.util.extensions.setOrPostValue
import com.jalnolin.android.merchant.analytics.AnalyticsTracker
import com.jalnolin.android.merchant.analytics.CrashReporter
import com.jalnolin.android.merchant.base.BaseViewModel
import com.jalnolin.android.merchant.issues.IssueRepository
import com.jalnolin.android.merchant.issues.IssueTypesWrapper
import com.jalnolin.android.merchant.jobs.manifest.IssueManifest
import com.jalnolin.android.merchant.jobs.manifest.JobManifestReport
import com.jalnolin.android.merchant.service.model.Job
import com.jalnolin.android.merchant.service.model.OrderItem
import com.jalnolin.android.merchant.service.model.issue.CreateIssueResponse
import com.jalnolin.android.merchant.service.model.issue.Issue
import com.jalnolin.android.merchant.service.model.issue.IssueType
import com.jalnolin.android.merchant.service.util.Result
import com.jalnolin.android.merchant.storemenu.ItemIssue
import com.jalnolin.android.merchant.storemenu.MenuEditEvent
import com.jalnolin.android.merchant.storemenu.OptionIssueItem
import com.jalnolin.android.merchant.storemenu.StoreMenuRepository
import com.jalnolin.android.merchant.util.ErrorType
import com.jalnolin.android.merchant.util.Event
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

/**
 * Keeps no job of its own: each call takes a job or its uuid and reads the current copy from
 * jobStateController when it needs stored state.
 */
class JobIssuesViewModel(
        private val analyticsLogWrapper: AnalyticsTracker,
        private val jobStateController: JobStore,
        private val jobStateManager: JobRepository,
        private val issuesRepository: IssueRepository,
        private val storeMenuRepository: StoreMenuRepository
) : BaseViewModel() {
    /**
     * Holds the latest result of fetchIssueTypes as a plain Result rather than an Event, so an
     * observer that subscribes again sees the last value.
     */
    private val issueTypes: MutableLiveData<Result<IssueTypesWrapper>> = MutableLiveData()
    /**
     * Set once per finished post in sendIssues, as success with the posted list or as an error;
     * the Event wrapper lets each result be handled once.
     */
    private val raisedIssues: MutableLiveData<Event<Result<List<Issue>>>> = MutableLiveData()
    private val errorEvents: MutableLiveData<Event<ErrorType>> = MutableLiveData()
    /**
     * Fires when sendIssues finds nothing left to post, meaning menu updates resolved every issue.
     */
    private val addressedEvents: MutableLiveData<Event<Unit>> = MutableLiveData()
    /**
     * Owns every subscription started here and is emptied in clearState.
     */
    private val disposables = CompositeDisposable()

    private companion object {
        val logTag: String = JobIssuesViewModel::class.java.name ?: ""
        // A rover counts as assigned only within five minutes (300000 ms) of its assignment
        // timestamp; see isRoverAssigned.
        val roverWindowMillis: Long = TimeUnit.MINUTES.toMillis(5)
    }

    fun getErrorEvents(): LiveData<Event<ErrorType>> {
        return errorEvents
    }
    /**
     * Handles a rover issue selected for the given job.
     */
    fun handleIssueType(jobUuid: String, issueType: String) {
        // Only the three rover types are handled; any other key is ignored and sends no event.
        when (IssueType.getIssueTypeFromKey(issueType)) {
            IssueType.ROVER_TALK_TO_AGENT -> {
                analyticsLogWrapper.trackRoverIssueTalkToSupportAgentClicked()
                // Talk-to-agent never rejects a rover. It goes straight to raiseSingleIssue, which
                // refuses if the job already has open issues.
                raiseSingleIssue(jobUuid, issueType)
            }
            IssueType.ROVER_ORDER_TOO_LARGE -> {
                // The lambda receives the assigned flag, so the click is tracked with that flag
                // before any request is made.
                handleRoverRequest(jobUuid, issueType) {
                    analyticsLogWrapper.trackRoverIssueOrderTooLargeClicked(it)
                }
            }
            IssueType.ROVER_TOO_BUSY -> {
                handleRoverRequest(jobUuid, issueType) {
                    analyticsLogWrapper.trackRoverIssueTooBusyClicked(it)
                }
            }
            else -> {}
        }
    }

    /**
     * Reads open issues from the stored job's issues list. A job missing from the store posts
     * GENERIC_NETWORK_ERROR and returns false; the caller then finds the job null again and
     * returns without a further event.
     */
    private fun hasOpenIssues(jobUuid: String): Boolean {
        val job = jobStateController.getJob(jobUuid)
        if (job == null) {
            setOrPostValue(errorEvents, Event(ErrorType.GENERIC_NETWORK_ERROR))
        } else {
            val openIssues: List<Issue>? = job.issues
            return !openIssues.isNullOrEmpty()
        }
        return false
    }

    /**
     * Posts issues to the server and is the single exit for every path. previousIssues are issues
     * whose menu update failed; they are appended to issuesList, which is changed in place, so
     * they are raised as plain issues instead. Example: two failed price updates plus one other
     * issue post three issues.
     */
    private fun sendIssues(job: Job, previousIssues: List<Issue>?, issuesList: MutableList<Issue>) {
        // Adding back the failed issues to the list
        if (!previousIssues.isNullOrEmpty()) {
            Log.d(logTag, "adding ${previousIssues.size} issues back to the list")
            issuesList.addAll(previousIssues)
        }

        // Nothing is left to post because menu updates resolved every issue. The job is marked
        // through setPriceUpdateIssue and addressedEvents fires instead of raisedIssues.
        if (issuesList.isEmpty()) {
            jobStateController.setPriceUpdateIssue(job.uuid)
            setOrPostValue(addressedEvents, Event(Unit))
            Log.d(logTag, "All issues have been addressed, no further action")
            return
        }

        // No observeOn is applied, so these callbacks are not switched back to the main thread.
        disposables.add(
            issuesRepository.postJobIssues(job, issuesList)
                .subscribeOn(Schedulers.io())
                .subscribe( { resp: CreateIssueResponse? ->
                        if (!job.isTestJob()) reportIssueEvents(job, issuesList)
                        // On success the posted issues are marked open on the stored job before
                        // observers are notified, so a later hasOpenIssues check sees them. Test
                        // jobs skip only the analytics.
                        stubOpenIssues(job, issuesList)
                        setOrPostValue(raisedIssues, Event(Result.success(issuesList)))
                }, { error: Throwable ->
                    Log.e(logTag,"Report issue resulted in error ${error.message}")
                    // On failure a manifest carrying the error message is tracked and raisedIssues
                    // gets an error Result; the stored job is left unchanged.
                    val builder = IssueManifest.IssueManifestBuilder(job)
                    builder.setFailureReason(error.message)
                    val report = builder.build()
                    analyticsLogWrapper.trackIssueModeReportIssueSubmitFailure(report)
                    setOrPostValue(raisedIssues, Event(Result.error(error as Exception)))
                })
        )
    }

    /**
     * Refuses to raise a second issue on a job that already has open ones and posts
     * ROVER_ISSUE_ALREADY_RAISED instead.
     */
    private fun raiseSingleIssue(jobUuid: String, issueTypeKey: String) {
        if (hasOpenIssues(jobUuid)) {
            // an issue has already been raised for this job
            setOrPostValue(errorEvents, Event(ErrorType.ROVER_ISSUE_ALREADY_RAISED))
        } else {
            val job = jobStateController.getJob(jobUuid) ?: return
            // Builds a one-element list with no previous issues, so sendIssues never takes its
            // empty branch from here.
            val issue = Issue.Builder(issueTypeKey).createIssueRequest()
            sendIssues(job, null, mutableListOf(issue))
        }
    }

    /**
     * Chooses between rejecting the rover and raising the issue, based on isRoverAssigned.
     * Example: a rover assigned 3 minutes ago is rejected, while one assigned 6 minutes ago is
     * outside the window, so the issue is raised. Returns the assigned flag.
     */
    private fun handleRoverRequest(jobUuid: String, issueTypeKey: String, function: (Boolean) -> Unit): Boolean {
        val isAssigned = isRoverAssigned(jobUuid)
        function(isAssigned)

        if (isAssigned) {
            // rover already assigned -> reject rover
            disposables.add(
                jobStateManager.rejectRover(jobUuid)
                    .subscribeOn(Schedulers.io())
                    .subscribe( { job ->
                        analyticsLogWrapper.trackRoverRejectSuccess(issueTypeKey, JobManifestReport.ManifestBuilder(job).build())
                        // ROVER_REJECT_CONFIRM travels on the error channel as a confirmation. The
                        // job returned by rejectRover then replaces the stored one.
                        setOrPostValue(errorEvents, Event(ErrorType.ROVER_REJECT_CONFIRM))
                        jobStateController.updateJob(job)
                    }, { error: Throwable? ->
                        Log.e(logTag, "Failed to reject rover: ${error?.message}")
                        setOrPostValue(errorEvents, Event(ErrorType.GENERIC_NETWORK_ERROR))
                    })
            )
        } else {
            raiseSingleIssue(jobUuid, issueTypeKey)
        }

        return isAssigned
    }

    /**
     * Called only after a successful post for a non-test job. The list must not be empty because
     * its first element is read; sendIssues returns before posting an empty list.
     */
    private fun reportIssueEvents(job: Job, issues: List<Issue>) {
        // first, report page level event
        val pageBuilder = IssueManifest.IssueManifestBuilder(job)
        pageBuilder.setIssuesSubmitted(issues.size)
        analyticsLogWrapper.trackIssueModeReportIssueSubmitSuccess(pageBuilder.build())

        // report rover issue event
        if (issues[0].isRoverIssue()) {
            // Reached when the first issue is a rover issue; the rest of the batch then gets no
            // per-item events.
            val issueTypeKey = issues[0].type
            val report = JobManifestReport.ManifestBuilder(job).build()
            analyticsLogWrapper.trackRoverIssueSubmitSuccess(issueTypeKey, report)
            return
        }

        // Issues whose orderItemUuid matches no order item are skipped, and types not listed below
        // send no item event.
        issues.forEach { issue ->
            val item = job.order.findOrderItemById(issue.orderItemUuid) ?: return@forEach
            val issueType: IssueType? = IssueType.getIssueTypeFromKey(issue.type)
            when (issueType) {
                IssueType.MENU_PRICE_WRONG -> {
                    pageBuilder.setPriceIssue(item, issue)
                    analyticsLogWrapper.trackProductIssueSubmit(pageBuilder.build())
                }
                // Out-of-stock issues are recorded through setPriceIssue and the same product
                // event as a wrong price.
                IssueType.OUT_OF_STOCK_PERM, IssueType.OUT_OF_STOCK_TEMP -> {
                    pageBuilder.setPriceIssue(item, issue)
                    analyticsLogWrapper.trackProductIssueSubmit(pageBuilder.build())
                }

                IssueType.SPECIAL_INST_CANNOT_HONOR, IssueType.SPECIAL_INST_PRICE_CHANGE -> {
                    pageBuilder.setSpecialInstructionIssue(item, issue)
                    analyticsLogWrapper.trackSpecialInstructionsIssueSubmit(pageBuilder.build())
                }
                IssueType.MODIFIER_CHOICE_ISSUE_OTHER, IssueType.MODIFIER_CHOICE_ISSUE_OUT_OF_STOCK_TEMP,
                IssueType.MODIFIER_CHOICE_ISSUE_OUT_OF_STOCK_PERM, IssueType.MODIFIER_CHOICE_PRICE_WRONG -> {
                    pageBuilder.setModifiedItemIssue(item, issue)
                    analyticsLogWrapper.trackModifierChoiceIssueSubmit(pageBuilder.build())
                }
                else -> {}
            }
        }
    }

    /**
     * Sends at most one success or failure event per modifier update. An issue matches when it has
     * the same order item and a secondaryUuid equal to the option's productUuid. Success is
     * checked first, so an update found in both lists is reported only as a success. An update
     * found in neither list, or one buildModifierEvent rejects, is only logged.
     */
    private fun reportModifierUpdates(modifierUpdateList: List<OptionIssueItem>, issuesSuccessList: List<Issue>,
                                      issuesFailureList: List<Issue>){
        if (modifierUpdateList.isEmpty()) return
        Log.d(logTag, "Reporting modifier update success events for ${issuesSuccessList.size} modifiers")
        Log.d(logTag, "Reporting modifier update failure events for ${issuesFailureList.size} modifiers")
        modifierUpdateList.forEach {
            var reported = false
            val filter: (Issue) -> Boolean = { issue: Issue? ->
                it.option.productUuid == issue?.secondaryUuid && it.issue.orderItemUuid == issue?.orderItemUuid
            }

            if(issuesSuccessList.firstOrNull(filter) != null) {
                val modifierEvent = buildModifierEvent(it)
                if(modifierEvent != null) {
                    reported = true
                    analyticsLogWrapper.trackModifierUpdateSuccess(modifierEvent)
                }
            }
            if(!reported && issuesFailureList.firstOrNull(filter) != null) {
                val modifierEvent = buildModifierEvent(it)
                if(modifierEvent != null) {
                    reported = true
                    analyticsLogWrapper.trackModifierUpdateFailure(modifierEvent)
                }
            }
            if(!reported) {
                Log.d(logTag, "Modifier update doesn't exist in success or failure list")
            }
        }
    }

    private fun reportProductUpdates(orderItemUpdateList: List<ItemIssue>, issuesSuccessList: List<Issue>,
                                     issuesFailureList: List<Issue>) {
        if (orderItemUpdateList.isEmpty()) return
        Log.d(logTag, "Reporting product update success events for ${issuesSuccessList.size} products")
        Log.d(logTag, "Reporting product update failure events for ${issuesFailureList.size} products")
        orderItemUpdateList.forEach {
            var reported = false
            // Matching uses the order item uuid alone. A hit in the success list wins, and the
            // failure list is searched only when that lookup misses.
            val suceessFilteredList = issuesSuccessList.firstOrNull { issue: Issue? ->
                it.uuid == issue?.orderItemUuid
            }
            if(suceessFilteredList == null) {
                val failureFilteredList = issuesFailureList.firstOrNull { issue: Issue? ->
                    it.uuid == issue?.orderItemUuid
                }

                if(failureFilteredList != null) {
                    val menuEditEvent = MenuEditEvent.MenuEditEventBuilder(it).build()
                    analyticsLogWrapper.trackProductUpdateFailure(menuEditEvent)
                    reported = true
                }
            } else {
                val menuEditEvent = MenuEditEvent.MenuEditEventBuilder(it).build()
                analyticsLogWrapper.trackProductUpdateSuccess(menuEditEvent)
                reported = true
            }
            if(!reported) {
                Log.d(logTag, "Product update doesn't exist in success or failure list")
            }
        }
    }

    // Marks the issues as open on the locally stored job
    private fun stubOpenIssues(job: Job, issues: List<Issue>) {
        job.addStubbedOpenIssuesList(issues)
        // Writing the job back to the store is what lets hasOpenIssues see the new issues.
        jobStateController.updateJob(job)
    }

    /**
     * A job with no stored state counts as unassigned. The comparison is inclusive, so an elapsed
     * time of exactly 300000 ms still counts as assigned.
     */
    private fun isRoverAssigned(jobUuid: String): Boolean {
        val jobState = jobStateController.getJobState(jobUuid)
        return jobState != null &&
                (System.currentTimeMillis() - jobState.roverAssignedTimestamp) <= roverWindowMillis
    }

    /**
     * True if at least one issue is halting; false for an empty list.
     */
    fun containsHaltingIssue(issuesToRaiseList: List<Issue>): Boolean {
        return issuesToRaiseList.any { issue: Issue -> issue.isHaltingIssue() }
    }

    /**
     * The outcome lands in issueTypes. The returned Boolean is the result of
     * CompositeDisposable.add, which is false only if the container has been disposed.
     */
    fun fetchIssueTypes(job: Job, context: Context): Boolean {
        return disposables.add(
            issuesRepository.getIssueTypes(job, context)
                .subscribeOn(Schedulers.io())
                .subscribe({ issueTypesWrapper ->
                    setOrPostValue(issueTypes, Result.success(issueTypesWrapper))
                }, { error: Throwable ->
                    Log.e(logTag, "No issue types returned, error: ${error.message}")
                    setOrPostValue(issueTypes, Result.error(error as Exception))
                })
        )
    }

    /**
     * Applies wrong-price fixes as menu updates before posting. Issues sent as updates are removed
     * from otherIssuesList so they are not posted twice, and whatever updateProducts reports as
     * failed is added back through sendIssues. If there is nothing to update, or none of those
     * issues was in otherIssuesList, the remaining list is posted directly when it is not empty.
     */
    private fun raiseProductPriceIssues(job: Job, otherIssuesList: MutableList<Issue>,
                                        productUpdateList: List<ItemIssue>, issuesOfProductUpdateList: List<Issue>) {
        // Make updates to all products in the order first before issues are raised
        if (productUpdateList.isNotEmpty() && issuesOfProductUpdateList.isNotEmpty()) {
            //Make sure that all issues related to product price update does exist in the whole issue list
            if (otherIssuesList.removeAll(issuesOfProductUpdateList)) {
                Log.d(logTag, "Batch updating item price for ${productUpdateList.size} products")
                // This copy starts with every update issue. Removing the failed ones leaves the
                // issues that were applied, and that list is passed as the success list.
                val failedIssuesList = mutableListOf<Issue>().apply { addAll(issuesOfProductUpdateList) }
                disposables.add(
                        storeMenuRepository.updateProducts(productUpdateList)
                            .subscribeOn(Schedulers.io())
                            .subscribe({ failedIssues ->
                                    failedIssuesList.removeAll(failedIssues)
                                    // Arguments are the applied issues as successes and
                                    // updateProducts' failures as failures.
                                    if (!job.isTestJob()) reportProductUpdates(productUpdateList, failedIssuesList, failedIssues)
                                    Log.d(logTag, "Proceed to raise other issues to HCS")
                                    sendIssues(job, failedIssues, otherIssuesList)
                            }, {
                                Log.e(logTag, "Error while raising Item price update issues to Knapsack/catalog")
                                CrashReporter.recordException(IllegalStateException(it))
                                // When the whole update call errors, every update issue counts as
                                // failed and is posted along with the others.
                                if (!job.isTestJob()) reportProductUpdates(productUpdateList, listOf(), issuesOfProductUpdateList)
                                sendIssues(job, issuesOfProductUpdateList, otherIssuesList)
                            })
                )
                return
            }
        }
        if (otherIssuesList.isNotEmpty())
            sendIssues(job, null, otherIssuesList)
    }

    /**
     * Mirrors the product path for modifier choices. productUpdateList holds the requests that
     * passed isOptionValid, and issuesOfProductUpdateList holds the out-of-stock modifier issues
     * among them. With no requests, every modifier-choice issue is posted unchanged.
     */
    private fun raiseModifierIssues(job: Job, modifierChoiceIssuesList: MutableList<Issue>,
                                    productUpdateList: List<OptionIssueItem>, issuesOfProductUpdateList: MutableList<Issue>) {
        // When no modifier request could be built, the modifier choice issues are raised directly.
        if(productUpdateList.isNotEmpty()){
            disposables.add(
                storeMenuRepository.updateModifierChoices(productUpdateList)
                    .subscribeOn(Schedulers.io())
                    .subscribe( { failedIssues ->
                            modifierChoiceIssuesList.removeAll(failedIssues)
                            // After the failures are removed, modifierChoiceIssuesList serves as
                            // the success list.
                            if (!job.isTestJob()) reportModifierUpdates(productUpdateList, modifierChoiceIssuesList, failedIssues)
                            Log.d(logTag, "Proceeding to raise issues to HCS for Modifier Choice Updates")
                            // Failures already in issuesOfProductUpdateList are dropped from this
                            // copy because that list is posted in full. Example: failures A (out
                            // of stock) and B (price) with an availability list of [A, C] post A,
                            // C and B once each.
                            val localFailedIssues = mutableListOf<Issue>().apply { addAll(failedIssues) }
                            localFailedIssues.removeAll(issuesOfProductUpdateList)
                            Log.d(logTag, "reporting ${localFailedIssues.size} failed price issues and " +
                                    "${issuesOfProductUpdateList.size} availability issues")
                            sendIssues(job, localFailedIssues, issuesOfProductUpdateList)
                    }, {
                        Log.e(logTag, "Error while raising Modifier Choice issues to Knapsack/catalog")
                        CrashReporter.recordException(IllegalStateException(it))
                        if(!job.isTestJob()) reportModifierUpdates(productUpdateList, listOf(), modifierChoiceIssuesList)
                        // When the call errors, every modifier-choice issue is posted unchanged.
                        sendIssues(job, null, modifierChoiceIssuesList)
                    })
            )
        } else if (modifierChoiceIssuesList.isNotEmpty()) {
            sendIssues(job, null, modifierChoiceIssuesList)
        }
    }

    /**
     * Returns null when the option is not found on the order item or the repository rejects it, so
     * no menu update is attempted for that issue.
     */
    private fun createModifierRequest(option: OrderItem.OptionGroup.Option?, item: OrderItem, issue: Issue): OptionIssueItem? {
        return if (option != null && storeMenuRepository.isOptionValid(option)) {
            OptionIssueItem(option, item, issue)
        } else null
    }

    /**
     * Only the two out-of-stock types and the wrong-price type yield an event. A price event also
     * needs the option, because it compares the issue's currencyPrice with the option's. Other or
     * unknown types are logged and give null, which callers treat as not reported.
     */
    private fun buildModifierEvent(modifierUpdate: OptionIssueItem): MenuEditEvent? {
        val issueType = IssueType.getIssueTypeFromKey(modifierUpdate.issue.type)
        if (issueType != null) {
            val menuEditEvent: MenuEditEvent?
            when (issueType) {
                IssueType.MODIFIER_CHOICE_ISSUE_OUT_OF_STOCK_PERM,
                IssueType.MODIFIER_CHOICE_ISSUE_OUT_OF_STOCK_TEMP -> {
                    val menuEditEventBuilder = MenuEditEvent.MenuEditEventBuilder(modifierUpdate)
                    menuEditEventBuilder.withModifierAvailability(modifierUpdate.issue.type, null)
                    menuEditEvent = menuEditEventBuilder.build()
                    return menuEditEvent
                }

                IssueType.MODIFIER_CHOICE_PRICE_WRONG -> {
                    val option = modifierUpdate.option
                    if (option != null) {
                        val menuEditEventBuilder = MenuEditEvent.MenuEditEventBuilder(modifierUpdate)
                        menuEditEventBuilder.withModifierPrice(modifierUpdate.issue.currencyPrice, option.currencyPrice)
                        menuEditEvent = menuEditEventBuilder.build()
                        return menuEditEvent
                    }
                    return null
                }
                else -> {}
            }
        }
        Log.d(logTag, "Invalid issue type for modifier request ${modifierUpdate.issue.type}")
        return null
    }

    fun getAddressedEvents(): LiveData<Event<Unit>> {
        return addressedEvents
    }

    fun getIssueTypes(): LiveData<Result<IssueTypesWrapper>> {
        return issueTypes
    }

    fun getRaisedIssues(): LiveData<Event<Result<List<Issue>>>> {
        return raisedIssues
    }

    /**
     * Entry point for a batch. The job is stubbed with all issues before any network call. Each
     * issue whose order item exists is then sorted: wrong prices on valid items become product
     * updates, and modifier problems on valid options become modifier updates.
     */
    fun reportIssues(job: Job, issuesToRaiseList: List<Issue>) {
        stubOpenIssues(job, issuesToRaiseList)
        val otherIssuesList = mutableListOf<Issue>()
        val productUpdateList = mutableListOf<ItemIssue>()
        val issueListOfOrderItemUpdate = mutableListOf<Issue>()
        val modifierChoiceIssuesList = mutableListOf<Issue>()
        val modifierUpdateList = mutableListOf<OptionIssueItem>()
        // Collects only the out-of-stock modifier issues that have an update request;
        // raiseModifierIssues posts this list in full.
        val modifierPriceUpdateList = mutableListOf<Issue>()
        issuesToRaiseList.forEach { issue: Issue ->
            val item = job.order.findOrderItemById(issue.orderItemUuid)
            if (item != null) {
                val issueType = IssueType.getIssueTypeFromKey(issue.type)
                if(issueType != null) {
                    when (issueType) {
                        IssueType.MENU_PRICE_WRONG -> {
                            if (storeMenuRepository.isOrderItemValid(item)) {
                                val productRequest = ItemIssue(item, issue)
                                Log.d(logTag, "Need to request price update for Product ID: ${productRequest.knapsackProductUuid}")
                                productUpdateList.add(productRequest)
                                issueListOfOrderItemUpdate.add(issue)
                            }
                        }
                        IssueType.MODIFIER_CHOICE_ISSUE_OUT_OF_STOCK_PERM,
                        IssueType.MODIFIER_CHOICE_ISSUE_OUT_OF_STOCK_TEMP -> {
                            val request = createModifierRequest(item.findOptionById(issue.secondaryUuid), item, issue)
                            if (request != null) {
                                modifierUpdateList.add(request)
                                modifierPriceUpdateList.add(issue)
                            }
                        }
                        IssueType.MODIFIER_CHOICE_PRICE_WRONG -> {
                            val request = createModifierRequest(item.findOptionById(issue.secondaryUuid), item, issue)
                            if (request != null) {
                                modifierUpdateList.add(request)
                            }
                        }
                        else -> {}
                    }
                }
                // Runs even when issueType is null. This split decides which of the two paths
                // below may post the issue.
                if(IssueType.isModifierChoiceIssue(issueType))
                    modifierChoiceIssuesList.add(issue)
                else
                    otherIssuesList.add(issue)
            }
        }
        // With no update to apply, the whole batch is posted as given, including issues whose
        // order item was not found.
        if(productUpdateList.isEmpty() && modifierUpdateList.isEmpty())
            sendIssues(job, null, issuesToRaiseList.toMutableList())
        else {
            // Otherwise both paths start independently and each can post its own batch, so one
            // call may produce two raisedIssues events.
            storeMenuRepository.clearPendingUpdates()
            raiseProductPriceIssues(job, otherIssuesList, productUpdateList, issueListOfOrderItemUpdate)
            raiseModifierIssues(job, modifierChoiceIssuesList, modifierUpdateList, modifierPriceUpdateList)
        }
    }

    /**
     * clear disposes pending calls so their callbacks never run, while leaving the container
     * usable for later subscriptions.
     */
    override fun clearState() {
        super.clearState()
        disposables.clear()
    }
}
