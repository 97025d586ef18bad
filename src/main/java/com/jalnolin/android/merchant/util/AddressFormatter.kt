/*
 * Builds a one-line postal address from an Android Address by joining feature name, first address
 * line, locality, admin area and postal code, skipping empty parts; a null Address gives an empty
 * string.
 */
package com.jalnolin.android.merchant.util

import android.location.Address
import android.text.TextUtils

object AddressFormatter {

    /**
     * Appends the string and then its separator only when the string is non-empty, so a missing
     * part leaves no stray separator behind it.
     */
    private fun appendIfNotEmpty(builder: StringBuilder, string: String, addIfExtensionExists: String) {
        if (!TextUtils.isEmpty(string)) {
            builder.append(string)

            if (!TextUtils.isEmpty(addIfExtensionExists)) {
                builder.append(addIfExtensionExists)
            }
        }
    }

    /**
     * formats a pretty postal address string
     * @param address the [Address] to format
     */
    fun formatAddress(address: Address?): String {
        return address?.let { ad ->
            val featureName = ad.featureName ?: ""
            val primaryAddress = ad.getAddressLine(0) ?: ""
            val city = ad.locality ?: ""
            val state = ad.adminArea ?: ""
            val zip = ad.postalCode ?: ""

            val addressBuilder = StringBuilder()

            appendIfNotEmpty(addressBuilder, featureName, ", ")
            appendIfNotEmpty(addressBuilder, primaryAddress, ", ")
            appendIfNotEmpty(addressBuilder, city, ", ")
            appendIfNotEmpty(addressBuilder, state, ", ")
            // The zip gets a period, e.g. "Cafe", "1 Main St", "", "CA", "94000" gives "Cafe, 1
            // Main St, CA, 94000."
            appendIfNotEmpty(addressBuilder, zip, ".")

            addressBuilder.toString()
        } ?: ""
    }
}
