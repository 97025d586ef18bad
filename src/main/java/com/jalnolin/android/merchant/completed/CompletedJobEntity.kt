/*
 * Holds one completed job as plain properties, where only uuid must be present and every other
 * property may be null.
 */
package com.jalnolin.android.merchant.completed

data class CompletedJobEntity(
    var id: Int?,
    var uuid: String,
    var createdAt: Long?,
    var order: String?,
    var pricingLineItems: String?,
    var customerName: String?,
    var cancelledBy: String?,
    var state: String?,
    var fulfillmentType: String?)
