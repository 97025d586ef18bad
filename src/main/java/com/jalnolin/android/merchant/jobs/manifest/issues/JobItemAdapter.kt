/*
 * A RecyclerView adapter base that flattens a Job into a list of OrderItemMetadata rows, with a
 * view type per position and the job's issues grouped per shared item. updateJob stores the job
 * and calls bindJob, which records the currency, clears view types and, through resetItems, clears
 * the rows and shared instances before the subclass's buildItems refills them under the lock.
 * Subclasses add rows with getOrPutSharedInstance and addEntry; addEntry attaches the job's
 * matching issues to the row's shared instance, then appends the row. Rows built for one order
 * index share a single SharedOrderItemMetadata, so issue lookups and indexOfSharedItem use that
 * shared object.
 */
package com.jalnolin.android.merchant.jobs.manifest.issues

import android.text.TextUtils
import androidx.recyclerview.widget.RecyclerView
import com.jalnolin.android.merchant.service.model.Job
import com.jalnolin.android.merchant.service.model.OrderItem
import com.jalnolin.android.merchant.service.model.issue.Issue
import com.jalnolin.android.merchant.service.util.NullSafeStrings
import com.jalnolin.android.merchant.variant.VariantStore
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

abstract class JobItemAdapter<VH : RecyclerView.ViewHolder> : RecyclerView.Adapter<VH>() {
    protected var uncheckedJob: Job? = null
    private var currency = "USD"
    private val lock = ReentrantLock()
    private val items = ArrayList<OrderItemMetadata>()
    private val issuesByItem = HashMap<SharedOrderItemMetadata, MutableList<Issue>>()
    /**
     * Keyed by order index; the LinkedHashMap keeps the instances in the order they were first
     * added.
     */
    private val sharedInstances = LinkedHashMap<Int, SharedOrderItemMetadata>()
    /**
     * Maps adapter position to view-holder type; a position without an entry gives -1 from
     * getItemViewType.
     */
    private val viewTypes = HashMap<Int, Int>()

    abstract fun buildItems(job: Job)

    private fun addMatchingIssues(instance: SharedOrderItemMetadata, issues: List<Issue>?) {
        issues?.forEach { issue ->
            if (TextUtils.isEmpty(issue.orderItemUuid)) {
                return@forEach
            }
            // Several rows can share one instance, so each addEntry call re-scans the same issues;
            // this check keeps an issue from being added twice to one instance's list.
            if (issuesByItem[instance]?.contains(issue) != true) {
                if (matchesItem(instance, issue.orderItemUuid, issue.secondaryUuid)) {
                    issuesByItem.getOrPut(instance) { mutableListOf() }.add(issue)
                }
            }
        }
    }

    private fun matchesItem(instance: SharedOrderItemMetadata, uuid: String?, secondaryUuid: String?): Boolean {
        val orderItem = instance.orderItem

        // Matches only when the issue's uuid equals the order item's uuid and its secondary uuid
        // equals the instance's optionUuid.
        return orderItem != null &&
                NullSafeStrings.equalsNullSafe(uuid, orderItem.uuid) &&
                NullSafeStrings.equalsNullSafe(secondaryUuid, instance.optionUuid)
    }

    private fun resetItems(job: Job) {
        issuesByItem.clear()
        lock.withLock {
            items.clear()
            sharedInstances.clear()
            buildItems(job)
        }
    }

    private fun collectOptionUuids(
        optionGroups: List<OrderItem.OptionGroup>,
        uuids: MutableList<String>
    ) {
        optionGroups.forEach { optionGroup ->
            optionGroup.options.forEach { option ->
                // Without the catalog API, prefer the knapsack SKU and fall back to the product
                val targetId = if (VariantStore.placeOnCatalogApi()) {
                    option.productUuid
                } else {
                    option.knapsackSkuUuid ?: option.productUuid
                }
                // The walk is depth first, each option before its nested options: option A holding
                // nested B, followed by option C, gives [A, B, C].
                uuids.add(targetId)
                val nestedOptionGroups = option.nestedOptionGroups
                if (!nestedOptionGroups.isNullOrEmpty()) {
                    collectOptionUuids(nestedOptionGroups, uuids)
                }
            }
        }
    }

    protected fun addItem(data: OrderItemMetadata) {
        // items.size is read before the add, so the key is the new row's own position.
        viewTypes[items.size] = data.sharedOrderItemMetadata.viewHolderType
        items.add(data)
    }

    protected fun addEntry(
        targetInstance: SharedOrderItemMetadata?,
        adapterItem: SharedJobDetailAdapterItem,
        groupIndex: Int,
        optionIndex: Int
    ): Unit? {
        // Returns null and adds nothing when there is no target instance.
        return targetInstance?.let {
            val orderItemMetadata = OrderItemMetadata(it, adapterItem, optionIndex, groupIndex)

            addMatchingIssues(it, uncheckedJob?.issues)
            addItem(orderItemMetadata)
        }
    }

    protected fun getOptionUuids(orderItem: OrderItem): List<String> {
        val uuids = ArrayList<String>()
        collectOptionUuids(orderItem.optionGroups, uuids)
        return uuids
    }

    fun getItemAt(position: Int): SharedJobDetailAdapterItem {
        return items[position].adapterItem
    }

    protected fun getCurrency(): String = currency

    protected fun getIssuesByItem(): HashMap<SharedOrderItemMetadata, MutableList<Issue>> = issuesByItem

    protected fun indexOfSharedItem(sharedItemMetadata: SharedOrderItemMetadata): Int {
        // Returns the first row that uses this shared instance, or -1 when no row does.
        items.forEachIndexed { index, item ->
            if (item.sharedOrderItemMetadata == sharedItemMetadata) {
                return index
            }
        }
        return -1
    }

    protected fun getSharedItemIndex(position: Int): Int {
        val entry = getEntry(position)
        return if (entry != null) indexOfSharedItem(entry.sharedOrderItemMetadata) else -1
    }

    protected fun getEntry(position: Int): OrderItemMetadata? = items.getOrNull(position)

    protected fun getOrPutSharedInstance(
        orderIndex: Int,
        newSharedInstance: SharedOrderItemMetadata
    ): SharedOrderItemMetadata {
        // The first call for an order index stores the given instance; later calls return the
        // stored one and ignore the argument.
        val existing = sharedInstances[orderIndex]
        return if (existing != null) {
            existing
        } else {
            sharedInstances[orderIndex] = newSharedInstance
            newSharedInstance
        }
    }

    protected fun getItems(): MutableList<OrderItemMetadata> = items

    protected fun getSharedInstances(): MutableMap<Int, SharedOrderItemMetadata> = sharedInstances

    protected fun bindJob(job: Job) {
        currency = job.currencyType
        // Cleared before the rebuild because addItem keys view types by position starting again
        // from 0.
        viewTypes.clear()
        resetItems(job)
        notifyDataSetChanged()
    }

    protected fun updateJob(job: Job) {
        // Set before bindJob so that addEntry, called during buildItems, reads this job's issues.
        this.uncheckedJob = job
        bindJob(job)
    }

    override fun getItemCount(): Int = items.size

    override fun getItemViewType(position: Int): Int {
        return viewTypes[position] ?: -1
    }
}
