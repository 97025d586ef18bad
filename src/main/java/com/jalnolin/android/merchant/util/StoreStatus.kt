/*
 * The three results StoreHoursChecker.getStoreStatus returns for a store.
 */
package com.jalnolin.android.merchant.util

enum class StoreStatus {
    STORE_OPEN,
    STORE_CLOSING_SOON,
    STORE_CLOSED
}
