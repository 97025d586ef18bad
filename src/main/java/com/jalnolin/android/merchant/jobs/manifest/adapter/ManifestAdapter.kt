/*
 * Turns one Job into the flat row list a RecyclerView shows as its manifest, and creates the view
 * holder for each row's view type, 0 to 9. buildItems appends rows in a fixed order: the rows
 * ahead of the cart first, then each unrolled cart item with its instructions and nested options,
 * then utensils and pricing, and last it attaches issues to rows by their shared metadata. Header
 * holders share cancelledTimeSubject and compositeDisposable, so each countdown tick reaches every
 * subscribed header and refreshPending can drop all their subscriptions at once. JobListController
 * events drive header expansion, refresh and observer registration.
 */
package com.jalnolin.android.merchant.jobs.manifest.adapter

import android.view.ViewGroup
import com.jalnolin.android.merchant.R
import com.jalnolin.android.merchant.jobs.JobState
import com.jalnolin.android.merchant.jobs.JobStore
import com.jalnolin.android.merchant.jobs.list.JobListCallbacks
import com.jalnolin.android.merchant.jobs.list.JobListController
import com.jalnolin.android.merchant.jobs.manifest.JobManifestFragment
import com.jalnolin.android.merchant.jobs.manifest.JobManifestType
import com.jalnolin.android.merchant.jobs.manifest.ManifestCountdownTimer
import com.jalnolin.android.merchant.jobs.manifest.isCompletedJob
import com.jalnolin.android.merchant.jobs.manifest.issues.JobItemAdapter
import com.jalnolin.android.merchant.jobs.manifest.issues.ManifestIssueViewHolder
import com.jalnolin.android.merchant.jobs.manifest.issues.SharedOrderItemMetadata
import com.jalnolin.android.merchant.jobs.manifest.issues.OrderItemMetadata
import com.jalnolin.android.merchant.jobs.manifest.issues.SharedJobDetailAdapterItem
import com.jalnolin.android.merchant.jobs.manifest.adapter.ManifestErrorType.ERROR_COMPLETED_CANCELED
import com.jalnolin.android.merchant.jobs.manifest.adapter.ManifestErrorType.ERROR_MISSING_ITEM
import com.jalnolin.android.merchant.jobs.manifest.adapter.ManifestErrorType.ERROR_MISSING_ITEM_AND_MODIFIER
import com.jalnolin.android.merchant.jobs.manifest.adapter.ManifestErrorType.ERROR_MISSING_MODIFIER
import com.jalnolin.android.merchant.jobs.manifest.adapter.ManifestErrorType.ERROR_ON_HOLD
import com.jalnolin.android.merchant.jobs.manifest.adapter.ManifestErrorType.ERROR_POS_SYNC
import com.jalnolin.android.merchant.jobs.manifest.adapter.ManifestErrorType.UNSUPPORTED
import com.jalnolin.android.merchant.jobs.manifest.shouldShowCourier
import com.jalnolin.android.merchant.service.model.Job
import com.jalnolin.android.merchant.service.model.OrderItem
import com.jalnolin.android.merchant.service.model.issue.Issue
import com.jalnolin.android.merchant.service.model.issue.IssueType
import com.jalnolin.android.merchant.util.extensions.inflate
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.subjects.BehaviorSubject

/**
 * The host callbacks supply what the adapter cannot compute itself, such as job state, change
 * type, cancel time and the commonly-missing check. They also receive UI events. The getters are
 * read each time rows are built, so they must return current values at that moment.
 */
