/*
 * Holds the revenue header values that showMetrics writes into the header views.
 */
package com.jalnolin.android.merchant.completed

data class CompletedJobsListHeaderData(val totalSales: String, val totalOrders: Int, val averageOrder: String)
