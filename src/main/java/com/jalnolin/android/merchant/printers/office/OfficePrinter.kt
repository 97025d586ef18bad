/*
 * Sends print data through the Android print framework. `build` makes an instance that uses the
 * given id as both `printerId` and `mMacAddress`. `print` passes an `OfficePrintCustomAdapter` to
 * `PrintManager` with fixed letter-size, no-margin attributes, and turns the adapter's finish and
 * cancel callbacks into listener calls.
 */
package com.jalnolin.android.merchant.printers.office

import android.content.Context
import android.print.PrintAttributes
import android.print.PrintJob
import android.print.PrintManager
import android.util.Log

import com.jalnolin.android.merchant.printers.PrintData
import com.jalnolin.android.merchant.printers.PrintPaperDimens
import com.jalnolin.android.merchant.printers.PrintResult
import com.jalnolin.android.merchant.printers.PrintResultListener
import com.jalnolin.android.merchant.printers.Printer
import com.jalnolin.android.merchant.printers.PrinterBrand
import com.jalnolin.android.merchant.printers.PrinterConnectionType
import com.jalnolin.android.merchant.printers.PrinterPaperSize
import com.jalnolin.android.merchant.printers.PrinterStatus

data class OfficePrinter(
    var printerBrand: PrinterBrand = PrinterBrand.OFFICE) : Printer() {

    companion object {
        private val TAG = OfficePrinter::class.java.simpleName

        @JvmStatic
        fun build(id: String?): OfficePrinter = OfficePrinter().apply {
            // Inside `apply`, `printerBrand` is the new instance's own property, which defaults to
            // OFFICE.
            mBrand = printerBrand
            this.printerId = id
            this.mName = "Office Printer"
            this.mMacAddress = id
            this.mConnectionType = PrinterConnectionType.TCP
            Log.d(TAG, "Built Office printer: $this")
        }
    }

    internal var printerId: String? = null
    @Transient
    val attributes: PrintAttributes = PrintAttributes.Builder().setMediaSize(PrintAttributes.MediaSize.NA_LETTER).setMinMargins(PrintAttributes.Margins.NO_MARGINS).build()

    override fun getPrintResult(context: Context): PrintResult = PrintResult.createSuccessPrintResult()
    /**
     * The width is 680 whatever `paperSize` is passed.
     */
    override fun getPrintPaperDimens(paperSize: PrinterPaperSize): PrintPaperDimens = PrintPaperDimens(680)

    override fun print(context: Context, printData: PrintData, printPaperDimens: PrintPaperDimens, listener: PrintResultListener) {
        val pm = context.getSystemService(Context.PRINT_SERVICE) as PrintManager
        var printJob: PrintJob? = null
        try {
            // The anonymous callback reads `printJob` when it runs, not when it is created, so a
            // finish after `pm.print` returns passes the assigned job.
            printJob = pm.print(printData.jobName ?: "N/A", OfficePrintCustomAdapter(context, printData, object : OfficePrintCustomAdapter.OnPrintResultCallback {
                override fun onPrintFinished() { listener.onPrintStarted(printJob) }
                // A cancelled layout, a cancelled write and a failed write all reach the listener
                // as this same error.
                override fun onPrintCancelled() { listener.onPrinterError(PrintResult(PrinterStatus.ERROR_OTHER, "Office Printer Cancellation Error")) }
            }), attributes)
        } catch (e: Exception) {
            // Any exception from building the adapter or from `pm.print` ends here, and the
            // listener gets an error with no job.
            Log.e(TAG, "printer error:", e)
            listener.onPrinterError(PrintResult(PrinterStatus.ERROR_OTHER, "Office Printer Print Error"))
        }
    }

    override fun toString(): String {
        return super.toString() + ", \n(Printer Id= $printerId)"
    }
}
