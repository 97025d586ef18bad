/*
 * Polls the system print jobs that PrinterManager reports as active, on a 3-second alarm loop, and
 * reports each finished or timed-out job back to PrinterManager. Each start runs checkPrintJobs,
 * which schedules the next alarm. That alarm passes through OfficePrintAlarmReceiver, which starts
 * the service again with a check intent. ACTION_PRINT_JOB_STOP cancels the alarm and ends the
 * foreground service.
 */
package com.jalnolin.android.merchant.printer

import android.content.Context
import android.content.Intent
import android.print.PrintJobInfo
import com.jalnolin.android.merchant.MerchantApplication
import com.jalnolin.android.merchant.appcore.KinesisReporter
import com.jalnolin.android.merchant.base.BaseForegroundService
import com.jalnolin.android.merchant.printers.PrintResult
import com.jalnolin.android.merchant.printers.PrinterStatus
import java.util.concurrent.TimeUnit

/**
 * A service that runs in the foreground to poll for printer job status.
 */
class PrinterJobCheckService : BaseForegroundService() {

    lateinit var printerManager: PrinterManager

    lateinit var kinesisManager: KinesisReporter

    /**
     * Counts checks since the last reset; once it passes MAX_NUMBER_IN_QUEUE_BEFORE_TIMEOUT, jobs
     * are reported as they stand.
     */
    private var pollCount = 0
    /**
     * Fed back into each alarm intent so the next start uses the same action: true maps to
     * ACTION_PRINTER_CHECK, false to ACTION_PRINTER_ADD.
     */
    private var printerAdded = false

    override fun onCreate() {
        super.onCreate()
        val application: MerchantApplication = application as MerchantApplication
        // Sets the lateinit printerManager and kinesisManager; this must happen before
        // handleAction uses them.
        application.appComponent.inject(this)
    }

    override fun handleAction(action: String) {
        when (action) {
            ACTION_PRINTER_CHECK -> {
                printerAdded = true
                checkPrintJobs()
            }
            ACTION_PRINTER_ADD -> {
                printerAdded = false
                checkPrintJobs()
            }
            ACTION_PRINT_JOB_STOP -> {
                // Rebuilds the alarm intent with the same request code that scheduleCheck uses, so
                // the pending alarm can be cancelled.
                cancelAlarm(REQUEST_CODE_PRINT_JOB, OfficePrintAlarmReceiver.createAlarmIntent(this, printerAdded))
                stopForegroundService()
            }
        }
    }

    /**
     * Checks all print jobs statuses.
     */
    private fun checkPrintJobs() {
        // An empty job list schedules nothing, so polling stops until the service is started
        // again.
        val printRequests = printerManager.getActivePrintJobs()
        pollCount++
        for (printRequest in printRequests) {
            val printJob = printRequest.officePrintJob
            // Example: a job still queued on the 21st check has pollCount 21 > 20, so
            // handleJobState reports it as a failure; with a 3-second delay, that is about a
            // minute of polling.
            if (printJob.isFailed || printJob.isCancelled || printJob.isCompleted ||
                pollCount > MAX_NUMBER_IN_QUEUE_BEFORE_TIMEOUT) {
                val printJobInfo: PrintJobInfo = printJob.info
                handleJobState(printJobInfo)
                // Starts the count over for the remaining jobs and schedules another check.
                resetAndReschedule()
            } else if (pollCount <= MAX_NUMBER_IN_QUEUE_BEFORE_TIMEOUT) {
                scheduleCheck()
            }
        }
    }

    /**
     * Handles the status of the print job and reports it to the printer manager.
     */
    private fun handleJobState(printJobInfo: PrintJobInfo) {
        val jobState = printJobInfo.state
        val jobStateString = jobState.toString()
        // Any state other than completed, including a still-running job reached by timeout, is
        // reported as ERROR_OTHER with the numeric state as its message.
        when (jobState) {
            PrintJobInfo.STATE_COMPLETED -> {
                // Only a true result from onPrintSucceeded records the current printer as working.
                if (printerManager.onPrintSucceeded(printJobInfo)) {
                    val printer = printerManager.getCurrentPrinter()
                    kinesisManager.recordPrinterState(printer, true)
                }
            }
            else -> printerManager.onPrintFailed(
                printJobInfo,
                PrintResult(PrinterStatus.ERROR_OTHER, jobStateString)
            )
        }
    }

    private fun resetAndReschedule() {
        pollCount = 0
        scheduleCheck()
    }

    private fun scheduleCheck() {
        scheduleAlarm(
            retryDelayMillis,
            REQUEST_CODE_PRINT_JOB,
            OfficePrintAlarmReceiver.createAlarmIntent(this, printerAdded)
        )
    }

    companion object {
        const val ACTION_PRINTER_CHECK = "com.jalnolin.android.merchant.OFFICE_PRINTER_CHECK"
        const val ACTION_PRINTER_ADD = "com.jalnolin.android.merchant.OFFICE_PRINTER_ADD"
        const val ACTION_PRINT_JOB_STOP = "com.jalnolin.android.merchant.OFFICE_PRINT_JOB_STOP"
        private const val MAX_NUMBER_IN_QUEUE_BEFORE_TIMEOUT = 20
        private const val REQUEST_CODE_PRINT_JOB = 66662
        private val TAG = PrinterJobCheckService::class.java.simpleName
        private val retryDelayMillis = TimeUnit.SECONDS.toMillis(3)

        fun createCheckIntent(fromActivity: Context, isPrinterAdded: Boolean) =
            Intent(fromActivity, PrinterJobCheckService::class.java).also {
                it.action = if (isPrinterAdded) {
                    ACTION_PRINTER_CHECK
                } else {
                    ACTION_PRINTER_ADD
                }
            }

        fun createStopIntent(fromActivity: Context) =
            Intent(fromActivity, PrinterJobCheckService::class.java).also {
                it.action = ACTION_PRINT_JOB_STOP
            }
    }
}
