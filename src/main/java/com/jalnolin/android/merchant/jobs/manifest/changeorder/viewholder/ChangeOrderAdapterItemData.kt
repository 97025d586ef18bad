/*
 * Holds one row of the change-order list; which optional field is set decides the row's view type
 * in ChangeOrderAdapter, and the two var fields are changed in place as choices are toggled and
 * expanded.
 */
package com.jalnolin.android.merchant.jobs.manifest.changeorder.viewholder

import com.jalnolin.android.merchant.datastore.CategoryEntity
import com.jalnolin.android.merchant.storemenu.ModifierChoiceEntityWrapper
import com.jalnolin.android.merchant.storemenu.ModifierGroupEntityWrapper
import com.jalnolin.android.merchant.storemenu.ProductEntityWrapper

data class ChangeOrderAdapterItemData(
    val category: CategoryEntity? = null, // displayed as category
    val product: ProductEntityWrapper? = null, // displayed as menu item
    val modifierGroup: ModifierGroupEntityWrapper? = null, // displayed as modifier category
    val modifierChoice: ModifierChoiceEntityWrapper? = null, // displayed as option item
    val headerTitle: String? = null,
    val headerSubtitle: String? = null,
    var shouldHideDivider: Boolean = false,
    var isChecked: Boolean = false,
    val nestingLevel: Int = 0
)
