/*
 * Identifies a manifest row by order item, option UUID and view holder type. The order item is
 * compared with baseEquals and hashed with baseHashCode, not with its own equality.
 */
package com.jalnolin.android.merchant.jobs.manifest.issues

import com.jalnolin.android.merchant.service.model.OrderItem

/**
 * Order item metadata shared between manifest rows; the order item is compared with baseEquals.
 */
data class SharedOrderItemMetadata(
    val orderItem: OrderItem? = null,
    val optionUuid: String? = null,
    val viewHolderType: Int
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SharedOrderItemMetadata) return false

        if (optionUuid != other.optionUuid) return false
        if (viewHolderType != other.viewHolderType) return false
        // If this side has an order item, baseEquals alone decides the result. Otherwise the other
        // side's order item must also be null.
        orderItem?.let {
            return it.baseEquals(other.orderItem)
        }
        if (other.orderItem != null) return false
        return true
    }

    /**
     * viewHolderType is checked in equals but left out of the hash.
     */
    override fun hashCode(): Int {
        var result = orderItem?.baseHashCode() ?: 0
        result = 31 * result + (optionUuid?.hashCode() ?: 0)
        return result
    }
}
