/*
 * Builds event parameters from a plain string map.
 */
package com.jalnolin.android.merchant.analytics

class MapEventParams(attributes: Map<String, String> = mapOf()) : EventParams() {

    init {
        for ((key, value) in attributes) {
            // Entries with empty values are dropped here, not stored.
            putAttribute(key, value)
        }
    }
}
