/*
 * Returns the zero string, unformatted, for a quantity of 0, and otherwise the plural string for
 * that quantity formatted with formatArgs.
 */
package com.jalnolin.android.merchant.util

import android.content.res.Resources

object PluralResources {
    fun getPluralString(resources: Resources, pluralId: Int, zeroResId: Int, quantity: Int, formatArgs: Any): String = when(quantity) {
        0 -> resources.getString(zeroResId)
        else -> resources.getQuantityString(pluralId, quantity, formatArgs)
    }
}
