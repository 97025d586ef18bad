/*
 * Callbacks for a print job starting, succeeding, or failing with a PrintResult.
 */
package com.jalnolin.android.merchant.printers

import android.print.PrintJob

interface PrintResultListener {

    fun onPrintSuccess()

    fun onPrinterError(printResult: PrintResult)

    fun onPrintStarted(printJob: PrintJob?)

}
