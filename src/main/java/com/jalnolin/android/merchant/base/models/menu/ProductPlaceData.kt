/*
 * Gson model of a product's state at one place: snooze time, availability, inventory tracking and
 * the special-instruction flag, all nullable.
 */
package com.jalnolin.android.merchant.base.models.menu

import com.google.gson.annotations.SerializedName
import java.util.Date

data class ProductPlaceData (
    @SerializedName("product_place_uuid")
    val placeId: String? = null,

    @SerializedName("nixed_until")
    var nixedUntil: Date? = null,

    @SerializedName("is_available")
    var isAvailable: Boolean? = null
) {
    /**
     * Body properties like this and the next are left out of the data-class equals, hashCode,
     * toString and copy.
     */
    @SerializedName("is_inventory_tracked")
    val isInventoryTracked: Boolean? = null

    @SerializedName("special_instruction_enabled")
    val isSpInEnabled: Boolean? = null
}
