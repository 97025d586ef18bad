package com.jalnolin.android.merchant.analytics

/**
 *
 * Implementations of EventParams implement common functionality for all events
 *
 */

abstract class EventParams {
    /**
     * Holds only non-empty values; putAttribute drops null and empty ones before they get here.
     */
    private val attributes: MutableMap<String, String> = HashMap()

    fun putAttribute(key: String, value: String?) {

        // A null or empty value is ignored rather than stored, so an earlier value for the same
        // key is kept.
        if (null == value || value.isEmpty()) {
            return
        }
        attributes[key] = value
    }

    /**
     * Returns the backing map itself under a read-only type, so later putAttribute calls show
     * through.
     */
    fun getAttributes() : Map<String, String> {
        return attributes
    }
}
