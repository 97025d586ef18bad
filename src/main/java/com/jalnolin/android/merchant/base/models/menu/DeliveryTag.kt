/*
 * Delivery tags keyed by their JSON string, and getTagFromString looks one up by key.
 */
package com.jalnolin.android.merchant.base.models.menu

enum class DeliveryTag(val key: String) {
    COMMONLY_MISSING("commonly_missing"),
    UNKNOWN("");

    companion object {

        /**
         * The comparison is exact and case-sensitive, and every key other than "commonly_missing"
         * yields UNKNOWN.
         */
        fun getTagFromString(key: String): DeliveryTag {
            if (key == COMMONLY_MISSING.key) return COMMONLY_MISSING
            return UNKNOWN
        }
    }
}
