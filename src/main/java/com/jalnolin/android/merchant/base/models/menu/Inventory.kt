/*
 * Per-place price, currency and quantity for an item. Gson reads it through snake_case keys, and
 * it is Serializable so it can travel through Java serialization.
 */
package com.jalnolin.android.merchant.base.models.menu

import com.google.gson.annotations.SerializedName
import java.io.Serializable
import java.math.BigDecimal

data class Inventory(
        @SerializedName("inventory_uuid")
        val inventoryId: String? = null,
        @SerializedName("place_uuid")
        val placeUuid: String? = null,
        var price: BigDecimal? = null,
        @SerializedName("price_currency")
        var priceCurrency: String? = null,
        val quantity: Int = 0
) : Serializable
