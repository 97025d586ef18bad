/*
 * Gson-serialized request body for changing a SKU's price, quantity or availability at a place.
 * Both companion factories fill the constructor by position and leave quantity null.
 */
package com.jalnolin.android.merchant.base.models.menu

import com.google.gson.annotations.SerializedName
import java.math.BigDecimal
import java.util.Date

data class InventoryUpdate(

        @SerializedName("price")
        var price: BigDecimal? = null,

        @SerializedName("base_price_currency")
        var priceCurrency: String? = null,

        @SerializedName("quantity")
        var quantity: Int? = null,

        @SerializedName("place_uuid")
        var placeUuid: String? = null,

        @SerializedName("sku_uuid")
        var skuUuid: String,

        @SerializedName("is_available")
        var isAvailable: Boolean? = null,

        @SerializedName("nixed_until")
        var nixedUntil: Date? = null
) {
    companion object {
        /**
         * The positional call puts knapsackId into placeUuid. currencyCode defaults to USD but may
         * be passed as null, unlike in createFromPrice.
         */
        fun create(price: BigDecimal,
                   currencyCode: String? = "USD",
                   skuUuid: String,
                   knapsackId: String,
                   isAvailable: Boolean,
                   nixedUntil: Date?): InventoryUpdate {
            return InventoryUpdate(price, currencyCode, null, knapsackId, skuUuid, isAvailable, nixedUntil)
        }

        /**
         * Price-only update, so isAvailable, nixedUntil and quantity all stay null. currencyCode
         * cannot be null here.
         */
        fun createFromPrice(price: BigDecimal,
                            currencyCode: String = "USD",
                            skuUuid: String,
                            knapsackId: String): InventoryUpdate {
            return InventoryUpdate(price, currencyCode, null, knapsackId, skuUuid, null, null)
        }

    }
}
