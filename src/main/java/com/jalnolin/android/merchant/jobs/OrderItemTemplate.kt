/*
 * Pairs a product with its modifier groups so toOrderItem can build an OrderItem, with value
 * equality over both fields.
 */
package com.jalnolin.android.merchant.jobs

import com.jalnolin.android.merchant.storemenu.ModifierGroupEntityWrapper
import com.jalnolin.android.merchant.storemenu.ProductEntityWrapper

/**
 * Represents a template for an [OrderItem]. Encapsulates the default entities from which the
 * order item can be created.
 */
class OrderItemTemplate(val productEntity: ProductEntityWrapper, val productModifierGroupList: List<ModifierGroupEntityWrapper>) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is OrderItemTemplate) return false
        // List equality is element-wise and order-sensitive, so the same groups in another order
        // make the templates unequal.
        return productEntity == other.productEntity &&
                productModifierGroupList == other.productModifierGroupList
    }

    override fun hashCode(): Int {
        // Combines both field hashes with the usual 31 multiplier, so equal templates always get
        // equal hashes.
        var result = productEntity.hashCode()
        result = 31 * result + productModifierGroupList.hashCode()
        return result
    }

    override fun toString(): String {
        return "OrderItemTemplate(productEntity=$productEntity, productModifierGroupList=$productModifierGroupList)"
    }
}
