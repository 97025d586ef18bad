/*
 * Gson-mapped modifier choice whose stock data sits in a list of SKUs, each of which holds
 * inventories. Both helpers look only at the first SKU.
 */
package com.jalnolin.android.merchant.base.models.menu

import com.google.gson.annotations.SerializedName
import java.math.BigDecimal
import java.util.Date

class ModifierChoice(
        @SerializedName("modifier_choice_uuid")
        var uuid: String? = null,

        @SerializedName("skus_choices")
        var skus: List<ModifierChoiceSku>? = null,

        @SerializedName("choice")
        var name: String? = null,

        @SerializedName("is_available")
        var isAvailable: Boolean? = null,

        @SerializedName("price_modification")
        var price: BigDecimal? = null,

        @SerializedName("nixed_until")
        var nixedUntil: Date? = null,

        @SerializedName("priority")
        var priority: Int = 0) {

    fun getFirstInventory(): ModifierChoiceInventory? {
        // Returns the first SKU's first inventory, or null when skus is null or that SKU's
        // inventories list is null.
        return if (skus != null && skus!![0] != null && skus!![0]?.inventories != null) skus!![0]?.inventories!![0] else null
    }

    fun hasInventory(): Boolean {
        // True only when skus and the first SKU's inventories are both non-null and non-empty.
        // SKUs after the first are never checked.
        return skus != null && skus!!.isNotEmpty() && skus!![0]?.inventories != null && skus!![0]?.inventories!!.isNotEmpty()
    }
}
