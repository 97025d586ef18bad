/*
 * Builds the rows of an issue-reporting list for one job and tracks which issue the merchant
 * picked for each row. Rows come in this order: a header, then for each order item its item row,
 * an optional special-instructions row and its option rows, walked recursively. Rows that share a
 * SharedOrderItemMetadata instance are treated as one target, so a choice marks every such row.
 * `choiceItems` and `metadataChoices` link each IssueReport and its rows in both directions, and
 * `metadataChoices` outlives a rebuild so choices can be reapplied. Product edits and replacements
 * come back through `applyProductChange`, and replacements are kept on stacks so that removing the
 * row can restore the original item.
 */
package com.jalnolin.android.merchant.jobs.manifest.issue.item

import android.util.Log
import android.view.ViewGroup
import com.jalnolin.android.merchant.R
import com.jalnolin.android.merchant.base.models.common.CurrencyPrice
import com.jalnolin.android.merchant.issues.IssueReport
import com.jalnolin.android.merchant.issues.IssueTypeExtractor
import com.jalnolin.android.merchant.jobs.manifest.IssueModeType
import com.jalnolin.android.merchant.jobs.manifest.changeorder.ChangeOrderViewState
import com.jalnolin.android.merchant.jobs.manifest.changeorder.FinalizedProductChangeData
import com.jalnolin.android.merchant.jobs.manifest.changeorder.RequestChangeOrderDialogData
import com.jalnolin.android.merchant.jobs.manifest.issues.JobItemAdapter
import com.jalnolin.android.merchant.jobs.manifest.issues.OrderItemMetadata
import com.jalnolin.android.merchant.jobs.manifest.issues.SharedJobDetailAdapterItem
import com.jalnolin.android.merchant.jobs.manifest.issues.SharedOrderItemMetadata
import com.jalnolin.android.merchant.jobs.toOrderItem
import com.jalnolin.android.merchant.service.model.Job
import com.jalnolin.android.merchant.service.model.OrderItem
import com.jalnolin.android.merchant.service.model.issue.IssueType
import com.jalnolin.android.merchant.service.model.issue.IssueTypeResponse
import com.jalnolin.android.merchant.service.model.issue.IssueTypesResponseWrapper
import com.jalnolin.android.merchant.service.model.issue.IssueValueType
import com.jalnolin.android.merchant.util.extensions.areOptionsEqual
import com.jalnolin.android.merchant.util.extensions.inflate
import java.math.BigDecimal
import java.util.Stack

/**
 * Holds no job logic of its own: row taps reach `handleIssueType` and `onRowRemoveRequested`
 * through the view holders, and results go out through these callbacks. `onIssueModeRequested` is
 * asked again on each call, so the mode can differ between loading issue types and building option
 * rows.
 */
