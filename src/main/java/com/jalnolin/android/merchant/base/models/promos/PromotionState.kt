/*
 * Maps promotion state strings from the server to enum values, falling back to UNKNOWN, and marks
 * which states carry statistics.
 */
package com.jalnolin.android.merchant.base.models.promos

import android.text.TextUtils

enum class PromotionState(val serverState: String) {
    ACTIVE("live"),
    UPCOMING("ready"),
    COMPLETED("archived"),
    UNKNOWN("");

    companion object {
        /**
         * Matching ignores case, so "LIVE" gives ACTIVE; a null or empty key skips the loop and
         * returns UNKNOWN directly.
         */
        fun getPromoState(serverKey: String?): PromotionState {
            if (!TextUtils.isEmpty(serverKey)) {
                for (promoState in PromotionState.values()) {
                    if (promoState.serverState.equals(serverKey, ignoreCase = true)) {
                        return promoState
                    }
                }
            }
            return PromotionState.UNKNOWN
        }
    }

    fun hasStats(): Boolean {
        return this == ACTIVE || this == COMPLETED
    }
}
