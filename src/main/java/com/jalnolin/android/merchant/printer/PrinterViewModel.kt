/*
 * Builds receipts for test, connection and auto-confirm prints, hands them to PrinterManager, and
 * turns the outcome into LiveData that screens observe. It registers itself as a PrintJobListener
 * at construction and unregisters in clearState, so the manager's job errors and retry ticks
 * arrive here in between. Every print goes through sendReceipt, whose listener posts a loading
 * PrintJob when printing starts and then a success or error Result to whichever LiveData the
 * caller passed, either printResult or autoConfirmResult. Outcomes reached while PrinterManager is
 * auto-retrying can cancel that loop: a successful print and the no-printer case in
 * printAutoConfirm do so, while a printer error only logs.
 */
package com.jalnolin.android.merchant.printer

import android.app.Activity
import android.content.Context
import android.print.PrintJob
import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.jalnolin.android.merchant.R
import com.jalnolin.android.merchant.analytics.CrashReporter
import com.jalnolin.android.merchant.appcore.JobsCache
import com.jalnolin.android.merchant.base.BaseViewModel
import com.jalnolin.android.merchant.notification.NotificationController
import com.jalnolin.android.merchant.printers.PrintResult
import com.jalnolin.android.merchant.printers.PrintResultListener
import com.jalnolin.android.merchant.printers.Printer
import com.jalnolin.android.merchant.printers.PrinterConfig
import com.jalnolin.android.merchant.printers.PrinterPaperSize
import com.jalnolin.android.merchant.printers.PrinterStatus
import com.jalnolin.android.merchant.printers.office.OfficePrinter
import com.jalnolin.android.merchant.service.model.Job
import com.jalnolin.android.merchant.service.util.Result
import com.jalnolin.android.merchant.util.extensions.setOrPostValue
import com.jalnolin.android.merchant.variant.VariantStore

