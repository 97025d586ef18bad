/*
 * Holds one place's stock, price, currency and availability for a modifier choice, as Gson reads
 * it from JSON.
 */
package com.jalnolin.android.merchant.base.models.menu

import com.google.gson.annotations.SerializedName
import java.math.BigDecimal
import java.util.Date

/**
 * Every parameter has a default, so Kotlin emits a no-arg constructor and any key missing from the
 * JSON leaves its field null.
 */
data class ModifierChoiceInventory(
        @SerializedName("place_uuid") val placeUuid: String? = null,
        val quantity: Int? = null,
        var price: BigDecimal? = null,
        @SerializedName("price_currency") var priceCurrency: String? = null,
        @SerializedName("is_available") var isAvailable: Boolean? = null,
        @SerializedName("nixed_until") var nixedUntil: Date? = null
)
