package com.jalnolin.android.merchant.service.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Used to communicate to the service which sub-items in an order need to be
 * updated.
 */
data class JobUpdateRequest(
    val cancelOrder: Boolean,

    @SerializedName("order_items")
    val subRequestMaps: Map<String, JobUpdateSubRequest>? = null,

    @Expose
    val itemOrModifierRemoved: Boolean = false
)
