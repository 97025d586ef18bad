/*
 * Gson model of one product discount within a promotion. The app can set the constructor fields.
 * The body fields have private setters, so outside this class only Gson's reflection can fill them
 * when it reads JSON.
 */
package com.jalnolin.android.merchant.base.models.promos

import com.google.gson.annotations.SerializedName
import java.math.BigDecimal
import java.math.BigInteger

data class Discount(
    @SerializedName("discount_uuid")
    val discountId: String? = null,
    @SerializedName("product_uuid")
    val productId: String = "",
    @SerializedName("inventory_uuid")
    val inventoryId: String? = null,
    @SerializedName("discount_type")
    val discountType: String = "",
    @SerializedName("discount_value")
    val discountValue: BigDecimal? = null
) {
    /**
     * Starts at -1; because it is a val, only Gson can replace it.
     */
    @SerializedName("original_price")
    val originalValue: BigDecimal = BigDecimal(-1)

    @SerializedName("id")
    var databaseId: BigInteger? = null
        private set

    @SerializedName("limited_time_offer_uuid")
    var promoId: String? = null
        private set

    @SerializedName("product_name")
    var productName: String? = null
        private set

    @SerializedName("sku_uuid")
    var skuId: String? = null
        private set

    @SerializedName("quantity_available")
    var quantity: Int? = null
        private set

    /**
     * Matches the raw discountType string ignoring case; a blank or unmatched string gives
     * UNKNOWN.
     */
    fun getDiscountKind(): DiscountType {
        return DiscountType.getDiscountType(discountType)
    }
}
