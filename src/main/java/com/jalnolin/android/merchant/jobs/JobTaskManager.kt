/*
 * Queues per-job confirm and print tasks, hands each one to observers through LiveData, and runs
 * the confirm, mark-ready, pickup and print actions, publishing their outcomes as results.
 * enqueueJobs fills a shared queue with a confirm and a print task for each job uuid, then
 * runTasks starts dispatch. runNextTask posts the head task to the LiveData for its type but
 * leaves it queued. An observer handles that task, for example through acceptOrder or printTask,
 * and then calls completeTask, which moves the head into activeTasks and dispatches the next one.
 * The queue, activeTasks and isRunning are guarded by one reentrant lock, and a queued task that
 * effectively matches an active one is dropped.
 */
package com.jalnolin.android.merchant.jobs

import android.app.Activity
import android.content.Context
import android.print.PrintJob
import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.jalnolin.android.merchant.R
import com.jalnolin.android.merchant.util.extensions.setOrPostValue
import com.jalnolin.android.merchant.analytics.AnalyticsTracker
import com.jalnolin.android.merchant.analytics.CrashReporter
import com.jalnolin.android.merchant.base.BaseViewModel
import com.jalnolin.android.merchant.base.models.preptime.PrepTimeDetails
import com.jalnolin.android.merchant.jobs.manifest.JobManifestReport
import com.jalnolin.android.merchant.network2.ResponseObserver
import com.jalnolin.android.merchant.notification.NotificationController
import com.jalnolin.android.merchant.printer.PrintReceipt
import com.jalnolin.android.merchant.printer.PrinterManager
import com.jalnolin.android.merchant.printer.PrinterStatusHelper
import com.jalnolin.android.merchant.printers.PrintResult
import com.jalnolin.android.merchant.printers.PrintResultListener
import com.jalnolin.android.merchant.printers.Printer
import com.jalnolin.android.merchant.printers.PrinterConfig
import com.jalnolin.android.merchant.printers.PrinterStatus
import com.jalnolin.android.merchant.service.model.Job
import com.jalnolin.android.merchant.service.model.error.NetworkError
import com.jalnolin.android.merchant.service.model.jobs.ResolutionType
import com.jalnolin.android.merchant.service.util.Result
import com.jalnolin.android.merchant.sync.PlaceRepository
import com.jalnolin.android.merchant.util.Event
import com.jalnolin.android.merchant.variant.VariantStore
import java.util.Date
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.TimeUnit
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

/**
 * jobStateManager supplies the observables for the ready, pickup and confirm requests, and
 * jobStateController holds local job state that is updated from their responses.
 */
