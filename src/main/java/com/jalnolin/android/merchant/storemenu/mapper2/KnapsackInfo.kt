/*
 * Holds categories, products and modifier groups from the base menu models together as one value,
 * with data-class equality and copy.
 */
package com.jalnolin.android.merchant.storemenu.mapper2

import com.jalnolin.android.merchant.base.models.menu.Category
import com.jalnolin.android.merchant.base.models.menu.ModifierGroup
import com.jalnolin.android.merchant.base.models.menu.Product

data class KnapsackInfo(
    val categories: List<Category>,
    val products: List<Product>,
    val modifierGroups: List<ModifierGroup>
)
