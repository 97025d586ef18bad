/*
 * Enumerates the backend services; getValue returns the ordinal, so reordering constants changes
 * every value.
 */
package com.jalnolin.android.merchant.util

enum class ApiEnvironment {
    POSTAL_MAIN,
    WRISTBAND,
    KNAPSACK,
    BAZAAR,
    EXTEVENTS,
    ILLUME,
    CATALOG_API;

    fun getValue(): Int {
        return this.ordinal
    }
}