class PrinterViewModel(
    private val context: Context,
    private val printerManager: PrinterManager,
    private val notificationRepository: NotificationController
) : BaseViewModel(), PrinterManager.PrintJobListener {

    init {
        // Paired with removePrintJobListener in clearState.
        printerManager.addPrintJobListener(this)
    }

    /**
     * Receives a loading Result carrying the platform PrintJob each time a print starts; only
     * non-null jobs are posted.
     */
    private val printJobResults: MutableLiveData<Result<PrintJob>> = MutableLiveData()

    private val printResult: MutableLiveData<Result<PrintResult>> = MutableLiveData()
    /**
     * Kept apart from printResult; printAutoConfirm chooses between the two by its flag.
     */
    private val autoConfirmResult: MutableLiveData<Result<PrintResult>> = MutableLiveData()

    /**
     * Carries no data; each retry tick from PrinterManager emits Unit here.
     */
    private val printerReadyEvent: MutableLiveData<Unit> = MutableLiveData()

    fun getAutoConfirmResult(): LiveData<Result<PrintResult>> = autoConfirmResult

    fun getPrinterReadyEvent(): LiveData<Unit> = printerReadyEvent

    override fun onJobQueued(job: Job) {
        // noop
    }

    fun getPrintJobs(): LiveData<Result<PrintJob>> {
        return printJobResults
    }

    fun getPrintResult(): LiveData<Result<PrintResult>> {
        return printResult
    }

    fun getPrinterConfig(): PrinterConfig {
        return printerManager.printerConfig
    }

    fun printTestReceipt(activity: Activity) {
        // Prints to an OfficePrinter built here rather than the configured printer, always at
        // four-inch dimensions and with prices hidden (the false passed to setJobContext).
        val printer = OfficePrinter.build(null)
        val receiptBuilder = PrintReceipt.Builder(printer.getPrintPaperDimens(PrinterPaperSize.FOUR_INCH), 1)
        val job = JobsCache.loadTestJob(activity)
        val onDemandEnabled = VariantStore.placeFulfillsOwnDeliveries()
        receiptBuilder.setJobContext(job, activity, false, onDemandEnabled)
        val receipt = receiptBuilder.build(PrintReceipt.ReceiptType.TEST_PRINT)
        val jobTitle = joinLabels()
        sendReceipt(activity, printer, receipt, jobTitle, "Manual", printResult)
    }

    fun printAutoConfirm(activity: Activity, isAutoConfirmNotification: Boolean) {
        val printer = printerManager.getCurrentPrinter()
        // isAutoConfirmNotification routes both the no-printer result and the print outcome to
        // autoConfirmResult instead of printResult.
        val resultLiveData = if (isAutoConfirmNotification) autoConfirmResult else printResult
        if (printer == null) {
            // With no printer, variants that allow auto-confirm without one report success with
            // nothing printed; all others get an offline error.
            val res = if (VariantStore.allowsAutoConfirmPrinterNotRequired()) {
                Result.success(PrintResult.createSuccessPrintResult())
            } else {
                Result.error(Exception(""), PrintResult.createOfflinePrintResult())
            }
            // If an auto-retry loop is running, it is cancelled before the result is posted,
            // whether that result is success or the offline error.
            postIfConnected(res, resultLiveData) {
                if (printerManager.isAutoRetrying()) {
                    stopPrinterMonitoring()
                }
            }
            return
        }
        val printerConfig = getPrinterConfig()
        val paperSize = printerConfig.paperSize
        val receiptBuilder = PrintReceipt.Builder(printer.getPrintPaperDimens(paperSize), 1)
        receiptBuilder.setReceiptMessage(context, "")
        val receipt = receiptBuilder.build(PrintReceipt.ReceiptType.AUTO_CONFIRM_ENABLED)
        val jobTitle = joinLabels(otherLabel = activity.getString(R.string.auto_confirm_enabled_print))
        sendReceipt(activity, printer, receipt, jobTitle, "Manual", resultLiveData)
    }

    fun printTestReceiptWithConfig(activity: Activity) {
        val printer = printerManager.getCurrentPrinter()
        // Unlike printTestReceipt, this needs a configured printer and reports offline at once
        // when none is set; the receipt then follows the stored paper size and showPrices setting.
        if (printer == null) {
            postIfConnected(Result.error(Exception(""), PrintResult.createOfflinePrintResult()), printResult)
            return
        }
        val printerConfig = getPrinterConfig()
        val paperSize = printerConfig.paperSize
        val receiptBuilder = PrintReceipt.Builder(printer.getPrintPaperDimens(paperSize), 1)
        val job = JobsCache.loadTestJob(activity)
        val showPrices = printerConfig.showPrices
        val onDemandEnabled = VariantStore.placeFulfillsOwnDeliveries()
        receiptBuilder.setJobContext(job, activity, showPrices, onDemandEnabled)
        val receipt = receiptBuilder.build(PrintReceipt.ReceiptType.TEST_PRINT)
        val jobTitle = joinLabels()
        sendReceipt(activity, printer, receipt, jobTitle, "Manual", printResult)
    }

    private fun joinLabels(label: String = resolveString(R.string.brand_jalnolin),
                           otherLabel: String = resolveString(R.string.ps_button_send_test_print)): String {
        // Both parts default to string resources; with label "A" and otherLabel "B" the job title
        // is "A-B". printAutoConfirm overrides only otherLabel.
        return "$label-$otherLabel"
    }

    /**
     * Prints to the printer passed in rather than getCurrentPrinter, with a fixed success message,
     * and reports to printResult.
     */
    fun printConnectionSuccess(activity: Activity, printer: Printer) {
        val printerConfig = getPrinterConfig()
        val paperSize = printerConfig.paperSize
        val receiptBuilder = PrintReceipt.Builder(printer.getPrintPaperDimens(paperSize), 1)
        val message = activity.getString(R.string.ps_literal_successfully_connected)
        receiptBuilder.setReceiptMessage(activity, message)
        val receipt = receiptBuilder.build(PrintReceipt.ReceiptType.CONNECTION)
        val jobTitle = joinLabels()

        sendReceipt(activity, printer, receipt, jobTitle, "Manual", printResult)
    }

    /**
     * Every print path ends here; the listener captures completeLiveData, so each outcome lands on
     * the LiveData the caller chose. jobOrderMode is passed straight through, and every caller
     * here uses "Manual".
     */
    fun sendReceipt(activity: Activity,
                    printer: Printer,
                    printerReceipt: PrintReceipt,
                    jobName: String,
                    jobOrderMode: String,
                    completeLiveData: MutableLiveData<Result<PrintResult>>) {
        val listener = object : PrintResultListener {
            override fun onPrintStarted(printJob: PrintJob?) {
                printJob?.let {
                    printJobResults.setOrPostValue(Result.loading(it))
                }
            }

            override fun onPrintSuccess() {
                // A success first clears any printer error notification, then stops auto-retry if
                // it is running, and posts success.
                notificationRepository.clearPrinterError()
                postIfConnected(Result.success(PrintResult.createSuccessPrintResult()), completeLiveData) {
                    stopPrinterMonitoring()
                    Log.d(TAG, "complete auto-confirm periodic retry")
                }
            }

            override fun onPrinterError(printResult: PrintResult) {
                // The notification shows the status title from PrinterStatusHelper, so
                // ERROR_PAPER_EMPTY gives the out-of-paper title; auto-retry is left running and
                // only a log line marks the failure.
                notificationRepository.showPrinterError(context, PrinterStatusHelper.getStatusTitle(context, printResult.status))
                postIfConnected(Result.error(Exception(""), printResult), completeLiveData) {
                    Log.d(TAG, "auto-confirm periodic retry failed")
                }
            }
        }
        printerManager.print(activity, printer, printerReceipt, jobName, jobOrderMode, listener)
    }

    fun startPrinterMonitoring() {
        printerManager.startAutoRetry()
    }

    fun stopPrinterMonitoring() {
        // Called from the result paths above as well as by observers; both monitoring methods map
        // directly to PrinterManager auto-retry.
        printerManager.cancelAutoRetry()
    }

    override fun clearState() {
        printerManager.removePrintJobListener(this)
    }

    override fun onPrintError(printerReceipt: PrintReceipt, errorMsg: String) {
        // The exception text uses the receipt's describe() while errorMsg goes into the
        // PrintResult; this outcome always goes to printResult with ERROR_OTHER, even for
        // auto-confirm prints.
        val err = IllegalStateException("Invalid payload for ${printerReceipt.describe()}")
        Log.e(TAG, "Error trying to print", err)
        CrashReporter.recordException(err)
        printResult.setOrPostValue(Result.error(err, PrintResult(PrinterStatus.ERROR_OTHER, errorMsg)))
    }

    private fun resolveString(resValue: Int): String = context.getString(resValue)

    override fun onRetryTick() {
        printerReadyEvent.setOrPostValue(Unit)
    }

    // Runs the callback only while auto-retry is active, then publishes the result.
    private fun postIfConnected(result: Result<PrintResult>,
                                resultLiveData: MutableLiveData<Result<PrintResult>>,
                                callback: () -> Unit = {}) {
        // Despite the name, the test is PrinterManager's auto-retry state rather than whether a
        // printer is connected.
        if (printerManager.isAutoRetrying()) {
            callback.invoke()
        }
        resultLiveData.setOrPostValue(result)
    }

    companion object {
        private val TAG = PrinterViewModel::class.java.name ?: ""
    }
}