class JobTaskManager(
    private val context: Context,
    private val jobStateController: JobStore,
    private var jobStateManager: JobRepository,
    private val placeManager: PlaceRepository,
    private val printerManager: PrinterManager,
    private val notificationRepository: NotificationController,
    private val analyticsLogWrapper: AnalyticsTracker
) : BaseViewModel(), PrinterManager.PrintJobListener {

    /**
     * Set by runTasks and reset only by clearTasks. While it is true, further runTasks calls
     * return at once, and newly queued tasks wait until completeTask dispatches them.
     */
    private var isRunning = false
    /**
     * Reentrant because locked methods call each other while holding it, for example enqueueJobs
     * to runTasks to runNextTask, and completeTask to clearTasks. A non-reentrant lock would
     * deadlock on the nested withLock.
     */
    private val taskLock = ReentrantLock()
    /**
     * Pending tasks in FIFO order. The head stays queued while its observer handles it, and it is
     * removed only by completeTask or when runNextTask skips it.
     */
    private val taskQueue = ConcurrentLinkedQueue<JobTask>()
    /**
     * Tasks dispatched and completed in the current cycle. It is a plain set, so it is only
     * touched under taskLock. Any queued task that matches one of these is dropped without
     * dispatch.
     */
    private val activeTasks = mutableSetOf<JobTask>()

    /**
     * Dispatch channels: runNextTask posts the head task to one of these four according to its
     * type, and the observer's later completeTask call advances the queue.
     */
    private val confirmTasks: MutableLiveData<Event<JobTask>> = MutableLiveData()
    private val autoConfirmTasks: MutableLiveData<Event<JobTask>> = MutableLiveData()
    private val printTasks: MutableLiveData<Event<JobTask>> = MutableLiveData()
    private val autoPrintTasks: MutableLiveData<Event<JobTask>> = MutableLiveData()

    /**
     * Outcome channels. Confirm results come from finishTask; ready and pickup results come from
     * their network callbacks or from the test-job shortcut.
     */
    private val confirmResult: MutableLiveData<Event<Result<Job>>> = MutableLiveData()
    private val autoConfirmResult: MutableLiveData<Event<Result<Job>>> = MutableLiveData()
    private val markReadyResult: MutableLiveData<Event<Result<Job>>> = MutableLiveData()
    private val pickupCompleteResult: MutableLiveData<Event<Result<Job>>> = MutableLiveData()
    /**
     * postPrintResult routes print outcomes here, choosing by whether the task is PRINT or
     * AUTO_PRINT.
     */
    private val printResult: MutableLiveData<Event<Result<PrintResult>>> = MutableLiveData()
    private val autoPrintResult: MutableLiveData<Event<Result<PrintResult>>> = MutableLiveData()
    /**
     * Fed by onJobQueued, a printer manager callback.
     */
    private val jobUpdates: MutableLiveData<Job> = MutableLiveData()
    /**
     * Receives a bare Unit from onPrintError, with no detail about the failed receipt.
     */
    private val printerErrors: MutableLiveData<Unit> = MutableLiveData()
    /**
     * Receives a snapshot of activeTasks each time clearTasks ends a cycle.
     */
    private val tasksCleared: MutableLiveData<Event<Set<JobTask>>> = MutableLiveData()

    private val printerConfig: PrinterConfig
        get() {
            // Read from printerManager on every access rather than cached, so each print sees the
            // current paper size, copies and price setting.
            return printerManager.printerConfig
        }

    enum class TaskType {
        CONFIRM, AUTO_CONFIRM, MARK_READY, PICKUP_COMPLETE, PRINT, AUTO_PRINT;

        /**
         * Groups the manual and automatic variants of the same action. A queued AUTO_CONFIRM for a
         * job therefore counts as a duplicate of an active CONFIRM for that job, and the same
         * holds for the two print types. MARK_READY and PICKUP_COMPLETE fall into the else branch.
         */
        fun effectivelyMatchesType(other: TaskType): Boolean {
            return when (this) {
                CONFIRM, AUTO_CONFIRM -> other == CONFIRM || other == AUTO_CONFIRM
                PRINT, AUTO_PRINT -> other == PRINT || other == AUTO_PRINT
                else -> this == other  // Tasks not supported need to match exactly
            }
        }
    }

    data class JobTask(val type: TaskType, val jobUuid: String) {
        /**
         * Looser than data-class equality. JobTask(AUTO_PRINT, "A").matches(JobTask(PRINT, "A"))
         * is true although the two are not equal, while tasks for different uuids never match.
         */
        fun matches(other: JobTask): Boolean {
            val typeMatches = this.type.effectivelyMatchesType(other.type)
            val uuidMatches = this.jobUuid == other.jobUuid
            return typeMatches and uuidMatches
        }
    }

    companion object {
        /**
         * The class name is used as the log tag, and getTag exposes it to the anonymous observers
         * below.
         */
        private val TAG = JobTaskManager::class.java.name ?: ""
        fun getTag(): String {
            return TAG
        }
    }

    init {
        // The listener stays registered until clearState removes it. onPrintError, onRetryTick and
        // onJobQueued arrive through it.
        printerManager.addPrintJobListener(this)
    }

    /**
     * Starts a dispatch cycle only if none is running. A second call during a cycle just logs, and
     * the tasks it queued are reached later through completeTask.
     */
    private fun runTasks() {
        taskLock.withLock {
            if (isRunning) {
                Log.i(TAG, "ignoring request to run tasks again; already running")
            } else {
                isRunning = true
                runNextTask()
            }
        }
    }

    /**
     * Ends a cycle: it empties activeTasks, so later enqueues are no longer deduplicated against
     * them, and it lets runTasks start again.
     */
    private fun clearTasks() {
        taskLock.withLock {
            // Copied first because the set is cleared on the next line, and observers must still
            // receive what was active.
            val activeTasksClone = activeTasks.toSet()
            activeTasks.clear()
            isRunning = false
            tasksCleared.setOrPostValue(activeTasksClone.toEvent())
        }
    }

    /**
     * Returns true when a task was posted and now awaits completeTask, and false when the queue is
     * empty. Skipped tasks are polled and the method recurses under the lock it already holds, so
     * a run of duplicates is consumed in one call. Example: with active {CONFIRM A} and queue
     * [AUTO_CONFIRM A, PRINT A], it polls AUTO_CONFIRM A and posts PRINT A.
     */
    private fun runNextTask(): Boolean {
        taskLock.withLock {
            if (taskQueue.isEmpty()) {
                // Nothing more to do
                return false
            }

            // peek, not poll: the task remains at the head so completeTask can check its uuid and
            // move it to activeTasks.
            val currentTask = taskQueue.peek()
            Log.i(TAG, "running task $currentTask")

            val running = activeTasks.any {
                val running = it.matches(currentTask)
                if (running) {
                    Log.d(TAG, "found a task match; skipping it")
                    Log.d(TAG, "$currentTask matches $it")
                }
                running
            }

            if (!running) {
                when (currentTask.type) {
                    TaskType.CONFIRM -> {
                        confirmTasks.setOrPostValue(currentTask.toEvent())
                    }
                    TaskType.PRINT -> {
                        printTasks.setOrPostValue(currentTask.toEvent())
                    }
                    TaskType.AUTO_CONFIRM -> {
                        autoConfirmTasks.setOrPostValue(currentTask.toEvent())
                    }
                    TaskType.AUTO_PRINT -> {
                        autoPrintTasks.setOrPostValue(currentTask.toEvent())
                    }
                    else -> {
                        // We don't handle other task types here
                        taskQueue.poll()
                        // MARK_READY and PICKUP_COMPLETE have no dispatch channel, so they are
                        // discarded and the next task is tried.
                        return runNextTask()
                    }
                }
                // The head is left queued, and nothing else is dispatched until completeTask is
                // called.
                return true
            }

            // Reached only for a duplicate of an active task, which is dropped.
            taskQueue.poll()
            return runNextTask()
        }
    }

    /**
     * Get live data for auto print results.
     *
     * @return The live data for auto print results.
     */
    fun getAutoPrintResult(): LiveData<Event<Result<PrintResult>>> {
        return autoPrintResult
    }

    fun getJobUpdates(): LiveData<Job> {
        return jobUpdates
    }

    /**
     * Get confirm result.
     *
     * @return The confirm job result.
     */
    fun getConfirmResult(): LiveData<Event<Result<Job>>> {
        return confirmResult
    }

    /**
     * Get mark ready result
     *
     * @return The mark job ready result
     */
    fun getMarkReadyResult(): LiveData<Event<Result<Job>>> {
        return markReadyResult
    }

    /**
     * Get pickup complete result.
     *
     * @return Mark as pickup complete result.
     */
    fun getPickupCompleteResult(): LiveData<Event<Result<Job>>> {
        return pickupCompleteResult
    }

    /**
     * Get print result
     *
     * @return The print job result
     */
    fun getPrintResult(): LiveData<Event<Result<PrintResult>>> {
        return printResult
    }

    /**
     * Gets the live data for printer errors.
     *
     * @return LiveData for printer errors.
     */
    fun getPrinterErrors(): LiveData<Unit> {
        return printerErrors
    }

    /**
     * Emits the set of tasks that were active when a cycle ended or was cancelled.
     */
    fun getTasksCleared(): LiveData<Event<Set<JobTask>>> {
        return tasksCleared
    }

    /**
     * Get live data of the automatic confirmation queue
     *
     * @return live data of the automatic confirmation queue
     */
    fun getAutoConfirmTasks(): LiveData<Event<JobTask>> {
        return autoConfirmTasks
    }

    /**
     * Get live data of the automatic print task queue
     *
     * @return live data of the automatic print task queue
     */
    fun getAutoPrintTasks(): LiveData<Event<JobTask>> {
        return autoPrintTasks
    }

    /**
     * Get live data of the manual confirmation queue
     *
     * @return live data of the manual confirmation queue
     */
    fun getConfirmTasks(): LiveData<Event<JobTask>> {
        return confirmTasks
    }


    /**
     * Get live data of the manual print queue
     *
     * @return live data of the manual print queue
     */
    fun getPrintTasks(): LiveData<Event<JobTask>> {
        return printTasks
    }

    /**
     * Get live data of the automatic confirmation result
     *
     * @return Result of the automatic confirmation queue processing
     */
    fun getAutoConfirmResult(): LiveData<Event<Result<Job>>> {
        return autoConfirmResult
    }

    private fun JobTask.toEvent(): Event<JobTask> {
        return Event(this)
    }

    private fun Set<JobTask>.toEvent(): Event<Set<JobTask>> {
        return Event(this)
    }

    private fun Result<Job>.toEvent(): Event<Result<Job>> {
        return Event(this)
    }

    /**
     * JvmName is required because this overload and the Result<Job> one erase to the same JVM
     * signature.
     */
    @JvmName("toPrintResultEvent")
    private fun Result<PrintResult>.toEvent(): Event<Result<PrintResult>> {
        return Event(this)
    }

    /**
     * Each call starts a fresh analytics manifest for the job. Callers fill it in before the
     * request and finish it in the request callbacks.
     */
    private fun newOrderEvent(job: Job): JobManifestReport.ManifestBuilder {
        return JobManifestReport.ManifestBuilder(job)
    }

    /**
     * Mark the order as ready in the delivery lifecycle.
     *
     * @param job to be marked ready
     * @param earlyPickup true if order should be set as early pick-up order
     */
    fun markOrderReady(job: Job, earlyPickup: Boolean, resolutionType: ResolutionType) {
        val jobUuid = job.uuid
        // Early pickup applies only when it is requested and the order's ready time is not yet
        // past. If the ready time has passed, earlyPickup is ignored.
        val isEarlyPickup = (!job.order.isReadyTimeInPast && earlyPickup)

        // Test jobs never reach jobStateManager. Local state is moved to READY, and success is
        // posted with the same job.
        if (job.isTestJob) {
            markEarlyPickup(isEarlyPickup, jobUuid)
            jobStateController.updateJobCategory(job.uuid, JobStore.JobCategory.READY)
            markReadyResult.setOrPostValue(Result.success(job).toEvent())
            return
        }

        val builder = newOrderEvent(job)
        // Stores readyTimeMinsDiff and the resolution type's server value on the manifest before
        // the request, so both the success event and the failure event include them.
        builder.setEarlyLateMinutes(job.order.readyTimeMinsDiff, resolutionType.serverValue)
        // subscribeOn moves the request onto the IO scheduler. No observeOn is applied, so the
        // callbacks below may run off the main thread.
        jobStateManager.markOrderReady(job, resolutionType).subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .subscribe(object : ResponseObserver<Job>() {
                override fun onNext(result: Job) {
                    // Issues from the local job are copied onto the response before it replaces
                    // the stored job, so they survive the update.
                    result.issues = job.issues
                    // The early-pickup flag is set on the state for the response uuid before
                    // updateJobWithGrace stores the result.
                    markEarlyPickup(isEarlyPickup, result.uuid)
                    jobStateController.updateJobWithGrace(result)
                    analyticsLogWrapper.trackOrderMarkedReady(builder.build())
                    markReadyResult.setOrPostValue(Result.success(result).toEvent())
                }

                override fun onNetworkError(error: NetworkError) {
                    analyticsLogWrapper.trackOrderMarkedReadyFailed(
                        builder.setFailure(error.message, error.code).build()
                    )
                    markReadyResult.setOrPostValue(Result.networkError<Job>(error).toEvent())
                }
            })
    }

    /**
     * Has no effect when the flag is false or when the store holds no state for the uuid.
     */
    private fun markEarlyPickup(isEarlyPickup: Boolean, jobUuid: String) {
        if (isEarlyPickup) {
            jobStateController.getJobState(jobUuid)?.isEarlyPickup = true
        }
    }

    /**
     * Complete the order in the delivery lifecycle.
     *
     * @param job to be completed
     */
    fun requestPickupComplete(job: Job, resolutionType: ResolutionType) {
        // Unlike markOrderReady, there is no test-job shortcut: every job goes through
        // markOrderPickedUp.
        val builder = newOrderEvent(job)
        builder.setEarlyLateMinutes(job.order.completeOrderDateMinsDiff, resolutionType.serverValue)

        jobStateManager.markOrderPickedUp(job, resolutionType).subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .subscribe(object : ResponseObserver<Job>() {
                override fun onNetworkError(error: NetworkError) {
                    Log.d(getTag(), "requestOrderPickupComplete failure: $error")

                    analyticsLogWrapper.trackOrderPickUpFailed(
                        builder.setFailure(error.message, error.code).build()
                    )
                    pickupCompleteResult.setOrPostValue(Result.networkError<Job>(error).toEvent())
                }

                override fun onNext(result: Job) {
                    Log.d(getTag(), "requestOrderPickupComplete success: " + result.uuid)

                    // A picked-up job is removed from the local store rather than updated.
                    jobStateController.removeJob(result.uuid)
                    analyticsLogWrapper.trackOrderPickUpComplete(builder.build())
                    pickupCompleteResult.setOrPostValue(Result.success(result).toEvent())
                }
            })
    }

    /**
     * Print cancelled order receipt.
     *
     * @param activity context to use
     * @param job to be printed
     * @param autoPrint is the order set to autoPrint
     */
    fun printCancelledOrder(activity: Activity, job: Job, autoPrint: Boolean) {
        // Builds its own task instead of taking one from the queue. Results therefore go to
        // printResult or autoPrintResult according to the autoPrint flag, and the task queue is
        // left untouched.
        val printer = printerManager.currentPrinter
        val task = JobTask(
            if (autoPrint) TaskType.AUTO_PRINT else TaskType.PRINT,
            job.uuid
        )

        if (printer == null) {
            // With no printer, an AUTO_PRINT task is reported as printed when the variant allows
            // auto-confirm without a printer. Otherwise an error carrying an offline print result
            // is posted, so manual prints always get the error.
            val printResult = if (VariantStore.allowsAutoConfirmPrinterNotRequired() && task.type == TaskType.AUTO_PRINT) {
                Result.success(PrintResult.createSuccessPrintResult(job.uuid))
            } else {
                Result.error(Exception(""), PrintResult.createOfflinePrintResult(job.uuid))
            }
            postPrintResult(printResult, task)
            return
        }
        val paperSize = printerConfig.paperSize
        val brandTag = resolveString(R.string.brand_jalnolin)
        val paperDimens = printer.getPrintPaperDimens(paperSize)

        // Cancelled receipts always print a single copy and pass false where printTask passes
        // showPrices, whatever printerConfig says.
        val receiptBuilder = PrintReceipt.Builder(
            paperDimens,
            1
        )

        val varStore = VariantStore
        val isSubstituted =  varStore.placeFulfillsOwnDeliveries()
        receiptBuilder.setJobContext(
            job,
            activity,
            false,
            isSubstituted
        )
        receiptBuilder.setReceiptMessage(activity, "")

        // The print title is only the brand string, whereas printTask appends the job uuid.
        startPrint(
            activity,
            job,
            printer,
            receiptBuilder.build(PrintReceipt.ReceiptType.CANCELLED_ORDER),
            brandTag,
            task
        )
    }

    /**
     * Print a job.
     *
     * @param activity context to use for printing
     * @param job to be printed
     * @param jobTask use to track results
     */
    fun printTask(activity: Activity, job: Job, jobTask: JobTask) {
        // The jobTask type decides whether the outcome goes to printResult or autoPrintResult.
        // This method does not call completeTask itself.
        val printer = printerManager.currentPrinter

        if (printer == null) {
            // Same no-printer rule as in printCancelledOrder.
            val printResult = if (VariantStore.allowsAutoConfirmPrinterNotRequired() && jobTask.type == TaskType.AUTO_PRINT) {
                Result.success(PrintResult.createSuccessPrintResult(job.uuid))
            } else {
                Result.error(Exception(""), PrintResult.createOfflinePrintResult(job.uuid))
            }
            postPrintResult(printResult, jobTask)
            return
        }

        // Read once into a local, so paper size, copy count and price setting all come from the
        // same config value.
        val printerConfig = printerConfig
        val paperDimens = printer.getPrintPaperDimens(printerConfig.paperSize)

        val builder = PrintReceipt.Builder(paperDimens, printerConfig.numCopies)

        val varStore = VariantStore
        val isSubstituted = varStore.placeFulfillsOwnDeliveries()
        builder.setJobContext(
            job,
            activity,
            printerConfig.showPrices,
            isSubstituted
        )

        // The title joins the brand string and the job uuid with a hyphen, as brand-uuid.
        startPrint(
            activity,
            job,
            printer,
            builder.build(PrintReceipt.ReceiptType.REAL_ORDER),
            joinKeys(resolveString(R.string.brand_jalnolin), job.uuid),
            jobTask
        )
    }

    /**
     * Example: joinKeys("x", "y", "z") gives "x-y-z", and a single key is returned unchanged.
     */
    private fun joinKeys(vararg keys: String): String {
        return keys.joinToString("-")
    }

    private fun resolveString(resId: Int): String {
        return context.getString(resId)
    }

    /**
     * Wraps the print request in a listener that turns each printer callback into a Result for the
     * task: loading on start, success on completion and error on printer failure. Nothing here
     * touches the task queue.
     */
    private fun startPrint(
        activity: Activity,
        job: Job,
        printer: Printer,
        printReceipt: PrintReceipt,
        title: String,
        task: JobTask
    ) {
        val callback = object : PrintResultListener {
            override fun onPrintStarted(printJob: PrintJob?) {
                // A loading result is posted only when a PrintJob was supplied. A null start is
                // ignored.
                printJob?.let {
                    postPrintResult(Result.loading(
                        PrintResult(
                            PrinterStatus.ONLINE,
                            "Print Started"
                        )
                    ), task)
                }
            }

            override fun onPrintSuccess() {
                // Success clears any printer-error notification shown by an earlier
                // onPrinterError.
                notificationRepository.clearPrinterError()
                postPrintResult(Result.success(
                    PrintResult.createSuccessPrintResult(job.uuid),
                ), task)
            }

            override fun onPrinterError(printResult: PrintResult) {
                val statusTitle = PrinterStatusHelper.getStatusTitle(context, printResult.status)
                notificationRepository.showPrinterError(context, statusTitle)

                // The printer's result is tagged with this job's uuid before it is wrapped in an
                // error, so observers can tell which job failed.
                printResult.jobUuid = job.uuid
                postPrintResult(
                    Result.error(
                        Exception(""),
                        printResult
                    ),
                    task
                )
            }
        }

        printerManager.print(
            activity,
            printer,
            printReceipt,
            title,
            printTypeLabel(task.type),
            callback
        )
    }

    /**
     * Label passed to printerManager.print. Both automatic types map to "Automatic" and every
     * other type maps to "Manual".
     */
    private fun printTypeLabel(type: TaskType): String {
        return when (type) {
            TaskType.AUTO_PRINT, TaskType.AUTO_CONFIRM -> "Automatic"
            else -> "Manual"
        }
    }

    private fun typeLabel(type: TaskType): String {
        return when (type) {
            TaskType.AUTO_PRINT, TaskType.AUTO_CONFIRM -> "Automatic"
            else -> "Manual"
        }
    }

    /**
     * Supplies the substitution part of the confirmation analytics for both success and failure.
     */
    private fun substitutionLabel(job: Job): String {
        return if (job.needsSubstitutionReconfirm) "Sub Flow" else "Default"
    }

    /**
     * Only PRINT and AUTO_PRINT have result channels, so a result for any other task type is
     * dropped.
     */
    private fun postPrintResult(result: Result<PrintResult>, task: JobTask) {
        if (task.type == TaskType.PRINT) {
            printResult.setOrPostValue(result.toEvent())
        } else if (task.type == TaskType.AUTO_PRINT) {
            autoPrintResult.setOrPostValue(result.toEvent())
        }
    }

    /**
     * Complete the current task associated with the jobUuid
     *
     * @param jobUuid uuid of the job whose current task is complete
     */
    fun completeTask(jobUuid: String): Boolean {
        // If the head belongs to jobUuid, it moves to activeTasks. If it belongs to another job,
        // it stays, and runNextTask posts it again. When nothing is left to dispatch, clearTasks
        // closes the cycle. Example: with queue [CONFIRM A, PRINT A], completeTask("A") activates
        // CONFIRM A, posts PRINT A and returns true. A second call activates PRINT A, finds the
        // queue empty, clears and returns false.
        taskLock.withLock {
            if (taskQueue.isEmpty()) {
                clearTasks()
                return false
            }

            if (taskQueue.peek().jobUuid == jobUuid) {
                activeTasks.add(taskQueue.remove())
            }

            val result = runNextTask()

            if (!result) {
                clearTasks()
            }

            return result
        }
    }

    /**
     * Called by printerManager for a receipt it cannot print. The failure is logged and recorded
     * as an IllegalStateException naming the receipt, while observers only get a Unit on
     * printerErrors.
     */
    override fun onPrintError(printerReceipt: PrintReceipt, errorMsg: String) {
        val message = "Invalid payload for ${printerReceipt.describe()}"
        val ex = IllegalStateException(message)
        Log.e(TAG, "Error trying to print", ex)
        CrashReporter.recordException(ex)

        printerErrors.setOrPostValue(Unit)
    }

    override fun onRetryTick() {}

    override fun onJobQueued(job: Job) {
        // Forwards each job the printer manager reports as queued to jobUpdates.
        this.jobUpdates.setOrPostValue(job)
    }

    /**
     * Clean up components from ViewModel and LifeCycle.
     */
    override fun clearState() {
        // Undoes the registration made in init, so the printer manager stops calling back into
        // this instance.
        printerManager.removePrintJobListener(this)
    }

    /**
     * With autoConfirm true, each uuid gets CONFIRM then PRINT, and dispatch starts at once.
     * Otherwise the place's kiosk auto-confirm setting is fetched first. If it is enabled, each
     * uuid gets AUTO_PRINT then AUTO_CONFIRM; if disabled, CONFIRM then PRINT. Example: ["A", "B"]
     * with the setting enabled queues AUTO_PRINT A, AUTO_CONFIRM A, AUTO_PRINT B, AUTO_CONFIRM B.
     */
    fun enqueueJobs(jobUuids: List<String>, autoConfirm: Boolean) {
        if (autoConfirm) {
            taskLock.withLock {
                jobUuids.forEach {
                    taskQueue.add(JobTask(TaskType.CONFIRM, it))
                    taskQueue.add(JobTask(TaskType.PRINT, it))
                }
                runTasks()
            }
        } else {
            placeManager.isKioskAutoConfirmEnabled()
                .subscribe(object : ResponseObserver<Any>() {
                    override fun onNext(result: Any) {
                        enqueueTasks(result as Boolean)
                    }

                    private fun enqueueTasks(autoConfirmEnabled: Boolean) {
                        taskLock.withLock {
                            if (autoConfirmEnabled) {
                                jobUuids.forEach {
                                    taskQueue.add(JobTask(TaskType.AUTO_PRINT, it))
                                    taskQueue.add(JobTask(TaskType.AUTO_CONFIRM, it))
                                }
                            } else {
                                jobUuids.forEach {
                                    taskQueue.add(JobTask(TaskType.CONFIRM, it))
                                    taskQueue.add(JobTask(TaskType.PRINT, it))
                                }
                            }

                            runTasks()
                        }
                    }

                    // If the setting cannot be fetched, nothing is queued and the error is only
                    // logged.
                    override fun onError(throwable: Throwable) {
                        Log.e(getTag(), "Could not begin Jobs flow", throwable)
                    }
                })
        }
    }

    /**
     * Drops all pending tasks, then closes the cycle. Observers receive the active set on
     * tasksCleared, and the next enqueue starts a new run.
     */
    fun cancelAll() {
        taskLock.withLock {
            taskQueue.clear()
            clearTasks()
        }

    }

    /**
     * A selectedMinutes of 0 means ready now, which chains markOrderReady after a successful
     * confirm.
     */
    fun acceptOrder(
        job: Job,
        selectedMinutes: Int,
        prepTimeDetails: PrepTimeDetails,
        jobTask: JobTask
    ) {
        val isReadyNow = selectedMinutes == 0
        val isPrepTimeRequired = prepTimeDetails.getPrepTimeRequired()
        if (job.isTestJob) {
            // Test jobs are confirmed locally: the ready date becomes now plus selectedMinutes, so
            // 15 minutes adds 900000 ms. The job is then stored as CONFIRMED without any request.
            val updatedReadyTime = System.currentTimeMillis() + TimeUnit.MINUTES.toMillis(selectedMinutes.toLong())
            job.order.readyDate = Date(updatedReadyTime)
            job.needsSubstitutionReconfirm = false
            jobStateController.updateJobCategory(job.uuid, JobStore.JobCategory.CONFIRMED)
            jobStateController.updateJob(job)
            finishTask(job, jobTask, null, isPrepTimeRequired, isReadyNow)
            return
        }

        // Both values fall to 0 when prep time is not required. Example: if it is required, with
        // selectedMinutes 10 and details minutes 20, the call is confirmOrder(job, 10, 20); if not
        // required, it is (job, 0, 0).
        val prepTimeSelectedMinutes = if (isPrepTimeRequired) prepTimeDetails.getPrepTimeMinutes() else 0
        val prepTime = if (isPrepTimeRequired) selectedMinutes else 0

        val builder = newOrderEvent(job)
        builder.setPrepTime(isPrepTimeRequired, prepTime, prepTimeSelectedMinutes)

        val substitutionText = substitutionLabel(job)
        jobStateManager.confirmOrder(job, prepTime, prepTimeSelectedMinutes)
            .subscribeOn(io.reactivex.schedulers.Schedulers.io()).subscribe(object : ResponseObserver<Job>() {
                override fun onNext(result: Job) {
                    // Issues are copied onto the response before it replaces the stored job, as in
                    // markOrderReady.
                    result.issues = job.issues
                    jobStateController.updateJob(result)
                    val mode = if (jobTask.type == TaskType.AUTO_CONFIRM) "Automatic" else "Manual"
                    analyticsLogWrapper.trackAcceptOrder(
                        builder.setOrderConfirmationMode(mode, substitutionText).build()
                    )
                    finishTask(result, jobTask, null, isPrepTimeRequired, isReadyNow)
                }

                override fun onNetworkError(error: NetworkError) {
                    // On failure, the original job is returned with the error and isOrderReady is
                    // false, so no mark-ready request follows a failed confirm.
                    finishTask(
                        job,
                        jobTask,
                        error,
                        isPrepTimeRequired,
                        false
                    )
                    builder.setFailure(error.message, error.code)
                    builder.setOrderConfirmationMode(typeLabel(jobTask.type), substitutionText)
                    analyticsLogWrapper.trackAcceptOrderFailed(builder.build())
                }
            })
    }

    /**
     * Posts the confirm outcome to the channel for the task type. When the order is ready now, it
     * chains markOrderReady with isPrepTimeRequired as the early-pickup flag. Other task types
     * post nothing, and the queue is not advanced here.
     */
    private fun finishTask(
        job: Job,
        task: JobTask,
        networkError: NetworkError?,
        isPrepTimeRequired: Boolean,
        isOrderReady: Boolean,
    ) {
        // A non-null error yields a network-error result that still carries the job as data;
        // otherwise the result is a success.
        val result = networkError?.run {
            Result.networkError(this, data = job)
        } ?: Result.success(job)

        when (task.type) {
            TaskType.CONFIRM -> confirmResult.setOrPostValue(result.toEvent())
            TaskType.AUTO_CONFIRM -> autoConfirmResult.setOrPostValue(result.toEvent())
            else -> {
            }
        }

        if (isOrderReady) {
            markOrderReady(job, isPrepTimeRequired, ResolutionType.USER_INITIATED)
        }
    }
}
