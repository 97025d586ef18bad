/*
 * Carries a print status, message and optional job id; the factories build success (ONLINE) and
 * NO_PRINTER results.
 */
package com.jalnolin.android.merchant.printers

data class PrintResult @JvmOverloads constructor(
        var status: PrinterStatus,
        var message: String,
        var jobUuid: String? = null) {

    /**
     * Declared in the body, so it is left out of equals, hashCode and copy.
     */
    var printerStatusMetaData: PrinterStatusMetaData? = null

    companion object {
        fun createSuccessPrintResult(jobUuid: String? = null): PrintResult {
            return PrintResult(PrinterStatus.ONLINE, "Success", jobUuid)
        }

        fun createOfflinePrintResult(jobUuid: String?=null): PrintResult{
            return PrintResult(PrinterStatus.NO_PRINTER, "Printer Error", jobUuid)
        }
    }
}
