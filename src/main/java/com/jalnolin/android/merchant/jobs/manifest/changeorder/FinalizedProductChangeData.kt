/*
 * Holds the outcome of a finalized product change: the chosen order item template, an issue
 * position and type, and optional special instructions with their price.
 */
package com.jalnolin.android.merchant.jobs.manifest.changeorder

import com.jalnolin.android.merchant.jobs.OrderItemTemplate
import com.jalnolin.android.merchant.service.model.issue.IssueTypeResponse
import java.math.BigDecimal

data class FinalizedProductChangeData(
        var orderItemTemplate: OrderItemTemplate?,
        val issueModeAdapterDataPosition: Int,
        val issueTypeResponse: IssueTypeResponse?,
        val specialInstructions: String?,
        val specialInstructionsPrice: BigDecimal?
)
