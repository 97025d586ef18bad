/*
 * Ties a SKU and its UPC to a list of per-place modifier choice inventories that Gson reads from
 * the JSON key inventories_choices.
 */
package com.jalnolin.android.merchant.base.models.menu

import com.google.gson.annotations.SerializedName

data class ModifierChoiceSku(
        @SerializedName("sku_uuid") val skuUuid: String? = null,
        val upc: String? = null,
        @SerializedName("inventories_choices") val inventories: List<ModifierChoiceInventory>? = null
)