internal class ManifestAdapter(
        private val isItemCommonlyMissing: (OrderItem) -> Boolean,
        private val getCancelledCreatedTime: () -> Long,
        private val getCurrentJobState: () -> JobState?,
        private val onContactCourierButtonClicked: (jobUuid: String) -> Unit,
        private val getJobChangeType: () -> JobManifestFragment.BuyerChangeState,
        private val onHeaderPositionsUpdated: (headerPositions: List<Int>) -> Unit,
        private val onAdapterInvalidated: (headersExpanded: Boolean) -> Unit,
        private val onErrorHeaderClicked: () -> Unit

) : JobItemAdapter<ManifestIssueViewHolder>(), ManifestCountdownTimer.CountdownListener, JobListCallbacks, JobListController.RefreshListener {

    /**
     * Holds the latest remaining time from onRemainingTimeChanged. As a BehaviorSubject it replays
     * that value to any header holder that subscribes later, so a newly bound header gets the
     * current countdown without waiting for the next tick.
     */
    private val cancelledTimeSubject = BehaviorSubject.create<Long>()
    /**
     * This value is read only when a header holder is created and when notifyAdapterInvalidated
     * reports it, so changing it does not alter holders that already exist.
     */
    private var headersExpanded = false
    private var manifestType = JobManifestType.UNKNOWN

    /**
     * Every header holder receives this container. refreshPending clears it, which disposes their
     * subscriptions and leaves the container usable for new ones.
     */
    private var compositeDisposable = CompositeDisposable()
    /**
     * The adapter is passed as both the list callbacks and the refresh listener, so the
     * controller's events come back to the overrides below.
     */
    private var jobListController = JobListController(this, this)
    /**
     * Guards registerAdapterDataObserver, which rejects an observer that is already registered.
     * refreshJobs sets this flag and detachRefreshListener clears it.
     */
    private var refreshListenerRegistered = false

    internal fun collapseHeaders() {
        headersExpanded = false
    }

    internal fun expandHeaders() {
        headersExpanded = true
    }

    override fun itemCount() = itemCount

    override fun itemTypeAt(position: Int) = getItemViewType(position)

    override fun isItemVisible(position: Int): Boolean {
        // View type 1 is the job status header.
        return getItemViewType(position) == 1
    }

    fun updateHeaderPositions(updatedHeaderPositions: List<Int>) {
        onHeaderPositionsUpdated.invoke(updatedHeaderPositions)
    }

    override fun onBindViewHolder(holder: ManifestIssueViewHolder, position: Int) {
        holder.bindItem(getItemAt(position))
    }

    /**
     * Header holders subscribe to the shared countdown. Clearing the subscription on recycle stops
     * a holder that leaves the screen from still receiving ticks for a row it no longer shows.
     */
    override fun onViewRecycled(holder: ManifestIssueViewHolder) {
        super.onViewRecycled(holder)
        if (holder is ManifestHeaderViewHolder) {
            holder.clearCountdownSubscription()
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ManifestIssueViewHolder {
        // Each number matches a viewHolderType set by an add method below: 0 error header, 1 job
        // status, 2 courier, 3 cart item, 4 option group, 5 option, 6 utensils, 7 totals, 8
        // special instructions, 9 change message. Any other type throws.
        return when (viewType) {
            0 ->
                ErrorHeaderViewHolder(
                        parent.inflate(R.layout.layout_manifest_error_item),
                        { onErrorHeaderClicked() })

            // headersExpanded is captured at creation time, so an existing header holder keeps the
            // value it was built with.
            1 ->
                ManifestHeaderViewHolder(
                        parent.inflate(R.layout.layout_manifest_header_item),
                        headersExpanded,
                        cancelledTimeSubject,
                        compositeDisposable)

            2 ->
                CourierItemViewHolder(
                        parent.inflate(R.layout.layout_manifest_courier_item),
                        { jobUuid: String -> onContactCourierButtonClicked(jobUuid) })

            3 ->
                ManifestItemViewHolder(parent.inflate(R.layout.layout_manifest_job_item))

            4 ->
                ModifierViewHolder(parent.inflate(R.layout.layout_modifier_item))

            5 ->
                SelectedOptionViewHolder(parent.inflate(R.layout.layout_selected_option_item))

            6 ->
                UtensilsViewHolder(parent.inflate(R.layout.layout_manifest_utensils_item))

            7 ->
                TotalsViewHolder(parent.inflate(R.layout.layout_manifest_job_total_item))

            8 ->
                SpecialInstructionsViewHolder(parent.inflate(R.layout.layout_manifest_special_instructions))

            9 ->
                JobChangeViewHolder(parent.inflate(R.layout.layout_manifest_job_change_item))

            else -> throw IllegalStateException("Cannot create unknown type")
        }
    }

    /**
     * Registers the controller as a data observer on first use only, then signals it directly so
     * it reacts even when no adapter change has happened.
     */
    internal fun refreshJobs() {
        val controller = jobListController
        if (!refreshListenerRegistered) {
            registerAdapterDataObserver(controller)
            refreshListenerRegistered = true
        }
        controller.onChanged()
    }

    /**
     * Disposes every header countdown subscription gathered so far. Headers bound afterwards add
     * new subscriptions to the same container.
     */
    internal fun refreshPending() {
        compositeDisposable.clear()
    }

    internal fun detachRefreshListener() {
        unregisterAdapterDataObserver(jobListController)
        refreshListenerRegistered = false
    }

    /**
     * posSyncError is assigned before updateJob because addHeader reads it when the rows are
     * built, and a POS sync error outranks every other header.
     */
    internal fun setJob(job: Job) {
        posSyncError = job.hasPOSSyncError()
        updateJob(job)
    }

    internal fun setManifestType(type: JobManifestType) {
        manifestType = type
    }

    fun notifyAdapterInvalidated() {
        onAdapterInvalidated(headersExpanded)
    }

    /**
     * The countdown timer calls this, and the value fans out through cancelledTimeSubject to all
     * subscribed header holders.
     */
    override fun onRemainingTimeChanged(remainingTime: Long) {
        cancelledTimeSubject.onNext(remainingTime)
    }

    /**
     * The overrides from here on only forward controller events. A retry re-runs refreshJobs, a
     * refresh collapses headers, scroll end expands them, a selection change detaches the
     * observer, and refresh reports headersExpanded to the host.
     */
    override fun onRetry() {
        refreshJobs()
    }

    override fun onRefresh() {
        collapseHeaders()
    }

    override fun onSelectionChanged() {
        detachRefreshListener()
    }

    override fun updateStickyHeaders(updatedHeaderPositions: List<Int>) {
        updateHeaderPositions(updatedHeaderPositions)
    }

    override fun onScrollEnd() {
        expandHeaders()
    }

    override fun refresh() {
        notifyAdapterInvalidated()
    }

    override fun onDataLoaded() {}

    // logic for header title
    private var posSyncError = false

    /**
     * Row order matters. jobCount must already include the header, change message, status and
     * courier rows before the first cart row compares itemCount with it. assignIssues runs last
     * because it walks every row.
     */
    override fun buildItems(job: Job) {

        addHeader(job)

        // Only the two merchant buyer states and PRICING_UPDATE add a row; any other state adds
        // nothing.
        when (getJobChangeType()) {
            JobManifestFragment.BuyerChangeState.MERCHANT_BUYER_DID_NOT_CHANGE -> addBuyerChangeMessage(false)
            JobManifestFragment.BuyerChangeState.MERCHANT_BUYER_DID_CHANGE -> addBuyerChangeMessage(true)
            JobManifestFragment.BuyerChangeState.PRICING_UPDATE -> addPriceUpdateSuccess()
            else -> { /* No-op */ }
        }

        addJobStatus(job)

        val hasInDeliveryUi = manifestType.shouldShowCourier

        // The courier row needs both a valid courier and a manifest type that shows courier
        // details. It counts toward jobCount, so it shifts which cart row is the top one.
        if (job.hasValidCourier() && hasInDeliveryUi) {
            addJobItem(job)
        }

        // Add cart items.
        val order = job.order

        // Computed once before the loop. An item lands in this set when it has an out-of-stock
        // issue with no secondary uuid.
        val outOfStockIndexes = collectOutOfStockUuids(job, order.getUnrolledItems())

        for (orderItem in order.getUnrolledItems()) {
            // cartPos is the index the item row is about to take, because itemCount is read before
            // addItemRow appends it. The item's instruction and option rows measure their offset
            // from this index.
            val cartPos = itemCount
            addItemRow(job, orderItem, cartPos)

            // True when the item has no such out-of-stock issue. It becomes
            // shouldShowViewInAdapter for the item's instruction and option rows.
            val unmappedItemIssue = !outOfStockIndexes.contains(orderItem.uuid)

            if (orderItem.specialInstructions.isNullOrEmpty().not()) {
                addSpecialInstructions(orderItem, cartPos, unmappedItemIssue)
            }

            // Starts at nesting level 0. Nested groups recurse with the same cartPos, so option
            // rows at every depth point back to this item row.
            addOptionGroups(job, orderItem, orderItem.optionGroups, cartPos, 0, unmappedItemIssue)
        }

        // Add the utensils row.
        if (!manifestType.isCompletedJob) {
            // The utensils row is not counted in jobCount, so its isTopOrderItem is true only when
            // no cart rows were added.
            addCourier(job)
        }

        // A totals row is added only when pricing lines are present; a null list adds no row.
        job.pricingLineItems?.let { addPricingLines(it) }

        assignIssues()
    }

    private fun assignIssues() {
        // Issues are looked up by the row's shared metadata, so rows that share one instance
        // receive the same list. A row with no entry keeps whatever itemIssues it already had.
        getItems().forEach {
            val itemIssues = getIssuesByItem()[it.sharedOrderItemMetadata]
            itemIssues?.let { issues -> it.adapterItem.itemIssues = issues }
        }
    }

    private fun getIssueErrorType(orderItemIssues: List<Issue>): ManifestErrorType {
        var missingItemCount = 0
        var missingModifierCount = 0

        // Because of the else-if, an issue flagged both ways counts only as a missing item.
        for (issue in orderItemIssues) {
            if (issue.isBuyerMissingItemIssue) {
                missingItemCount++
            } else if (issue.isBuyerMissingModifierIssue) {
                missingModifierCount++
            }
        }

        // Example: one missing-item issue and two missing-modifier issues give
        // ERROR_MISSING_ITEM_AND_MODIFIER. Issues of neither kind, or an empty list, give
        // UNSUPPORTED.
        return when {
            missingItemCount > 0 && missingModifierCount > 0 -> ERROR_MISSING_ITEM_AND_MODIFIER
            missingItemCount > 0 -> ERROR_MISSING_ITEM
            missingModifierCount > 0 -> ERROR_MISSING_MODIFIER
            else -> UNSUPPORTED
        }
    }

    private fun addHeader(job: Job) {

        // Picks at most one header, by priority: a POS sync error, then halting issues on a job
        // that is not cancelled, then buyer issues on a job that is not cancelled, then a
        // cancellation shown in a COMPLETED manifest. When none applies, the method returns and no
        // header row is added.
        val headerResIds: ManifestErrorItem = when {
            posSyncError -> {
                ManifestErrorItem(
                        errorType = ERROR_POS_SYNC,
                        titleResId = R.string.jlm_pos_sync_failed_manifest_header_title,
                        subtitleResId = R.string.jlm_pos_sync_failed_manifest_header_message)
            }
            job.hasHaltingIssues() && job.isCancelled().not() -> {
                ManifestErrorItem(
                        errorType = ERROR_ON_HOLD,
                        titleResId = R.string.order_on_hold_title,
                        subtitleResId = R.string.order_on_hold_message,
                        subtitleFormatArgs = job.customerName)
            }
            job.customerIssues.isNullOrEmpty().not() && job.isCancelled().not() -> {
                // The non-null assertion holds because the branch condition has just checked that
                // customerIssues is neither null nor empty.
                val orderItemIssues = job.customerIssues!!

                val errorType = getIssueErrorType(orderItemIssues)
                // UNSUPPORTED maps to null and the method returns. So buyer issues that are
                // neither missing items nor missing modifiers produce no header at all, and the
                // later branches are not tried.
                val title = when (errorType) {
                    ERROR_MISSING_ITEM -> R.string.order_missing_item_title
                    ERROR_MISSING_MODIFIER -> R.string.order_missing_modifier_title
                    ERROR_MISSING_ITEM_AND_MODIFIER -> R.string.order_missing_item_modifier_title
                    else -> null
                } ?: return

                ManifestErrorItem(
                        errorType = errorType,
                        titleResId = title,
                        subtitleResId = R.string.order_missing_item_message)
            }
            job.isCancelled() && manifestType == JobManifestType.COMPLETED -> {
                ManifestErrorItem(
                        errorType = ERROR_COMPLETED_CANCELED,
                        titleResId = R.string.co_order_canceled_label,
                        subtitleResId = R.string.co_order_canceled_msg)
            }
            else -> return
        }

        val adapterItem =
                SharedJobDetailAdapterItem(
                        currencyType = getCurrency(),
                        manifestErrorItem = headerResIds)

        // jobCount is incremented only after a header is chosen, since the earlier returns leave
        // it unchanged.
        jobCount++

        val sharedItem =
                SharedOrderItemMetadata(
                        viewHolderType = 0)

        addItem(
                OrderItemMetadata(
                        sharedOrderItemMetadata = sharedItem,
                        adapterItem = adapterItem))
    }

    private fun addBuyerChangeMessage(isBuyerChanged: Boolean) {
        val jobState: JobState = getCurrentJobState() ?: return

        // For a NEW job only the unchanged case shows a message, while CONFIRMED and READY show
        // one either way. Other categories, and a null job state, add nothing and leave jobCount
        // untouched.
        val messageRes = when (jobState.jobCategory) {
            JobStore.JobCategory.NEW -> {
                if (isBuyerChanged.not()) R.string.new_order_no_changes else null
            }
            JobStore.JobCategory.CONFIRMED, JobStore.JobCategory.READY -> {
                if (isBuyerChanged) R.string.confirmed_ready_order_changed else R.string.confirmed_ready_order_no_changes
            }
            else -> null
        } ?: return

        jobCount++

        val adapterItem =
                SharedJobDetailAdapterItem(
                        currencyType = getCurrency(),
                        manifestJobChangeItem = ManifestJobChangeItem(messageRes))

        val sharedItem =
                SharedOrderItemMetadata(
                        viewHolderType = 9)

        addItem(
                OrderItemMetadata(
                        sharedOrderItemMetadata = sharedItem,
                        adapterItem = adapterItem))
    }

    /**
     * Always adds a change-message row with the price update text and counts it toward jobCount.
     */
    private fun addPriceUpdateSuccess() {
        jobCount++
        val adapterItem = SharedJobDetailAdapterItem(currencyType = getCurrency(), manifestJobChangeItem = ManifestJobChangeItem(R.string.jlm_info_price_update_success_manifest))
        val sharedItem = SharedOrderItemMetadata(viewHolderType = 9)

        addItem(
                OrderItemMetadata(
                        sharedOrderItemMetadata = sharedItem,
                        adapterItem = adapterItem))

    }
    /**
     * The job status row is always added and always counted, so jobCount is at least 1 before any
     * cart item is added.
     */
    private fun addJobStatus(job: Job) {
        val jobState = getCurrentJobState()
        val adapterItem =
                SharedJobDetailAdapterItem(
                        job = job,
                        jobState = jobState,
                        currencyType = getCurrency(),
                        cancelledJobCreatedTime = getCancelledCreatedTime(),
                        jobManifestType = manifestType)

        jobCount++

        val sharedItem =
                SharedOrderItemMetadata(
                        viewHolderType = 1)

        addItem(
                OrderItemMetadata(
                        sharedOrderItemMetadata = sharedItem,
                        adapterItem = adapterItem))
    }

    private fun addCourier(job: Job) {

        val adapterItem =
                SharedJobDetailAdapterItem(
                        job = job,
                        isTopOrderItem = itemCount == jobCount,
                        currencyType = getCurrency())

        val sharedItem =
                SharedOrderItemMetadata(
                        viewHolderType = 6)

        addItem(
                OrderItemMetadata(
                        sharedOrderItemMetadata = sharedItem,
                        adapterItem = adapterItem))
    }

    /**
     * Adds the courier row, carrying the job and its current state; like the other leading rows it
     * is counted in jobCount.
     */
    private fun addJobItem(delivery: Job) {
        val adapterItem =
                SharedJobDetailAdapterItem(
                        job = delivery,
                        jobState = getCurrentJobState(),
                        currencyType = getCurrency())

        jobCount++

        val sharedItem =
                SharedOrderItemMetadata(
                        viewHolderType = 2)

        addItem(
                OrderItemMetadata(
                        sharedOrderItemMetadata = sharedItem,
                        adapterItem = adapterItem))
    }

    // Number of rows added ahead of the cart items.
    private var jobCount = 0

    private fun addItemRow(job: Job, item: OrderItem, position: Int) {
        // isTopOrderItem is true only for the first cart row. With a header row and a status row,
        // jobCount is 2 and the first item row is added while itemCount is 2; later item rows see
        // a larger count.
        val adapterItem =
                SharedJobDetailAdapterItem(
                        job = job,
                        orderItem = item,
                        currencyType = getCurrency(),
                        isTopOrderItem = itemCount == jobCount,
                        jobManifestType = manifestType,
                        isCommonlyMissingItem = isItemCommonlyMissing(item))

        val sharedItem =
                SharedOrderItemMetadata(
                        orderItem = item,
                        viewHolderType = 3)

        // Rows are keyed by the item's baseHashCode, so equal items resolve to one shared metadata
        // instance. groupIndex is 0 here because position equals itemCount at this point.
        addEntry(
                targetInstance = getOrPutSharedInstance(item.baseHashCode(), sharedItem),
                adapterItem = adapterItem,
                optionIndex = position,
                groupIndex = itemCount - position)
    }

    private fun addOptionGroups(job: Job, orderItem: OrderItem, optionGroups: List<OrderItem.OptionGroup>, position: Int, nestingLevel: Int, scanned: Boolean) {
        optionGroups.forEachIndexed { index, group ->
            addOptionGroupHeader(orderItem, group, index, position, nestingLevel, scanned)
            // isLastItem marks only the final option of the final group at this level, and only
            // when that option has no nested groups. Each recursive call applies the same test to
            // its own groups.
            group.options.forEachIndexed { optionIndex, option ->
                val isLastItem = (index == optionGroups.lastIndex &&
                        optionIndex == group.options.lastIndex &&
                        option.nestedOptionGroups.isEmpty())

                addOption(orderItem, option, optionIndex, position, nestingLevel, isLastItem, scanned)

                if (option.nestedOptionGroups.isNotEmpty()) {
                    addOptionGroups(job, orderItem, option.nestedOptionGroups, position, nestingLevel + 1, scanned)
                }
            }
        }
    }

    private fun addOptionGroupHeader(orderItem: OrderItem, group: OrderItem.OptionGroup, index: Int, cartPos: Int, nestingLevel: Int, scanned: Boolean) {
        val adapterItem =
                SharedJobDetailAdapterItem(
                        currencyType = getCurrency(),
                        isCommonlyMissingItem = isItemCommonlyMissing(orderItem),
                        optionGroup = group,
                        nestingLevel = nestingLevel,
                        optionsListPosition = index,
                        shouldShowViewInAdapter = scanned)

        val sharedItem =
                SharedOrderItemMetadata(
                        orderItem = orderItem,
                        viewHolderType = 4)

        // Keyed by the group's hashCode. groupIndex is this row's distance from the item row: with
        // the item row at 5 and instructions at 6, the first group header goes at 7 with
        // groupIndex 2.
        addEntry(
                targetInstance = getOrPutSharedInstance(group.hashCode(), sharedItem),
                adapterItem = adapterItem,
                optionIndex = cartPos,
                groupIndex = itemCount - cartPos)
    }

    private fun addOption(orderItem: OrderItem, option: OrderItem.OptionGroup.Option, index: Int, position: Int, nestingLevel: Int, isLastItem: Boolean, scanned: Boolean) {
        val adapterItem =
                SharedJobDetailAdapterItem(
                        orderItem = orderItem,
                        currencyType = getCurrency(),
                        isCommonlyMissingItem = isItemCommonlyMissing(orderItem),
                        option = option,
                        nestingLevel = nestingLevel,
                        optionsListPosition = index,
                        shouldShowViewInAdapter = scanned,
                        isLastOptionItem = isLastItem,
                        jobManifestType = manifestType)

        val sharedItem =
                SharedOrderItemMetadata(
                        orderItem = orderItem,
                        optionUuid = option.productUuid,
                        viewHolderType = 5)

        // Besides the item, option rows carry the option's productUuid in their shared metadata.
        addEntry(
                targetInstance = getOrPutSharedInstance(option.hashCode(), sharedItem),
                adapterItem = adapterItem,
                groupIndex = itemCount - position,
                optionIndex = position)
    }

    /**
     * isItemSelected receives unmappedItemIssue from buildItems and is passed through as
     * shouldShowViewInAdapter.
     */
    private fun addSpecialInstructions(item: OrderItem, position: Int, isItemSelected: Boolean) {
        val adapterItem =
                SharedJobDetailAdapterItem(
                        orderItem = item,
                        currencyType = getCurrency(),
                        shouldShowViewInAdapter = isItemSelected,
                        isCommonlyMissingItem = isItemCommonlyMissing(item),
                        jobManifestType = manifestType)

        // The first characters of the instructions distinguish this row's key.
        val instructionsSnippet = item.specialInstructions.substring(0, item.specialInstructions.length.coerceAtMost(8))

        val sharedItem =
                SharedOrderItemMetadata(
                        orderItem = item,
                        viewHolderType = 8)

        // Example: the instructions "No onions please" give the snippet "No onion". Its hash is
        // added to the item's baseHashCode, so the same item with different instructions usually
        // maps to a different key.
        addEntry(
                targetInstance = getOrPutSharedInstance(instructionsSnippet.hashCode() + item.baseHashCode(), sharedItem),
                adapterItem = adapterItem,
                optionIndex = position,
                groupIndex = itemCount - position)
    }

    /**
     * All pricing lines go into a single totals row rather than one row each.
     */
    private fun addPricingLines(items: List<Job.PricingLineItem>) {
        val adapterItem =
                SharedJobDetailAdapterItem(
                        pricingLineItems = items,
                        currencyType = getCurrency())

        val sharedItem =
                SharedOrderItemMetadata(
                        viewHolderType = 7)

        addItem(
                OrderItemMetadata(
                        sharedOrderItemMetadata = sharedItem,
                        adapterItem = adapterItem))
    }

    /**
     * For each item, every issue that matches its uuid, has an empty or null secondaryUuid and has
     * an out-of-stock type adds that uuid. The set absorbs duplicates, so two such issues still
     * yield one entry. A null job.issues gives an empty set.
     */
    private fun collectOutOfStockUuids(job: Job, orderItems: List<OrderItem>): HashSet<String> {
        val outOfOrderUuids = hashSetOf<String>()
        orderItems.forEach { orderItem ->
            job.issues?.let { issues ->
                issues
                        .mapNotNullTo(arrayListOf()) { issue ->
                            if (orderItem.uuid == issue.orderItemUuid) {
                                if (issue.secondaryUuid.isNullOrEmpty() &&
                                        IssueType.isOrderItemOutOfStockIssue(issue.type)) {
                                    issue
                                } else null
                            } else null
                        }
                        .forEach { _ -> outOfOrderUuids.add(orderItem.uuid) }
            }
        }

        return outOfOrderUuids
    }
}
