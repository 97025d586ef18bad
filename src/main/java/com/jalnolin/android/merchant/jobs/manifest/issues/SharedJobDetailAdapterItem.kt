/*
 * Holds the data behind one row of the job detail adapter: job-level fields, an order item with
 * its option group, option and nesting level, error and job-change items, and issue data. A caller
 * fills only the fields its row uses, and OrderItemMetadata reads the option and order item from
 * it to size child ranges.
 */
package com.jalnolin.android.merchant.jobs.manifest.issues

import com.jalnolin.android.merchant.base.models.common.CurrencyPrice
import com.jalnolin.android.merchant.jobs.JobState
import com.jalnolin.android.merchant.jobs.manifest.JobManifestType
import com.jalnolin.android.merchant.jobs.manifest.adapter.ManifestErrorItem
import com.jalnolin.android.merchant.jobs.manifest.adapter.ManifestJobChangeItem
import com.jalnolin.android.merchant.service.model.Job
import com.jalnolin.android.merchant.service.model.OrderItem
import com.jalnolin.android.merchant.service.model.issue.Issue
import com.jalnolin.android.merchant.service.model.issue.IssueType
import com.jalnolin.android.merchant.service.model.issue.IssueTypeResponse

/**
 * currencyType is the only property without a default, so every construction must supply it. The
 * var properties, such as orderItem, issueType, itemIssues, updatedPrice and
 * shouldShowViewInAdapter, can change after construction. Being a data class, equals and hashCode
 * include every constructor property, so such changes alter equality and the hash.
 */
data class SharedJobDetailAdapterItem(
    val job: Job? = null,
    val jobState: JobState? = null,
    var orderItem: OrderItem? = null,
    val pricingLineItems: List<Job.PricingLineItem> = emptyList(),
    val currencyType: String,
    val optionGroup: OrderItem.OptionGroup? = null,
    val option: OrderItem.OptionGroup.Option? = null,
    val nestingLevel: Int = 0,
    val isTopOrderItem: Boolean = false,
    val optionsListPosition: Int = 0,
    val isLastOptionItem: Boolean = false,
    val manifestErrorItem: ManifestErrorItem? = null,
    val manifestJobChangeItem: ManifestJobChangeItem? = null,
    val issueTypeResponses: List<IssueTypeResponse>? = null,
    var issueType: IssueType? = null,
    var itemIssues: List<Issue>? = null,
    var isCommonlyMissingItem: Boolean = false,
    val cancelledJobCreatedTime: Long = 0,
    var updatedPrice: CurrencyPrice? = null,
    val jobManifestType: JobManifestType = JobManifestType.UNKNOWN,
    var shouldShowViewInAdapter: Boolean = true,
    val buyerPhoneMask: String? = null,
    val accessCode: String? = null,
    val hasMenuModifiers: Boolean = false,
    val replacedByLabel: String? = null
)
