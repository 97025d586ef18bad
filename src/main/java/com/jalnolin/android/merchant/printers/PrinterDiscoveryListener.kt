/*
 * Receives each printer found during a search and a signal when the search ends.
 */
package com.jalnolin.android.merchant.printers

interface PrinterDiscoveryListener {

    fun onPrinterDiscovered(printer: Printer)

    fun onDiscoveryCompleted()
}
