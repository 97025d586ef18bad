/*
 * Maps the server's discount type keys to enum values and back, since toString returns the key.
 */
package com.jalnolin.android.merchant.base.models.promos

import android.text.TextUtils

enum class DiscountType(private val serverKey: String) {
    SPECIFIED_PRICE("specified"),
    AMOUNT_DISCOUNT("fixed_value_off"),
    PERCENT_DISCOUNT("percentage_off"),
    UNKNOWN("");

    companion object {
        fun getDiscountType(serverKey: String?): DiscountType {
            if (!TextUtils.isEmpty(serverKey)) {
                for (discount: DiscountType in values()) {
                    // Case is ignored, so "Percentage_Off" gives PERCENT_DISCOUNT.
                    if (discount.serverKey.equals(serverKey, true)) {
                        return discount
                    }
                }
            }
            // Reached for null, empty or unmatched keys.
            return UNKNOWN
        }
    }

    override fun toString(): String {
        return serverKey
    }
}
