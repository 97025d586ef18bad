/*
 * Holds the in-memory notification state for the merchant screens and publishes it through three
 * Rx subjects: the active/pending notification queues, the top-ranked toolbar banner, and
 * acknowledged job uuids. Locally created notifications (errors, cancellations) go into a private
 * list through addNotification. loadNotifications merges that list with the network or cached
 * list, stores the merged result, and leaves only the still-unconfirmed local items behind. Counts
 * of cancels and new jobs are built by computeSummary, which uses the threshold from
 * markCancelChecked and starts or clears a 30-second grace timer. The lock guards the local list
 * and the uuid sets during merges. The queue methods are synchronized on the controller itself.
 */
package com.jalnolin.android.merchant.notification

import android.content.Context
import android.util.Log
import com.jalnolin.android.merchant.R
import com.jalnolin.android.merchant.network.api.AuthRepository
import com.jalnolin.android.merchant.network.api.NotificationService
import com.jalnolin.android.merchant.jobs.JobListActivity
import com.jalnolin.android.merchant.jobs.JobStore as JobStateController
import com.jalnolin.android.merchant.network2.NetworkPreData
import com.jalnolin.android.merchant.network2.ResponseObserver
import com.jalnolin.android.merchant.printer.PrinterManager
import com.jalnolin.android.merchant.printers.PrinterStatus
import com.jalnolin.android.merchant.service.model.Job
import com.jalnolin.android.merchant.service.model.notifications.NotificationType
import com.jalnolin.android.merchant.service.util.ApiErrors
import com.jalnolin.android.merchant.service.util.Result
import com.jalnolin.android.merchant.sync.PlaceRepository
import com.jalnolin.android.merchant.toolbar.BannerConfig
import com.jalnolin.android.merchant.toolbar.BannerType
import com.jalnolin.android.merchant.toolbar.NotificationCounts
import com.jalnolin.android.merchant.util.AppPreferences
import com.jalnolin.android.merchant.util.NotificationHelper
import com.jalnolin.android.merchant.util.DateTimeUtils
import io.reactivex.Observable
import io.reactivex.functions.BiFunction
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject
import java.util.Calendar
import java.util.Collections
import java.util.concurrent.Callable
import java.util.concurrent.TimeUnit
import java.util.concurrent.locks.ReentrantLock

/**
 * Both notification requests get their auth header and place uuid from authService and
 * placeManager. placeManager's kiosk flag and printerManager.isReady decide whether cancel
 * reminders report nothing.
 */
