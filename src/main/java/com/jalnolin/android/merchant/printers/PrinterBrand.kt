/*
 * Lists the supported printer brands with their display text and turns free-form text into a
 * brand, falling back to UNKNOWN.
 */
package com.jalnolin.android.merchant.printers

import android.text.TextUtils
import java.util.Locale

enum class PrinterBrand(private val brandName: String) {
    EPSON(PrinterConstants.BRAND_EPSON),
    STAR(PrinterConstants.BRAND_STAR),
    OFFICE(PrinterConstants.BRAND_OFFICE),
    UNKNOWN("");


    override fun toString(): String {
        return brandName
    }

    companion object {

        @JvmStatic
        fun getBrandFromString(input: String?): PrinterBrand {
            if (!TextUtils.isEmpty(input)) {
                // Non-letters are stripped, then the text is compared to each brand's text,
                // ignoring case. For example, "star-1" becomes "star" and matches STAR. Null,
                // empty or unmatched input yields UNKNOWN.
                val sanitizedBrandString = input!!.replace("[^A-Za-z]".toRegex(), "")
                PrinterBrand.values().forEach { brand ->
                    if (brand.brandName.uppercase(Locale.getDefault()).equals(sanitizedBrandString.uppercase(Locale.getDefault()))) {
                        return brand
                    }
                }
            }
            return UNKNOWN
        }
    }
}
