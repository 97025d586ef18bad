/*
 * Inputs for PriceChangeView: the item and issue type, the base price and markup used to recompute
 * menu and option prices, and the old price that entries are compared with. Also the item name for
 * warnings and the currency. A null oldPrice keeps submit disabled.
 */
package com.jalnolin.android.merchant.jobs.manifest

import com.jalnolin.android.merchant.base.models.common.CurrencyPrice
import com.jalnolin.android.merchant.jobs.manifest.issues.OrderItemMetadata
import com.jalnolin.android.merchant.service.model.issue.IssueTypeResponse
import java.math.BigDecimal

data class PriceIssueTypeV2RequestData(
    val orderItemMetaData: OrderItemMetadata,
    val issueTypeResponse: IssueTypeResponse,
    val basePrice: CurrencyPrice,
    val markupPercent: BigDecimal,
    val oldPrice: BigDecimal?,
    val itemName: String?,
    val currencyType: String
)
