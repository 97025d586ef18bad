/*
 * Product paired with its modifier group wrappers, built by buildProductViews.
 */
package com.jalnolin.android.merchant.storemenu

import com.jalnolin.android.merchant.datastore.ProductEntity

data class ProductEntityWrapper(val productEntity: ProductEntity,
                           val modifierGroups: MutableList<ModifierGroupEntityWrapper> = ArrayList())
