/*
 * Stock states a menu item can have, each mapped to the string resource used as its label.
 */
package com.jalnolin.android.merchant.storemenu

import com.jalnolin.android.merchant.R

enum class StockStatus(val resource: Int) {
    AVAILABLE(R.string.literal_available),

    OUT_OF_STOCK_TODAY(R.string.literal_unavailable_today),

    OUT_OF_STOCK_PERMANENTLY(R.string.literal_unavailable_indefinitely),

    UNKNOWN(R.string.literal_unavailable);

}
