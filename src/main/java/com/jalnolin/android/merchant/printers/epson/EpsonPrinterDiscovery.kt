/*
 * Adapts EpsonSearchTask to the PrinterDiscovery interface. It keeps one task per instance, so
 * repeated starts and stops act on the same search.
 */
package com.jalnolin.android.merchant.printers.epson

import android.content.Context
import android.util.Log
import com.jalnolin.android.merchant.printers.PrinterDiscovery
import com.jalnolin.android.merchant.printers.PrinterDiscoveryListener

class EpsonPrinterDiscovery(private val printerDiscoveryListener: PrinterDiscoveryListener) :
    PrinterDiscovery {
    private var epsonSearchTask: EpsonSearchTask? = null

    override fun startDiscovery(context: Context) {
        // The task is created once, with the first call's context; contexts passed in later calls
        // are not used.
        if (epsonSearchTask == null) {
            epsonSearchTask = EpsonSearchTask(context, printerDiscoveryListener)
        }
        if (epsonSearchTask?.isDiscovering == false) {
            Log.d(TAG, "Initiating Epson Printer Discovery")
            epsonSearchTask?.startEpsonDiscovery()
        }
    }

    override fun stopDiscovery() {
        // A stop is sent only while the task reports a search running.
        if (epsonSearchTask?.isDiscovering == true) {
            epsonSearchTask?.stopEpsonDiscovery()
        }
    }

    companion object {
        private val TAG = EpsonPrinterDiscovery::class.java.simpleName
    }
}
