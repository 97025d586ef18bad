/*
 * Alarm-driven relay for print job polling: an alarm built from createAlarmIntent fires here, and
 * the receiver starts PrinterJobCheckService while holding a wake lock. The printer-added flag
 * travels in an extra and selects the service action, which closes the loop with the service's
 * scheduleCheck.
 */
package com.jalnolin.android.merchant.printer

import android.content.Context
import android.content.Intent
import androidx.legacy.content.WakefulBroadcastReceiver

class OfficePrintAlarmReceiver : WakefulBroadcastReceiver() {

    override fun onReceive(ctx: Context, intent: Intent?) {
        // Null intents and any other action are ignored.
        if (intent != null && ACTION_PRINT_JOB_STATUS_CHECK_ALARM == intent.action) {
            val isPrinterAdded = intent.getBooleanExtra(EXTRA_IS_PRINTER_ADDED, false)
            val service = PrinterJobCheckService.createCheckIntent(ctx, isPrinterAdded)
            startWakefulService(ctx, service)
        }
    }

    companion object {
        const val ACTION_PRINT_JOB_STATUS_CHECK_ALARM =
            "com.jalnolin.android.merchant.ACTION_PRINT_JOB_STATUS_CHECK_ALARM"
        const val EXTRA_IS_PRINTER_ADDED = "EXTRA_IS_PRINTER_ADDED"

        fun createAlarmIntent(context: Context, isPrinterAdded: Boolean): Intent {
            val checkPrintJobIntent = Intent(ACTION_PRINT_JOB_STATUS_CHECK_ALARM).apply {
                setClass(context, OfficePrintAlarmReceiver::class.java)
                // Lets the broadcast be delivered at foreground priority.
                addFlags(Intent.FLAG_RECEIVER_FOREGROUND)
                putExtra(EXTRA_IS_PRINTER_ADDED, isPrinterAdded)
            }

            return checkPrintJobIntent
        }
    }
}