class IssueChoiceAdapter(
        val onItemSelected: ((Int) -> Boolean),
        val onPopupDismissed: (() -> Unit),
        private val onItemPriceChangeRequested: ((OrderItemMetadata, IssueTypeResponse) -> Unit),
        private val onPendingIssuesChanged: (() -> Unit),
        private val onIssueChoiceSelected: ((Job, IssueReport, Int) -> Unit),
        private val onIssueChoiceRemoved: ((IssueReport) -> Unit),
        private val onIssueModeRequested: (() -> IssueModeType),
        private val onMenuItemChangeRequested: (RequestChangeOrderDialogData) -> Unit
) : JobItemAdapter<BaseIssueOptionViewHolder>() {

    /**
     * Kept as given by `setJobWithHeader` and compared with `currentJob` to tell whether option
     * edits actually changed anything.
     */
    var job: Job? = null
        private set

    /**
     * Returns a new list of the reports currently applied, one per key of `choiceItems`.
     */
    val issueChoices: List<IssueReport>
        get() = choiceItems.keys.toList()

    /**
     * Reads the working copy of the job, which product changes edit in place; `job` stays the
     * untouched reference.
     */
    val currentJob: Job?
        get() = uncheckedJob

    /**
     * Kept so that `loadIssueTypes` can extract per-row issue types from it.
     */
    private var issueTypesWrapper: IssueTypesResponseWrapper? = null
    /**
     * These three lists stay null until `setIssueTypes` runs; rows built before then get no issue
     * types.
     */
    private var specialInstructionsIssueTypes: List<IssueTypeResponse>? = null
    private var orderItemIssueTypes: List<IssueTypeResponse>? = null
    private var optionIssueTypes: List<IssueTypeResponse>? = null
    /**
     * The header row receives these as its buyer phone mask and access code.
     */
    private var headerTitle: String? = null
    private var headerSubtitle: String? = null

    /**
     * Maps each applied report to the rows it marks. `withDefault` makes `getValue` return an
     * empty list rather than throw when the report is missing.
     */
    private val choiceItems = mutableMapOf<IssueReport,
            MutableList<OrderItemMetadata>>().withDefault { mutableListOf() }
    /**
     * Reverse lookup from shared row metadata to its report. `buildItems` does not clear it, and
     * this is how choices survive a rebuild.
     */
    private val metadataChoices = mutableMapOf<SharedOrderItemMetadata, IssueReport>()
    /**
     * Keyed by the uuid of the replacing item; each replacement pushes the item it displaced, so
     * repeated replacements can be undone one level at a time.
     */
    private val replacedItemStacks = mutableMapOf<String, Stack<OrderItem>>()

    /**
     * Product uuid to count; a count above zero turns on `hasMenuModifiers` for that item's row.
     */
    private val catalogCounts = mutableMapOf<String, Int>()

    companion object {
        private val TAG = IssueChoiceAdapter::class.java.name
    }

    override fun onBindViewHolder(holder: BaseIssueOptionViewHolder, position: Int) {
        holder.bindItem(getItemAt(position))
    }

    /**
     * View type 0 is the header, 1 an order item, 2 an option and 3 special instructions, matching
     * the viewHolderType values given to SharedOrderItemMetadata when rows are added. Any other
     * value throws.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseIssueOptionViewHolder {
        return when (viewType) {
            // Order item row
            1 -> IssueOrderItemViewHolder(
                    parent.inflate(R.layout.layout_issue_mode_order_item),
                    onItemSelected,
                    onPopupDismissed,
                    { issueTagType, index -> handleIssueType(issueTagType, index) },
                    { index -> onRowRemoveRequested(index) }
            )

            // Option row
            2 -> IssueOptionViewHolder(
                    parent.inflate(R.layout.layout_issue_mode_option_item),
                    onItemSelected,
                    onPopupDismissed,
                    { issueTagType, index -> handleIssueType(issueTagType, index) },
                    { index -> onRowRemoveRequested(index) }
            )

            // Header row
            0 -> IssueModeViewHolder(
                    parent.inflate(R.layout.layout_issue_mode_header),
                    onIssueModeRequested
            )

            // Special instructions row
            3 ->
                IssueSpecialInstructionsViewHolder(
                        parent.inflate(R.layout.layout_issue_mode_special_instructions),
                        onItemSelected,
                        onPopupDismissed,
                        { issueTagType, index -> handleIssueType(issueTagType, index) },
                        { index -> onRowRemoveRequested(index) }
                )


            else -> throw IllegalStateException("Cannot create unknown type")
        }
    }

    /**
     * Returns null when no entry exists at `index`. A replaced item reverts to its previous
     * product. Any other row has its choice cleared, and `applyChoiceToRows` is then called with
     * no choice, which wipes the issue and price and shows the row's children again.
     */
    fun onRowRemoveRequested(index: Int): Unit? {
        val adapterItem = getEntry(index)?.adapterItem ?: return null
        val orderItem = adapterItem.orderItem
        val orderItemUuid = orderItem?.uuid

        return if (replacedItemStacks.containsKey(orderItemUuid)) {
            removeIssueChoice(index)
            // Revert Products back into the job
            invokeWithItemIndex(index) { itemIndex, _, mutableJob ->
                if (itemIndex != -1) {
                    // Pops only the most recent original; once the stack is empty it is dropped,
                    // so the row loses its replaced-by label and later removals take the else
                    // branch.
                    replacedItemStacks[orderItemUuid]?.pop()?.let { previousOrderItem ->
                        if (replacedItemStacks[orderItemUuid]?.isEmpty() == true) {
                            replacedItemStacks.remove(orderItemUuid)
                        }

                        // Puts the earlier item back at the same position in the working job
                        // before that job is pushed to `updateJob`.
                        mutableJob.order.items[itemIndex] = previousOrderItem
                        updateJob(mutableJob)
                    }
                }
            }
        } else {
            removeIssueChoice(index) { changedIndices ->
                applyChoiceToRows(changedIndices, shouldShowView = true)
            }
        }
    }

    /**
     * Returns early, changing nothing, when the change has no issue type or no template, when the
     * template cannot be converted, or when the row's uuid is no longer in the working job (index
     * -1).
     */
    fun applyProductChange(productChangeData: FinalizedProductChangeData) = invokeWithItemIndex(productChangeData.issueModeAdapterDataPosition) { itemIndex, itemUuid, mutableJob ->
        val issueType = productChangeData.issueTypeResponse ?: return@invokeWithItemIndex

        if (itemIndex == -1) {
            return@invokeWithItemIndex
        }

        val originalOrderItem = mutableJob.order.items[itemIndex]
        val newOrderItem = (productChangeData.orderItemTemplate ?: return@invokeWithItemIndex).toOrderItem(itemUuid)
                ?: return@invokeWithItemIndex

        // A replacement keeps the original on a stack for undo. Any other change drops the
        // original's cached shared metadata, so rows built for the new item get fresh instances.
        val isReplacement = IssueType.getIssueTypeFromKey(issueType.type) == IssueType.MERCHANT_BUYER_ITEM_REPLACED

        if (isReplacement) {
            replacedItemStacks.getOrPut(newOrderItem.uuid) { Stack() }.add(originalOrderItem)
        } else {
            // Drop the shared instances of the original item and its options
            getSharedInstances().remove(originalOrderItem.baseHashCode())
            // Removed using the hash of the full instruction string.
            getSharedInstances().remove(originalOrderItem.specialInstructions.hashCode())
            removeOptionMetadata(originalOrderItem.optionGroups)
        }

        // `quantity` is read before the assignment stores the new item, so it still comes from the
        // original item; the instructions and their price come from the change data.
        mutableJob.order.items[itemIndex] = newOrderItem.apply {
            quantity = mutableJob.order.items[itemIndex].quantity
            specialInstructions = productChangeData.specialInstructions
            specialInstructionsPrice = productChangeData.specialInstructionsPrice
        }

        // The shared index is taken from the adapter position before `updateJob` runs; the entry
        // is looked up with it only afterwards.
        getSharedItemIndex(productChangeData.issueModeAdapterDataPosition).also {
            updateJob(mutableJob)
            getEntry(it)?.let { entry ->
                // If the item has been modified and there's no change, do not immediately apply the choice and
                // just modify the OrderItem
                if (IssueType.isItemModifiedIssue(issueType.type)) {
                    // For an item-modified issue where the working job's options still equal the
                    // original job's, no choice is recorded; only the OrderItem is swapped.
                    val displayedJob = currentJob
                    if (displayedJob == null || displayedJob.areOptionsEqual(job)) {
                        return@invokeWithItemIndex
                    }
                }
                selectIssueChoice(entry.sharedOrderItemMetadata, issueType, null)
            }
        }
    }

    /**
     * Returns null when issue types are not loaded or contain no order-item-remove type. Otherwise
     * the entry's `relativeIndex` is passed on as the position for `handleIssueType`.
     */
    fun onRemoveItemRequested(position: Int) = orderItemIssueTypes?.firstOrNull { it.type == IssueType.MERCHANT_BUYER_ORDER_ITEM_REMOVE.key }?.let { issueTypeResponse ->
        getEntry(position)?.let {
            handleIssueType(issueTypeResponse, it.relativeIndex)
        }
    }

    /**
     * `price`, when given, is wrapped in the job's currency. An option row's metadata carries an
     * option uuid, which becomes the report's resolution; item rows leave it unset.
     */
    fun selectIssueChoice(sharedOrderItemMetadata: SharedOrderItemMetadata, selectedIssueType: IssueTypeResponse, price: BigDecimal?) {
        val currencyPrice = price?.let {
            CurrencyPrice(it, getCurrency())
        }

        val newIssue = IssueReport(
                selectedIssueType,
                sharedOrderItemMetadata.orderItem?.uuid,
                currencyPrice
        ).apply {
            if (!sharedOrderItemMetadata.optionUuid.isNullOrEmpty()) {
                resolution = sharedOrderItemMetadata.optionUuid
            }
        }


        Log.d(TAG, "selectIssueChoice: $newIssue")

        applyIssueChoice(sharedOrderItemMetadata, newIssue)
    }

    /**
     * Replaces the whole map, so a product missing from `catalogMap` falls back to a count of 0.
     */
    fun setCatalogCounts(catalogMap: Map<String, Int>) {
        this.catalogCounts.apply {
            clear()
            putAll(catalogMap)
        }
    }

    /**
     * `index` is the item row's absolute position: the header takes 0, so the first item gets 1,
     * which is what `isTopOrderItem` checks. Its child rows are added with that start index and an
     * offset of `itemCount - index`. Stale modified issues are dropped before saved choices are
     * reapplied, so those choices are not restored.
     */
    override fun buildItems(job: Job) {
        choiceItems.clear()

        addHeader(job, headerTitle, headerSubtitle)

        job.order.unrolledItems.forEach {
            val index = itemCount

            addOrderItemRow(it, index)

            // Only items with non-empty special instructions get that row.
            if (!it.specialInstructions.isNullOrEmpty()) {
                addSpecialInstructionsRow(it, index)
            }

            addOptionRows(job, it, it.optionGroups, index, 0)
        }

        removeStaleModifiedIssues()

        getItems().forEach {
            applyMetadataChoice(it.sharedOrderItemMetadata)
        }
    }

    private fun addOrderItemRow(subItem: OrderItem, index: Int) {
        // A product absent from `catalogCounts` counts as 0, so its row gets no menu-modifier
        // header.
        val showHeader = (catalogCounts[subItem.knapsackProductUuid] ?: 0) > 0
        // Peeks rather than pops: the label names the most recent original and leaves the undo
        // stack intact.
        val originalItemName = replacedItemStacks[subItem.uuid]?.peek()?.name

        SharedJobDetailAdapterItem(
                orderItem = subItem, currencyType = getCurrency(), isTopOrderItem = index == 1, issueTypeResponses = orderItemIssueTypes, hasMenuModifiers = showHeader, replacedByLabel = originalItemName
        ).let {
            // Item rows are cached under `baseHashCode`. Here `itemCount` equals `index`, so the
            // offset is 0 and start index plus offset is the row's own position.
            addEntry(
                    getOrPutSharedInstance(subItem.baseHashCode(),
                            SharedOrderItemMetadata(subItem, viewHolderType = 1)), it, index, itemCount - index)
        }
    }

    /**
     * The cache key uses at most the first 8 characters of the instructions. "No onions please"
     * keys on "No onion", so two texts of the same item that share those 8 characters map to one
     * metadata.
     */
    private fun addSpecialInstructionsRow(subItem: OrderItem, index: Int) {
        val sharedJobDetailAdapterItem = SharedJobDetailAdapterItem(orderItem = subItem, currencyType = getCurrency(), issueTypeResponses = specialInstructionsIssueTypes)
        val key = subItem.specialInstructions
        val size = key.length.coerceAtMost(8)
        val substr = key.substring(0, size)

        addEntry(getOrPutSharedInstance(substr.hashCode() + subItem.baseHashCode(),
                SharedOrderItemMetadata(subItem, viewHolderType = 3)), sharedJobDetailAdapterItem, index, itemCount - index)
    }

    /**
     * Nested option groups recurse with `depth + 1`, and each level is added right after its
     * parent option, so nested options follow their parent in the list. Every option row still
     * points at the same order-item `index`.
     */
    private fun addOptionRows(job: Job, subItem: OrderItem, options: List<OrderItem.OptionGroup>, index: Int, depth: Int) {
        options.forEachIndexed { groupIndex, optionGroup ->
            val isLastGroup = groupIndex == options.lastIndex

            optionGroup.options.forEachIndexed { optionIndex, option ->
                val isLast = isLastGroup && optionIndex == optionGroup.options.lastIndex && option.nestedOptionGroups.isEmpty()

                addOptionRow(subItem, option, optionIndex, isLast, index, depth)

                if (option.nestedOptionGroups.isNotEmpty()) {
                    addOptionRows(job, subItem, option.nestedOptionGroups, index, depth + 1)
                }
            }
        }
    }

    /**
     * `index` is the option's position within its group, while `viewTypePosition` is the order
     * item row's position, used as the start index.
     */
    private fun addOptionRow(orderItem: OrderItem, optionItem: OrderItem.OptionGroup.Option, index: Int, isLast: Boolean, viewTypePosition: Int, depth: Int) {
        val sharedJobDetailAdapterItem = SharedJobDetailAdapterItem(
                currencyType = getCurrency(),
                option = optionItem,
                nestingLevel = depth,
                optionsListPosition = index,
                isLastOptionItem = isLast,
                issueTypeResponses = optionIssueTypes
        )

        // In merchant-buyer call mode the key also mixes in the item uuid, so equal options on
        // different items get separate metadata. In other modes they share one instance, and a
        // choice then marks all of them.
        val optionItemHashCode = if (onIssueModeRequested() == IssueModeType.MERCHANT_BUYER_CALL) {
            // In merchant-buyer call mode the metadata is kept per order item
            optionItem.hashCode() + orderItem.uuid.hashCode()
        } else {
            optionItem.hashCode()
        }

        addEntry(
                getOrPutSharedInstance(
                        optionItemHashCode,
                        SharedOrderItemMetadata(orderItem, optionItem.productUuid, 2)
                ),
                sharedJobDetailAdapterItem,
                viewTypePosition,
                itemCount - viewTypePosition
        )
    }

    /**
     * The header is added with `addItem` and fresh metadata of type 0, so it is never cached or
     * matched by shared-instance lookups.
     */
    private fun addHeader(job: Job, title: String?, subtitle: String?) {
        val sharedJobDetailAdapterItem = SharedJobDetailAdapterItem(
                job = job,
                currencyType = getCurrency(),
                buyerPhoneMask = title,
                accessCode = subtitle
        )

        addItem(OrderItemMetadata(SharedOrderItemMetadata(viewHolderType = 0),
                sharedJobDetailAdapterItem))
    }

    /**
     * Returns null when no entry exists at `position`. Currency issues go to the price callback.
     * Modified and replaced issues open the change-order dialog, which comes back through
     * `applyProductChange`. All others are recorded at once with no price.
     */
    private fun handleIssueType(issueTypeResponse: IssueTypeResponse, position: Int): Unit? {
        val entry = getEntry(position) ?: return null
        val issueValueType = IssueValueType.getValueTypeFromKey(issueTypeResponse.valueType)
        Log.d(TAG, "issueValueType: $issueValueType")

        if (IssueValueType.VALUE_TYPE_CURRENCY == issueValueType) {
            onItemPriceChangeRequested(entry, issueTypeResponse)
        } else {
            val issueType = IssueType.getIssueTypeFromKey(issueTypeResponse.type)

            when (issueType) {
                IssueType.MERCHANT_BUYER_ITEM_MODIFIED -> {
                    // Preloads the dialog with the item's product, its selected modifier uuids and
                    // its special instructions, so only the changes need entering.
                    getItemAt(position).orderItem?.let { orderItem ->
                        onMenuItemChangeRequested(RequestChangeOrderDialogData(
                                initialChangeOrderDialogViewState = ChangeOrderViewState.SELECTION_MODIFY_ITEM,
                                productUuid = orderItem.knapsackProductUuid,
                                selectedModifierUuids = getOptionUuids(orderItem),
                                specialInstructions = orderItem.specialInstructions,
                                specialInstructionsPrice = orderItem.specialInstructionsPrice,
                                issueModeAdapterPosition = position,
                                issueTypeResponse = issueTypeResponse
                        ))
                    }
                }
                IssueType.MERCHANT_BUYER_ITEM_REPLACED -> {
                    onMenuItemChangeRequested(RequestChangeOrderDialogData(
                            initialChangeOrderDialogViewState = ChangeOrderViewState.SELECTION_REPLACE_ITEM,
                            productUuid = null,
                            selectedModifierUuids = null,
                            issueModeAdapterPosition = position,
                            issueTypeResponse = issueTypeResponse
                    ))
                }
                else -> {
                    selectIssueChoice(entry.sharedOrderItemMetadata, issueTypeResponse, null)
                }
            }
        }
        return Unit
    }

    private fun loadIssueTypes() {
        // Only REGULAR mode uses the standard extractors; every other mode takes the
        // merchant-buyer sets. The choice is made just when issue types are set, not when the mode
        // later changes.
        if (onIssueModeRequested() == IssueModeType.REGULAR) {
            orderItemIssueTypes = IssueTypeExtractor.getProductIssues(issueTypesWrapper)
            specialInstructionsIssueTypes = IssueTypeExtractor.getSpecialInstructionIssues(issueTypesWrapper)
            optionIssueTypes = IssueTypeExtractor.getModifierGroupIssues(issueTypesWrapper)
        } else {
            orderItemIssueTypes = IssueTypeExtractor.getMerchantBuyerProductIssues(issueTypesWrapper)
            specialInstructionsIssueTypes = IssueTypeExtractor.getMerchantBuyerSpecialInstructionsIssues(issueTypesWrapper)
            optionIssueTypes = IssueTypeExtractor.getMerchantBuyerModifierIssues(issueTypesWrapper)
        }
    }

    /**
     * When the options of the current job match those of [job], the item-modified choices are
     * removed from the map.
     */
    private fun removeStaleModifiedIssues() {
        // If nothing is recorded, there is nothing to drop, so the job comparison is skipped.
        if (metadataChoices.isEmpty()) {
            return
        }

        currentJob?.takeIf { it.areOptionsEqual(job) }?.let {
            metadataChoices.entries.removeAll { IssueType.isItemModifiedIssue(it.value.type) }
        }
    }

    /**
     * Call before rows are built so that each row receives its issue types.
     */
    fun setIssueTypes(issueTypes: IssueTypesResponseWrapper) {
        this.issueTypesWrapper = issueTypes
        loadIssueTypes()
    }

    /**
     * `uncheckedJob` gets a separate Job built from `job`, so edits to the working copy leave the
     * original reference in place for `areOptionsEqual`.
     */
    fun setJobWithHeader(job: Job, headerTitle: String?, headerSubtitle: String?) {
        this.job = job
        this.headerTitle = headerTitle
        this.headerSubtitle = headerSubtitle
        uncheckedJob = Job(job)
    }

    /**
     * Passes `updateJob` a new Job built from the original `job`, not the working copy; nothing
     * happens when no job is set.
     */
    fun reloadJob() {
        job?.let { updateJob(Job(it)) }
    }

    /**
     * Returns null when the row has no recorded report or no entry. Only rows whose metadata
     * equals this row's lose their mapping, yet the report is removed from `choiceItems` entirely
     * and `onIssueChoiceRemoved` always fires. The absolute indices (start index plus offset) go
     * to `quietlyModifyFn`.
     */
    private fun removeIssueChoice(position: Int, quietlyModifyFn: ((List<Int>) -> Unit)? = null): Unit? {
        val adapterItem = getItems()[position]
        val optionUuidItem = metadataChoices[adapterItem.sharedOrderItemMetadata] ?: return null
        val uuids = getEntry(position)?.sharedOrderItemMetadata ?: return null
        val affectedIndices = choiceItems.getValue(optionUuidItem).mapNotNull { metadataItem ->
            metadataItem.sharedOrderItemMetadata.takeIf { it == uuids }?.let { sharedOrderItemMetadata ->
                (metadataItem.startIndex + metadataItem.relativeIndex).also {
                    metadataChoices.remove(metadataItem.sharedOrderItemMetadata)
                }
            }
        }

        choiceItems.remove(optionUuidItem)

        if (quietlyModifyFn != null) {
            quietlyModifyFn(affectedIndices)
        }

        onIssueChoiceRemoved(optionUuidItem)
        return Unit
    }

    /**
     * Does nothing for metadata with no saved report.
     */
    private fun applyMetadataChoice(metadataItem: SharedOrderItemMetadata) =
            metadataChoices[metadataItem]?.let { issueChoice -> applyIssueChoice(metadataItem, issueChoice) }

    /**
     * Stops at once when this report is already applied, which keeps rebuilds from applying or
     * announcing a choice twice. Otherwise every row whose metadata equals `metadataItem` is
     * marked.
     */
    private fun applyIssueChoice(metadataItem: SharedOrderItemMetadata,
                                 issueChoice: IssueReport) {
        if (choiceItems.containsKey(issueChoice)) {
            return
        }

        val affectedIndices = mutableListOf<Int>()
        val affectedItems = mutableListOf<OrderItemMetadata>()

        getItems().forEach { metadataItem2 ->
            if (metadataItem2.sharedOrderItemMetadata == metadataItem) {
                affectedItems.add(metadataItem2)
                affectedIndices.add(metadataItem2.startIndex + metadataItem2.relativeIndex)

                metadataChoices[metadataItem2.sharedOrderItemMetadata] = issueChoice
            }
        }

        choiceItems[issueChoice] = affectedItems

        // Modified and replaced issues keep the row's children visible; any other issue collapses
        // them.
        applyChoiceToRows(affectedIndices, issueChoice, issueChoice.issueType.isItemIssueType())

        // The callback gets the working job and the shared index of the first metadata mapped to
        // this report, and is skipped when no working job is set.
        metadataChoices
            .filterValues { it == issueChoice }
            .keys
            .firstOrNull()?.also { sharedMetadata ->
                uncheckedJob?.also { job ->
                    onIssueChoiceSelected(job, issueChoice, indexOfSharedItem(sharedMetadata))
                }
            }
    }

    /**
     * A null `issueChoice` clears the issue type and updated price on each listed row.
     */
    private fun applyChoiceToRows(indices: List<Int>,
                                  issueChoice: IssueReport? = null,
                                  shouldShowView: Boolean) {
        indices.forEach { index ->
            getItems()[index].adapterItem.apply {
                this.issueType = issueChoice?.issueType
                this.updatedPrice = issueChoice?.currencyPrice
            }
            setGroupExpanded(getItems()[index].sharedOrderItemMetadata.viewHolderType, index, shouldShowView)
        }

        // Refreshes the whole list, since changing visibility touches child rows outside
        // `indices`.
        notifyItemRangeChanged(0, getItems().size)

        onPendingIssuesChanged()
    }

    private fun IssueType.isItemIssueType() = this == IssueType.MERCHANT_BUYER_ITEM_MODIFIED || this == IssueType.MERCHANT_BUYER_ITEM_REPLACED

    /**
     * An item row walks its child range. When a child with its own option children already has an
     * issue, the walk moves to the end of that child's option range, passing over the rows
     * between. An option row recurses through its descendants, and any other type is only logged.
     */
    private fun setGroupExpanded(group: Int, orderItemRowIndex: Int, expand: Boolean) =
            when (group) {
                // Order item row
                1 -> getItems()[orderItemRowIndex].orderChildRange()?.let { childRange ->
                    var rowIndex = childRange.first
                    while (rowIndex <= childRange.second) {
                        getItems()[rowIndex].adapterItem.shouldShowViewInAdapter = expand

                        // Jump past the option rows of a child that already has an issue
                        val optionChildRange = getItems()[rowIndex].optionChildRange()

                        if (optionChildRange != null && getItems()[rowIndex].adapterItem.issueType != null) {
                            rowIndex = maxOf(optionChildRange.first, optionChildRange.second)
                            continue
                        }
                        rowIndex++
                    }
                }

                // Option row
                2 -> setChildrenExpanded(orderItemRowIndex, expand)

                else -> {
                    Log.d(TAG, "Cannot collapse item for ViewHolder Type: $group")
                }
            }

    /**
     * The child range is inclusive, and each child recurses so that every level of nested options
     * takes the same visibility.
     */
    private fun setChildrenExpanded(orderItemRowIndex: Int, expand: Boolean) {
        getItems()[orderItemRowIndex].optionChildRange()?.let { childRange ->
            for (childIndex in childRange.first..childRange.second) {
                getItems()[childIndex].adapterItem.shouldShowViewInAdapter = expand

                // Now iterate this range to set grandchildren visible by parent
                setChildrenExpanded(childIndex, expand)
            }
        }
    }

    /**
     * Finds the row's item by uuid in the working job and hands the callback that job itself, so
     * any edit lands in `uncheckedJob`. Returns null when there is no working job or the row has
     * no item uuid; an item that is not found gives index -1.
     */
    private fun invokeWithItemIndex(position: Int, fn: (itemIndex: Int, itemUuid: String, job: Job) -> Unit): Unit? =
            uncheckedJob?.let { currentJob ->
                getItemAt(position).orderItem?.uuid?.let { itemUuid ->
                    fn(
                            currentJob.order.items.indexOfFirst { it.uuid == itemUuid },
                            itemUuid,
                            currentJob
                    )
                }
            }

    /**
     * Removes keys built from the option hash alone, the form `addOptionRow` uses outside
     * merchant-buyer call mode, and recurses through nested groups.
     */
    private fun removeOptionMetadata(optionGroups: List<OrderItem.OptionGroup>) {
        optionGroups.forEach { optionGroup ->
            optionGroup.options.forEach { option ->
                getSharedInstances().remove(option.hashCode())

                if (option.nestedOptionGroups.isNotEmpty()) {
                    removeOptionMetadata(option.nestedOptionGroups)
                }
            }
        }
    }
}
