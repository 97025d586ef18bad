/*
 * Callback that reports one product becoming selected or deselected.
 */
package com.jalnolin.android.merchant.promos.menu

import com.jalnolin.android.merchant.datastore.ProductEntity

interface ProductSelectionListener {

    fun onProductSelectionChanged(product: ProductEntity, selected: Boolean)
}
