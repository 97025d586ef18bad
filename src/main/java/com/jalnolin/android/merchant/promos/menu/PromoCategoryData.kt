/*
 * Holds one category's products and the ids of the ones picked. isAllSelected compares counts
 * only, so it is true for an empty product list.
 */
package com.jalnolin.android.merchant.promos.menu

import com.jalnolin.android.merchant.datastore.ProductEntity

data class PromoCategoryData(var categoryId: String? = null,
                             var categoryName: String? = null,
                             var productsList: List<ProductEntity> = emptyList()) {
    val selectedProductIds = LinkedHashSet<String>()

    val isAllSelected: Boolean
        get() = selectedProductIds.size == productsList.size
}