class NotificationController(
    private val authService: AuthRepository,
    private val jobStateController: JobStateController,
    private val localNotificationCreator: NotificationFactory,
    private val notificationService: NotificationService,
    private val placeManager: PlaceRepository,
    private val printerManager: PrinterManager,
    private val sharedPreferences: AppPreferences
) {

    /**
     * Each listener's dispatch() is called after dismissError, queueNotification or showCancelled
     * changes the local notification list.
     */
    private val listeners: MutableList<NotificationDispatcher> = ArrayList()
    /**
     * Held around the merge in loadNotifications, in addNotification and in showCancelled. These
     * touch notifications, knownUuids and errorTypes from different threads.
     */
    private val lock = ReentrantLock()
    /**
     * Local notifications not yet matched to a remote one. After every merge this is replaced by
     * mergeSorted's unprocessed list.
     */
    private val notifications: MutableList<NotificationConfig> = ArrayList()
    /**
     * Ids removed by dismissError. filterActiveNotifications skips one cached item with each such
     * id and then drops the id from this set.
     */
    private val dismissedUuids = hashSetOf<String>()
    /**
     * Job uuids already represented by a notification. showCancelled skips jobs found here, and
     * reconcileNotifications rebuilds the set on every load.
     */
    private val knownUuids: MutableSet<String> = LinkedHashSet()
    /**
     * Error types that currently have a queued local notification. While a type is present,
     * queueNotification ignores new notifications of that type.
     */
    private val errorTypes = hashSetOf<NotificationType>()
    /**
     * Completed notifications whose remote update still has to be sent, keyed by remoteId where
     * entries are put. loadNotifications drains it before a network refresh.
     */
    private val remoteErrorQueue = hashMapOf<String, NotificationConfig>()
    /**
     * PublishSubject replays nothing, so a subscriber only sees banners emitted after it
     * subscribes.
     */
    private val toolbarSubject: PublishSubject<BannerConfig> = PublishSubject.create()
    private val jobUuidSubject = PublishSubject.create<List<String>>()
    /**
     * Each emission is a copied (active, pending) pair, built by emitLists.
     */
    private val notificationListSubject = PublishSubject.create<Pair<List<NotificationConfig>, List<NotificationConfig>>>()
    /**
     * Kept ordered by descending BannerType ordinal; index 0 is the banner that gets emitted.
     */
    private val toolbarConfigs = mutableListOf<BannerConfig>()
    /**
     * Ids the user has already seen. replaceNotifications puts items with these ids into the
     * active queue rather than the pending one.
     */
    private val shownKeys = hashSetOf<String>()
    /**
     * Last merged result. filterActiveNotifications reads it as the local base for the next load.
     */
    private var cachedResource: Result<out List<NotificationConfig>>? = null
    /**
     * -1 means no successful fetch yet. Then -1 + CACHE_TTL_MS is far below the current time, so
     * the next load always refreshes.
     */
    private var lastFetchTime = -1L
    /**
     * Smallest creation time among the jobs passed to the last countJobs call, or -1 when that
     * list was empty.
     */
    private var earliestCancelledMs = -1L
    /**
     * Set by computeSummary from the counted cancellations, or -1 when none were counted.
     */
    private var latestCancelledMs = -1L
    /**
     * Set when a local notification with a job uuid is added, so loadNotifications(true) fetches
     * again. Cleared after each successful fetch.
     */
    private var needsRefresh = false
    /**
     * Start of the grace timer used by isErrorPersistent; -1 means the timer is not running.
     */
    private var firstErrorTimeMs = -1L
    /**
     * Only items created at or after this time count as new in computeSummary and hasNewPending;
     * -1 counts everything.
     */
    private var lastCancelCheckMs = -1L
    private var summary = NotificationCounts()
    /**
     * Shown or completed notifications; replaceNotifications fills it with every listed item that
     * does not go to pending.
     */
    private val activeNotifications: MutableList<NotificationConfig> =
        Collections.synchronizedList(mutableListOf())
    /**
     * Notifications that are not completed and whose id has not been shown yet.
     */
    private val pendingNotifications: MutableList<NotificationConfig> =
        Collections.synchronizedList(mutableListOf())

    /**
     * Marks every pending id as shown before clearing the queue, so a later replaceNotifications
     * keeps these items in the active queue. Then it sorts both queues and publishes them.
     */
    @Synchronized
    fun activatePending() {
        for (pending in pendingNotifications) {
            pending.id?.let { shownKeys.add(it) }
        }
        activeNotifications.addAll(pendingNotifications)
        // all pending are shown
        pendingNotifications.clear()
        sortQueues()
        emitLists()
    }

    @Synchronized
    fun hasNewPending(): Boolean {
        // With lastCancelCheckMs still -1, any pending item with a non-negative createdTime counts
        // as new.
        return pendingNotifications.any { it.createdTime > lastCancelCheckMs }
    }

    /**
     * Rebuilds both queues from combined in its given order without sorting. An item with a null
     * id never matches shownKeys, so it goes to pending unless it is completed.
     */
    @Synchronized
    fun replaceNotifications(combined: List<NotificationConfig>) {
        activeNotifications.clear()
        pendingNotifications.clear()
        for (item in combined) {
            // local internet and battery errors are not listed
            if (item.eventType != NotificationType.ERROR_INTERNET && item.eventType != NotificationType.ERROR_BATTERY) {
                if (!item.isCompleted && !shownKeys.contains(item.id)) {
                    pendingNotifications.add(item)
                } else {
                    activeNotifications.add(item)
                }
            }
        }
        emitLists()
    }

    @Synchronized
    fun addActiveConfig(config: NotificationConfig) {
        activeNotifications.add(config)
        config.id?.let { shownKeys.add(it) }
        sortQueues()
        emitLists()
    }

    /**
     * Only forwards the uuids to subscribers of getJobUuidStream; no local state changes.
     */
    fun acknowledgeJobUuids(jobUuids: List<String>) {
        jobUuidSubject.onNext(jobUuids)
    }

    fun getJobUuidStream(): Observable<List<String>> {
        return jobUuidSubject
    }

    fun getToolbarStream(): Observable<BannerConfig> {
        return toolbarSubject
    }

    fun getNotificationListStream(): Observable<Pair<List<NotificationConfig>, List<NotificationConfig>>> {
        return notificationListSubject
    }

    fun getPendingNotifications(): List<NotificationConfig> {
        // Returns the live synchronized list, not a copy, so callers see later changes.
        return pendingNotifications
    }

    fun getActiveNotifications(): List<NotificationConfig> {
        // Returns the live synchronized list, not a copy, so callers see later changes.
        return activeNotifications
    }

    /**
     * Sorts both queues newest first; sorting a list with fewer than two items has no effect
     * anyway.
     */
    private fun sortQueues() {
        if (pendingNotifications.isNotEmpty()) {
            pendingNotifications.sortWith(NewestFirstComparator)
        }
        if (activeNotifications.isNotEmpty()) {
            activeNotifications.sortWith(NewestFirstQueueComparator)
        }
    }

    private fun emitLists() {
        // toList copies each queue so subscribers hold snapshots that later queue changes do not
        // alter.
        notificationListSubject.onNext(Pair(activeNotifications.toList(), pendingNotifications.toList()))
    }

    fun addListener(listener: NotificationDispatcher): Boolean {
        return listeners.add(listener)
    }

    fun removeListener(listener: NotificationDispatcher): Boolean {
        return listeners.remove(listener)
    }

    /**
     * Banners are matched by type only. A match is overwritten in place and keeps its rank.
     * Otherwise enqueueBanner inserts the new banner by rank. Either path emits the current top
     * banner.
     */
    fun replaceToolbarConfig(newConfig: BannerConfig) {
        var replaced = false
        var i = 0
        val len = toolbarConfigs.size
        while (i < len) {
            if (toolbarConfigs[i].type == newConfig.type) {
                // If we replace it, don't add it to queue
                toolbarConfigs[i] = newConfig
                replaced = true
                break // don't want to modify the array in the loop.
            }
            i++
        }

        // If the config was not added in the queue, add it
        if (replaced) {
            emitTopToolbar()
        } else {
            enqueueBanner(newConfig)
        }
    }

    /**
     * Removes the first banner with the same type, whatever its other fields hold. It then always
     * emits the top, which is the default banner once the list is empty.
     */
    fun removeToolbarConfig(config: BannerConfig) {
        val existing = toolbarConfigs.firstOrNull { it.type == config.type }
        if (existing != null) {
            toolbarConfigs.remove(existing)
        }
        emitTopToolbar()
    }

    /**
     * An equal banner is not added twice. Otherwise the new one goes before the first entry with a
     * lower type ordinal, after any entries of the same ordinal. For example, ordinals [3,1] plus
     * 2 give [3,2,1], and plus 3 give [3,3,1] with the new one second.
     */
    fun enqueueBanner(newConfig: BannerConfig) {
        if (toolbarConfigs.contains(newConfig)) {
            emitTopToolbar()
        } else {
            var i = 0
            val len = toolbarConfigs.size
            while (i < len) {
                if (toolbarConfigs[i].type.ordinal < newConfig.type.ordinal) {
                    toolbarConfigs.add(i, newConfig)
                    emitTopToolbar()
                    return
                }
                i++
            }
            toolbarConfigs.add(newConfig)
            emitTopToolbar()
        }
    }

    private fun emitTopToolbar() {
        // A fresh default banner is built on every call while no other banner is queued.
        val defaultConfig = if (toolbarConfigs.isEmpty()) BannerConfig.BannerConfigBuilder.BannerConfigFactory.defaultBanner().build() else toolbarConfigs[0]
        toolbarSubject.onNext(defaultConfig)
    }

    /**
     * True only while the timer runs and more than ERROR_GRACE_MS has passed. For a start at t, it
     * is false at t+30000 and true at t+30001.
     */
    fun isErrorPersistent(): Boolean {
        val now = System.currentTimeMillis()
        return firstErrorTimeMs > 0L && (now - firstErrorTimeMs) > ERROR_GRACE_MS
    }

    /**
     * Restarts the timer unconditionally. computeSummary calls it only when the timer is not
     * running.
     */
    fun markErrorStart() {
        firstErrorTimeMs = System.currentTimeMillis()
    }

    fun setPrinterStatus(avgTimeMs: Int, status: PrinterStatus) {
        replaceToolbarConfig(printerStatusConfig(avgTimeMs, status))
    }

    private fun printerStatusConfig(avgTimeMs: Int?, status: PrinterStatus): BannerConfig {
        return BannerConfig.BannerConfigBuilder.BannerConfigFactory.autoConfirmError(avgTimeMs, status).build()
    }

    /**
     * The banner built here only serves as a type to match, since removeToolbarConfig compares
     * types alone; the null average time does not matter.
     */
    fun onPrinterOnline(fromError: Boolean) {
        removeToolbarConfig(printerStatusConfig(null, PrinterStatus.ONLINE))
        if (fromError) {
            dismissError(NotificationType.ERROR_PRINTER)
        }
    }

    fun clearPrinterError() {
        dismissError(NotificationType.ERROR_PRINTER)
    }

    /**
     * Types that are not errors are ignored. The type is removed from errorTypes even when no
     * local notification of it exists, so it can be queued again.
     */
    private fun dismissError(type: NotificationType) {
        if (!NotificationType.isError(type)) return
        var idx = -1
        for (i in notifications.indices) {
            val n = notifications[i]
            if (n.eventType === type) {
                idx = i
                break
            }
        }
        errorTypes.remove(type)
        if (idx >= 0) {
            // Only the first notification of the type is removed. Its id goes to dismissedUuids so
            // the cached copy is skipped once on the next load.
            val removed = notifications.removeAt(idx)
            removed.id?.let { dismissedUuids.add(it) }
            // Notify the active list has been changed
            for (listener in listeners) {
                listener.dispatch()
            }
        }
    }

    /**
     * Clears the internet error: it removes the banner and dismisses the local notification. It
     * returns null without changing anything when the factory cannot build the notification.
     */
    fun showInternetError(context: Context): Unit? {
        val notifConfig = createInternetErrorNotification(context) ?: return null
        removeToolbarConfig(internetErrorBanner(notifConfig))
        dismissError(NotificationType.ERROR_INTERNET)
        return Unit
    }

    /**
     * Shows the banner, replacing any internet banner of the same type, and queues the
     * notification. queueNotification ignores the notification if an internet error is already
     * active.
     */
    fun showInternetErrorQueued(context: Context): Unit? {
        val notifConfig = createInternetErrorNotification(context) ?: return null
        replaceToolbarConfig(internetErrorBanner(notifConfig))
        queueNotification(notifConfig)
        return Unit
    }

    private fun internetErrorBanner(notifConfig: NotificationConfig): BannerConfig {
        return BannerConfig.BannerConfigBuilder.BannerConfigFactory.ofType(BannerType.ERROR_INTERNET, notifConfig).build()
    }

    /**
     * Queues the printer error without a banner. It returns null when the factory builds nothing.
     */
    fun showPrinterError(context: Context, printerErrorTitle: String): Unit? {
        val notifConfig = localNotificationCreator.buildNotification(context, NotificationType.ERROR_PRINTER, printerErrorTitle) ?: return null
        queueNotification(notifConfig)
        return Unit
    }

    /**
     * Mirror of showInternetError for the battery banner and the battery error notification.
     */
    fun showBatteryError(context: Context): Unit? {
        val notifConfig = createBatteryErrorNotification(context) ?: return null
        removeToolbarConfig(batteryErrorBanner(notifConfig))
        dismissError(NotificationType.ERROR_BATTERY)
        return Unit
    }

    /**
     * Mirror of showInternetErrorQueued for the battery error, but returns nothing when the
     * factory fails.
     */
    fun showBatteryErrorQueued(context: Context) {
        val notifConfig = createBatteryErrorNotification(context) ?: return
        replaceToolbarConfig(batteryErrorBanner(notifConfig))
        queueNotification(notifConfig)
    }

    private fun batteryErrorBanner(notifConfig: NotificationConfig): BannerConfig {
        return BannerConfig.BannerConfigBuilder.BannerConfigFactory.ofType(BannerType.ERROR_BATTERY, notifConfig).build()
    }

    /**
     * Returns null, changing nothing, when the internet-error notification cannot be built. That
     * notification is only used for this check. Otherwise it removes the order-issues banner and
     * dismisses the missing-item type.
     */
    fun showMissingItemAlert(context: Context): Unit? {
        createInternetErrorNotification(context) ?: return null
        removeToolbarConfig(
            BannerConfig.BannerConfigBuilder.BannerConfigFactory.ofType(BannerType.ALERT_ORDER_ISSUES).build()
        )
        dismissError(NotificationType.MISSING_ITEM_REPORTED)
        return Unit
    }

    /**
     * Drops null configs, configs without a type, and configs whose error type is already active.
     * Only error types ever enter errorTypes, so other types always pass. Listeners are notified
     * only when something was added.
     */
    fun queueNotification(notifConfig: NotificationConfig?) {
        val type = notifConfig?.eventType
        if (notifConfig != null && type != null && !isErrorTypeActive(type)) {
            addNotification(notifConfig)

            for (listener in listeners) {
                listener.dispatch()
            }
        }
    }

    private fun isErrorTypeActive(type: NotificationType): Boolean {
        return errorTypes.contains(type)
    }

    /**
     * Starts from the last merged result, or returns an empty list when nothing is cached.
     */
    private fun filterActiveNotifications(): MutableList<NotificationConfig> {
        val activeList: MutableList<NotificationConfig> = ArrayList()
        val data = cachedResource?.data
        if (data != null) {
            val now = System.currentTimeMillis()
            for (item in data) {
                // skip dismissed and expired notifications
                if (dismissedUuids.remove(item.id) || item.expiryTime <= now) {
                    continue
                }
                activeList.add(item)
            }
        }
        return activeList
    }

    /**
     * Builds counts from the given list without storing them in summary. The visibility flag is
     * still judged from the stored summary, not from these counts.
     */
    private fun buildCurrentSummary(newNotifications: List<NotificationConfig>, newJobs: List<Job>): NotificationCounts {
        val update = NotificationUpdate(newNotifications)
        val counts = computeSummary(update, newJobs)
        counts.setSummaryShown(isSummaryVisible())
        counts.setErrorVanished(!isErrorPersistent())
        return counts
    }

    /**
     * Counts only items created at or after lastCancelCheckMs. As side effects it resets
     * latestCancelledMs and earliestCancelledMs, and it may start or clear the error timer.
     */
    private fun computeSummary(update: NotificationUpdate, newJobs: List<Job>): NotificationCounts {
        val updateSummary = NotificationCounts()
        val hasCompleted = update.getCompleteNotifications().isNotEmpty()
        var cancelledCount = 0
        var billingAlertCount = 0
        var warningAlertCount = 0
        var genericCount = 0
        // Counted with no creation-time filter, unlike the per-type counts below.
        updateSummary.completeNotifCount = if (hasCompleted) update.getCompleteNotifications().size else 0
        // reset the latest cancel time
        latestCancelledMs = -1L
        for (item in update.getActiveNotifications()) {
            val type = item.eventType
            if (type != null && item.createdTime >= lastCancelCheckMs) {
                when (type) {
                    NotificationType.CANCELLED -> {
                        cancelledCount++
                        // keep track of the latest cancel pickup
                        if (!(latestCancelledMs >= 0 && latestCancelledMs <= item.createdTime)) {
                            latestCancelledMs = item.createdTime
                        }
                    }
                    NotificationType.MISSING_ITEM_REPORTED -> {
                        billingAlertCount++
                    }
                    // Local device and printer errors are counted as warnings next to missing-item
                    // issues.
                    NotificationType.ERROR_PRINTER, NotificationType.ERROR_BATTERY, NotificationType.ERROR_INTERNET -> {
                        warningAlertCount++
                    }
                    else -> {
                        genericCount++
                    }
                }
            }
        }
        updateSummary.cancelJobCount = cancelledCount
        updateSummary.setIssueAndLocalErrorCounts(billingAlertCount, warningAlertCount)
        updateSummary.genericNotifCount = genericCount
        updateSummary.activeNotifications = update.activeNotifications
        // Also resets earliestCancelledMs as a side effect.
        val newJobsLength = countJobs(newJobs, updateSummary)
        // Record when cancels or new jobs first appeared; once none wait, the next ones get their own grace.
        if (cancelledCount == 0 && newJobsLength == 0) {
            firstErrorTimeMs = -1L
        } else if (firstErrorTimeMs < 0) {
            markErrorStart()
        }
        return updateSummary
    }

    /**
     * The earliest creation time includes test jobs, because it is tracked before they are
     * skipped, but the returned count excludes them. Jobs at 500 (test) and 900 (pickup) give
     * earliest 500, pickup count 1 and a return of 1. An empty list gives -1 and 0.
     */
    private fun countJobs(newJobs: List<Job>, summaryContainer: NotificationCounts): Int {
        earliestCancelledMs = -1L
        var deliveryCount = 0
        var pickupCount = 0
        for (job in newJobs) {
            // Track the earliest job creation time.
            val createTimeMs = job.mCreatedDate.time
            if (earliestCancelledMs < 0 || earliestCancelledMs > createTimeMs) {
                earliestCancelledMs = createTimeMs
            }
            if (job.isTestJob) {
                continue
            }
            if (job.isPickupJob) {
                pickupCount++
            } else {
                deliveryCount++
            }
        }
        summaryContainer.setNewJobCounts(deliveryCount, pickupCount)
        return deliveryCount + pickupCount
    }

    /**
     * Returns the stored object itself, after refreshing its shown and error flags in place.
     */
    fun getSummary(): NotificationCounts {
        val summary = summary
        summary.setSummaryShown(isSummaryVisible())
        summary.setErrorVanished(!isErrorPersistent())
        return summary
    }

    private fun isSummaryVisible(): Boolean {
        // The summary is shown only once the grace timer has run past ERROR_GRACE_MS and the
        // stored counts hold new jobs or cancels.
        return isErrorPersistent() && (summary.newJobCount > 0 || summary.cancelJobCount > 0)
    }

    /**
     * Returns to the initial state without emitting anything. Listeners, dismissedUuids,
     * remoteErrorQueue and needsRefresh are left as they are.
     */
    fun reset() {
        cachedResource = null
        notifications.clear()
        knownUuids.clear()
        errorTypes.clear()
        lastFetchTime = -1L
        summary = NotificationCounts()
        firstErrorTimeMs = -1
        lastCancelCheckMs = -1
        earliestCancelledMs = -1
        latestCancelledMs = -1
        toolbarConfigs.clear()
        shownKeys.clear()
        activeNotifications.clear()
        pendingNotifications.clear()
    }

    /**
     * Replaces the stored summary and carries computeSummary's side effects on the cancel times
     * and the grace timer.
     */
    fun getSummary(update: NotificationUpdate, newJobs: List<Job>): NotificationCounts {
        summary = computeSummary(update, newJobs)
        return summary
    }

    fun loadNotifications(tryRefresh: Boolean): Observable<Result<List<NotificationConfig>>> {
        // Parsed as (tryRefresh && needsRefresh) || cache expired. After a fetch 10 minutes ago,
        // with tryRefresh true and needsRefresh false, the cache is used. With lastFetchTime at -1
        // it always refreshes.
        val refresh = tryRefresh && needsRefresh || (lastFetchTime + CACHE_TTL_MS) < System.currentTimeMillis()
        return NetworkPreData.createWithAuth(authService, placeManager)
            .map { networkPreData: NetworkPreData ->
                // Resend queued completions before a refresh.
                if (!remoteErrorQueue.isEmpty() && refresh) {
                    val values = remoteErrorQueue.values.toList()
                    remoteErrorQueue.clear()
                    for (notifConfig in values) {
                        refreshNotification(notifConfig)
                            .blockingSubscribe({ }, { e -> Log.e(TAG, "Error resending notification", e) })
                    }
                }
                networkPreData
            }
            .flatMap { networkPreData: NetworkPreData ->
                val localNotifications = filterActiveNotifications()
                if (refresh) {
                    Log.d(TAG, "fetching notifications from network")
                    fetchNotifications(networkPreData, localNotifications)
                } else {
                    Log.d(TAG, "using cached notifications")
                    Observable.just(localNotifications)
                }
            }
            .map { networkNotifications: MutableList<NotificationConfig> ->
                networkNotifications.sort()
                // The merge rewrites notifications and knownUuids, which addNotification and
                // showCancelled change under the same lock.
                val mergedNotifications = synchronized(lock) {
                    reconcileNotifications(networkNotifications, notifications)
                }
                val result = Result.FACTORY.success(mergedNotifications)
                // The merged list becomes the base for the next load that does not refresh.
                cachedResource = result
                result
            }
            .subscribeOn(Schedulers.io())
    }

    /**
     * The request runs synchronously inside the callable. A failed response or an empty body
     * becomes a thrown API error. The auth helper decides on retries, and any error left after
     * that yields localNotifications. Because markRemoteDismissed then never runs, lastFetchTime
     * stays old and the next load refreshes again.
     */
    private fun fetchNotifications(
        networkPreData: NetworkPreData,
        localNotifications: MutableList<NotificationConfig>
    ): Observable<MutableList<NotificationConfig>> {
        return Observable.fromCallable(object : Callable<MutableList<NotificationConfig>> {
            @Throws(Exception::class)
            override fun call(): MutableList<NotificationConfig> {
                val response = notificationService.getNotifications(
                    networkPreData.authHeader,
                    networkPreData.place.uuid
                )
                val notifications = response.body()
                if (response.isSuccessful && notifications != null) {
                    val networkNotifications = NotificationConfigMapper.toConfigs(notifications)
                    markRemoteDismissed(networkNotifications)
                    return networkNotifications.toMutableList()
                } else {
                    throw ApiErrors.getFirstError(
                        Result.FACTORY.error(
                            ApiErrors.toApiException(response),
                            null
                        )
                    )
                }
            }
        })
            .retryWhen(AuthRepository.retryOnAuthFailure(sharedPreferences))
            .onErrorReturnItem(localNotifications)
    }

    /**
     * Marks network items whose id is a key of the pending queue as completed. It stops once it
     * has found as many matches as the queue holds. A successful fetch always clears needsRefresh
     * and restarts the cache time.
     */
    private fun markRemoteDismissed(networkNotifications: List<NotificationConfig>) {
        if (!remoteErrorQueue.isEmpty()) {
            var foundCount = 0
            // update shown items
            for (item in networkNotifications) {
                if (remoteErrorQueue[item.id] != null) {
                    item.isCompleted = true
                    if (++foundCount >= remoteErrorQueue.size) {
                        break
                    }
                }
            }
        }
        needsRefresh = false
        lastFetchTime = System.currentTimeMillis()
    }

    private fun reconcileNotifications(
        networkNotifications: List<NotificationConfig>,
        localNotifications: List<NotificationConfig>
    ): List<NotificationConfig> {
        // Rebuilt from the merged list on every load. With no local items, only the network job
        // uuids remain known and the network list is returned as is.
        knownUuids.clear()
        return if (localNotifications.isEmpty()) {
            if (networkNotifications.isNotEmpty()) {
                addKnownKeys(networkNotifications)
            }
            networkNotifications
        } else {
            mergeSorted(networkNotifications.toMutableList(), localNotifications)
        }
    }

    /**
     * notifList is the sorted network list and newNotifications are the local items. Copies of
     * unmatched local items are inserted in sort order. The originals of those items, plus matches
     * without a remoteId, become the new local list; expired and remotely confirmed items are
     * dropped from it.
     */
    private fun mergeSorted(notifList: MutableList<NotificationConfig>, newNotifications: List<NotificationConfig>): List<NotificationConfig> {
        val notProcessed: MutableList<NotificationConfig> = ArrayList()
        // 0 lets the first local item go into an empty network list, where the index loop never
        // runs.
        var lastIdx = if (notifList.isEmpty()) 0 else -1
        // merge each notification into the sorted list.
        for (newNotification in newNotifications) {
            // copy since notifications might be mutated.
            val notifConfig = NotificationConfig(newNotification)

            // Ignore expired notifications
            if (newNotification.expiryTime < System.currentTimeMillis()) continue

            // match notifications by job uuid, otherwise by id.
            val isJobKey = newNotification.jobUuid != null
            // Items with a job uuid match only on jobUuid and the rest only on id, so a local item
            // with a job uuid never matches by id.
            var toProcess = false
            // find the location to insert
            for (i in notifList.indices) {
                val checkConfig = notifList[i]
                if (isJobKey && newNotification.jobUuid == checkConfig.jobUuid
                    || !isJobKey && newNotification.id == checkConfig.id
                ) {
                    // update the local notification
                    if (notifConfig.isCompleted && !checkConfig.isCompleted) {
                        // completing errors is always to be cleared remotely
                        checkConfig.isCompleted = notifConfig.isCompleted
                        // A local completion is copied onto the network entry. When that entry has
                        // a remoteId, it is queued so the next refresh sends the completion.
                        checkConfig.remoteId?.let { remoteErrorQueue[it] = checkConfig }
                    }
                    // A local item stays local when its match has no remoteId, since nothing
                    // remote can confirm it.
                    toProcess = checkConfig.remoteId == null
                    lastIdx = -1
                    break
                }
                // place in the correct sort order.
                if (lastIdx < 0 && checkConfig.compareTo(newNotification) > 0) {
                    lastIdx = i
                }
                // If we don't have a lastIdx, then place at the end of the list.
                if (lastIdx < 0 && i == notifList.size - 1) {
                    lastIdx = notifList.size
                }
            }
            // add the new notification to the list
            if (lastIdx >= 0) {
                notifList.add(lastIdx, notifConfig)
                toProcess = true
            }
            // Process the new notification individually in another queue.
            if (toProcess) {
                notProcessed.add(newNotification)
            }
            // Reset so the next local item finds its own position; a match has already set it to
            // -1 to skip insertion.
            lastIdx = -1
        }
        addKnownKeys(notifList)
        notifications.clear()
        notifications.addAll(notProcessed)
        return notifList.toList()
    }

    /**
     * Does not check errorTypes; showCancelled calls it directly. A job uuid marks the job as
     * known and forces the next loadNotifications(true) to fetch. An error type blocks later
     * queueNotification calls of that type.
     */
    fun addNotification(notifConfig: NotificationConfig) {
        synchronized(lock) {
            notifications.add(notifConfig)
            notifConfig.jobUuid?.let {
                knownUuids.add(it)
                needsRefresh = true
            }
            val type = notifConfig.eventType
            if (type != null && NotificationType.isError(type)) {
                // register the errors
                errorTypes.add(type)
            }
        }
    }

    private fun addKnownKeys(list: List<NotificationConfig>) {
        for (n in list) {
            addKnownKey(n)
        }
    }

    /**
     * Notifications without a job uuid are not tracked, so they never block showCancelled.
     */
    private fun addKnownKey(notification: NotificationConfig) {
        notification.jobUuid?.let {
            knownUuids.add(it)
        }
    }

    /**
     * Sets the threshold for computeSummary and hasNewPending; items created before this call stop
     * counting as new.
     */
    fun markCancelChecked() {
        lastCancelCheckMs = System.currentTimeMillis()
    }

    /**
     * Pairs the kiosk auto-confirm flag with a load that uses the cache unless it has expired.
     * When auto-confirm is on and the printer is ready, an empty list is used, so the cancel count
     * is 0. The summary built here also moves the grace timer and the cancel times.
     */
    fun showCancelReminder(context: Context) {
        placeManager.isKioskAutoConfirmEnabled()
            .zipWith(loadNotifications(false), BiFunction { autoPrintEnabled: Boolean, notificationListResource: Result<List<NotificationConfig>> ->
                if (autoPrintEnabled && printerManager.isReady()) {
                    Result.FACTORY.success(emptyList<NotificationConfig>())
                } else {
                    notificationListResource
                }
            })
            .subscribeOn(Schedulers.io())
            .subscribe(object : ResponseObserver<Result<List<NotificationConfig>>>() {
                override fun onResponse(listResource: Result<List<NotificationConfig>>) {
                    if (listResource.isSuccess) {
                        val list = listResource.data
                        if (list != null) {
                            // Fetched when the response arrives, so the counts reflect the job
                            // store at that moment.
                            val newJobs = jobStateController.getJobsByCategory(JobStateController.JobCategory.NEW)
                            val summary = buildCurrentSummary(list, newJobs)
                            if (summary != null) {
                                NotificationHelper.showCancelledNotification(
                                    context,
                                    summary.cancelJobCount,
                                    JobListActivity.activityClass()
                                )
                            }
                        }
                    }
                }

                // Failures are only logged; no notification is shown.
                override fun onFailure(e: Throwable) {
                    Log.e(TAG, "Error getting Notification for Cancel", e)
                }
            })
    }

    /**
     * Marks the local copy with the same id as completed when one exists, and clears its error
     * type; otherwise it marks the given config. The request runs only when a remoteId exists. An
     * unsuccessful response queues the given config for the next refresh, while a thrown exception
     * surfaces as the stream's error.
     */
    fun refreshNotification(notifConfig: NotificationConfig): Observable<NotificationConfig> {
        return NetworkPreData.createWithAuth(authService, placeManager)
            .map { networkPreData: NetworkPreData ->
                val local = notifications.firstOrNull { it.id == notifConfig.id }
                val completed: NotificationConfig
                if (local != null) {
                    // the error is no longer active
                    errorTypes.remove(local.eventType)
                    completed = local
                } else {
                    completed = notifConfig
                }
                completed.isCompleted = true
                val remoteId = notifConfig.remoteId
                if (remoteId != null) {
                    val response = notificationService.getNotification(
                        networkPreData.authHeader,
                        networkPreData.place.uuid, notifConfig.period,
                        remoteId
                    )
                    if (!response.isSuccessful) {
                        // retry on the next refresh
                        remoteErrorQueue[remoteId] = notifConfig
                    }
                }
                completed
            }
            .subscribeOn(Schedulers.io())
    }

    /**
     * Creates at most one cancellation notification per job uuid, because addNotification records
     * the uuid. Jobs whose window has already closed are not recorded and are checked again on the
     * next call. Listeners are notified once, after the lock is released.
     */
    fun showCancelled(cancelledJobs: List<Job>, context: Context) {
        var shown = false
        val time = System.currentTimeMillis()
        val calendar = Calendar.getInstance()
        synchronized(lock) {
            for (job in cancelledJobs) {
                // only show it once
                if (!knownUuids.contains(job.uuid)) {
                    // check expire to show cancels
                    calendar.time = job.mCreatedDate
                    val hourOfDay = calendar[Calendar.HOUR_OF_DAY]
                    // change midnight and midnight-2 to be over-night cancels
                    val expiredMs = DateTimeUtils.getEndOfDay(job.mCreatedDate).time + CANCEL_WINDOW_MS - if (hourOfDay < 2) TimeUnit.DAYS.toMillis(1) else 0
                    if (expiredMs > time) {
                        val notifConfig = NotificationConfig.Factory
                            .createCancellation(
                                job, context.getString(R.string.literal_cancellation),
                                context.getString(R.string.nf_job_cancel_message, job.order.orderNumber.toString()),
                                expiredMs
                            )
                        addNotification(notifConfig)
                        shown = true
                    }
                }
            }
        }
        if (shown) {
            // Notify the active list has been changed
            for (listener in listeners) {
                listener.dispatch()
            }
        }
    }

    fun getEarliestCancelledMs(): Long {
        var sinceTime = earliestCancelledMs
        // Returns the larger of the two times when both are set, otherwise whichever is set, or
        // -1. For example, 1000 and 1500 give 1500, -1 and 1500 give 1500, and 1000 and -1 give
        // 1000.
        sinceTime = if (sinceTime < 0) latestCancelledMs else if (latestCancelledMs >= 0) sinceTime.coerceAtLeast(latestCancelledMs) else sinceTime
        return sinceTime
    }

    /**
     * The factory may return null, which the calling show methods treat as nothing to do.
     */
    private fun createInternetErrorNotification(context: Context): NotificationConfig? {
        return localNotificationCreator.buildNotification(context, NotificationType.ERROR_INTERNET, context.getString(R.string.warning_no_internet_connection))
    }

    private fun createBatteryErrorNotification(context: Context): NotificationConfig? {
        return localNotificationCreator.buildNotification(context, NotificationType.ERROR_BATTERY, context.getString(R.string.tts_low_battery))
    }

    companion object {

        private val TAG = NotificationController::class.java.name

        /**
         * cache network calls for 1 hour
         */
        private val CACHE_TTL_MS = TimeUnit.HOURS.toMillis(1)
        /**
         * Added after the end of a job's creation day in showCancelled to set how long its
         * cancellation can still be shown.
         */
        private val CANCEL_WINDOW_MS = TimeUnit.HOURS.toMillis(2)
        /**
         * Alerts only count as persistent after 30 seconds.
         */
        private val ERROR_GRACE_MS = TimeUnit.SECONDS.toMillis(30)
    }
}
