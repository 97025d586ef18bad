/*
 * Pairs an active print job with its optional receipt and a weak listener reference, so the
 * request does not keep the listener alive.
 */
package com.jalnolin.android.merchant.printer

import android.print.PrintJob
import com.jalnolin.android.merchant.printers.PrintResultListener
import java.lang.ref.WeakReference

data class OfficePrintRequest(
    val printerReceipt: PrintReceipt?,
    val officePrintJob: PrintJob,
    val weakListener: WeakReference<PrintResultListener>
)
