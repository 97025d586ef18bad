/*
 * Lists the printer states, each with a readable message, and parses state names from text,
 * falling back to ONLINE.
 */
package com.jalnolin.android.merchant.printers

import android.text.TextUtils
import java.util.Locale

enum class PrinterStatus(val analyticsMsg: String) {
    ONLINE("Online"),
    ERROR_FAILED_TO_COMMUNICATE("Error connecting to Printer"),
    ERROR_COVER_OPEN("Printer Cover Open"),
    ERROR_PAPER_EMPTY("Printer Out Of Paper"),
    ERROR_OTHER("Unknown Error"),
    NO_PRINTER("No Printer");


    companion object {

        fun getStatusFromString(input: String?): PrinterStatus {
            if (!TextUtils.isEmpty(input)) {
                // Everything except letters and underscores is dropped, then the rest is matched
                // against the enum names, ignoring case. For example, "error_cover_open!" gives
                // ERROR_COVER_OPEN. Null, empty or unmatched input gives ONLINE.
                val sanitizedBrandString = input!!.replace("[^A-Za-z_]".toRegex(), "")
                PrinterStatus.values().forEach { status ->
                    if (status.name.uppercase(Locale.getDefault()).equals(sanitizedBrandString.uppercase(Locale.getDefault()))) {
                        return status
                    }
                }
            }
            return ONLINE
        }
    }
}
