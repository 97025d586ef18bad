/*
 * Handles incoming push messages for the merchant app. Each message's data map is routed by its
 * "notification_type" value to a handler, which usually parses a JSON "payload" string into a DTO.
 * Handlers then update the job store, post or queue notifications, print receipts, send local
 * broadcasts, emit blocker prompts or start a job sync. The injected fields are set in onCreate
 * and are only valid after it. Place, menu and update-config calls are RxJava streams subscribed
 * on the io scheduler.
 */
package com.jalnolin.android.merchant.firebase

import android.content.Intent
import android.util.Log
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.jalnolin.android.merchant.MerchantApplication
import com.jalnolin.android.merchant.SplashActivity
import com.jalnolin.android.merchant.analytics.AnalyticsTracker
import com.jalnolin.android.merchant.base.models.deviceinfo.UpdateInfo
import com.jalnolin.android.merchant.blocker.BlockerUseCase
import com.jalnolin.android.merchant.jobs.JobListActivity
import com.jalnolin.android.merchant.jobs.JobStore
import com.jalnolin.android.merchant.jobs.JobStore.JobCategory
import com.jalnolin.android.merchant.jobs.throttle.ThrottleRepository
import com.jalnolin.android.merchant.network2.ResponseObserver
import com.jalnolin.android.merchant.notification.NotificationConfig
import com.jalnolin.android.merchant.notification.NotificationController
import com.jalnolin.android.merchant.notification.NotificationSound
import com.jalnolin.android.merchant.printer.PrinterManager
import com.jalnolin.android.merchant.service.model.insights.KioskRoute
import com.jalnolin.android.merchant.service.model.notifications.NotificationDto
import com.jalnolin.android.merchant.service.model.notifications.NotificationType
import com.jalnolin.android.merchant.service.model.onboard.OnBoardStatus
import com.jalnolin.android.merchant.service.model.place.Place
import com.jalnolin.android.merchant.service.model.place.PlaceUpdateStatus
import com.jalnolin.android.merchant.service.util.MerchantPreferences
import com.jalnolin.android.merchant.service.util.Result
import com.jalnolin.android.merchant.storemenu.StoreMenuRepository
import com.jalnolin.android.merchant.sync.DeviceInfoReporter
import com.jalnolin.android.merchant.sync.JobSyncManager
import com.jalnolin.android.merchant.sync.PlaceRepository
import com.jalnolin.android.merchant.updates.UpdateConfigRepository
import com.jalnolin.android.merchant.util.AppPreferences
import com.jalnolin.android.merchant.util.AppUtils
import com.jalnolin.android.merchant.util.DateTimeUtils
import com.jalnolin.android.merchant.util.DeviceInfoHelper
import com.jalnolin.android.merchant.util.IntentHelper
import com.jalnolin.android.merchant.util.KioskRouteIntents
import com.jalnolin.android.merchant.util.NotificationHelper
import com.jalnolin.android.merchant.variant.VariantStore
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.Date
import javax.inject.Inject

class FirebaseNotificationService : FirebaseMessagingService() {

    /**
     * Holds the push-token, remote-config and login flags this service reads and writes. The same
     * object is also read through the MerchantPreferences type in handleMerchantMessage.
     */
    @Inject lateinit var sharedPreferences: AppPreferences
    @Inject lateinit var tokenRegistrationManager: TokenRegistrar
    @Inject lateinit var telemetryManager: DeviceInfoReporter

    @Inject lateinit var analyticsLogWrapper: AnalyticsTracker
    @Inject lateinit var placeManager: PlaceRepository
    @Inject lateinit var jobSyncManager: JobSyncManager
    @Inject lateinit var jobStateController: JobStore
    @Inject lateinit var printerManager: PrinterManager
    @Inject lateinit var notificationRepository: NotificationController
    @Inject lateinit var throttleRepository: ThrottleRepository
    @Inject lateinit var storeMenuRepository: StoreMenuRepository
    @Inject lateinit var appUpdateRepository: UpdateConfigRepository


    /**
     * Messages with an empty data map or no "notification_type" key are dropped. For the job,
     * on-board, place and migration types, a missing "payload" key means the handler is never
     * called.
     */
    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        Log.d(TAG, ">onMessageReceived - \nMessage ID:${remoteMessage.messageId}\nFrom: ${remoteMessage.from}")
        val notifyData: Map<String, String> = remoteMessage.data
        if (notifyData.isEmpty()) return

        Log.d(TAG, "Message data payload: $notifyData")
        notifyData["notification_type"]?.let { key ->
            val msgType = FirebaseMessageType.fromKey(key)
            when (msgType) {
                FirebaseMessageType.JOB_EVENT -> {
                    Log.d(TAG, "Job Related event")
                    notifyData["payload"]?.let { handleJobEvent(it) }
                }
                FirebaseMessageType.MERCHANT_MESSAGE -> {
                    Log.d(TAG, "Merchant Push Message")
                    handleMerchantMessage(notifyData)
                }
                FirebaseMessageType.TELEMETRY -> {
                    Log.d(TAG, "Uploading Telemetry Device Data")
                    telemetryManager.uploadDeviceInfo()
                }
                FirebaseMessageType.ON_BOARD_EVENT -> {
                    Log.d(TAG, "On-Board event Update")
                    notifyData["payload"]?.let { handleOnBoardEvent(it) }
                }
                FirebaseMessageType.APP_UPDATE -> {
                    Log.d(TAG, "App Update event")
                    // checkAppUpdate only starts an asynchronous fetch and may return early on MDM
                    // devices. The remote-config flag on the next line is set in every case.
                    checkAppUpdate()
                    sharedPreferences.shouldFetchRemoteConfig = true
                }
                FirebaseMessageType.FORCE_UPDATE_PLACE -> {
                    Log.d(TAG, "Force Update Place")
                    notifyData["payload"]?.let { handleForcePlaceUpdate(it) }
                }

                FirebaseMessageType.SHOW_UBER_MIGRATION -> {
                    Log.d(TAG, "Show Uber Migration")
                    notifyData["payload"]?.let { handleUberMigration(it) }
                }
                FirebaseMessageType.UNSUPPORTED -> {
                    Log.w(TAG, "Unknown Push Message Received!")
                }
            }
        }
    }

    /**
     * Marks the stored token as not yet sent, records the event, then hands the new token to the
     * registrar.
     */
    override fun onNewToken(token: String) {
        super.onNewToken(token)
        Log.d(TAG, "Firebase Reg Token received")
        sharedPreferences.pushTokenSent = false
        analyticsLogWrapper.trackFirebaseDeviceNewTokenReceived()
        tokenRegistrationManager.registerToken(token)
    }

    /**
     * Injection has to run here, before any message or token callback reads a lateinit field.
     * Reading one earlier throws UninitializedPropertyAccessException.
     */
    override fun onCreate() {
        super.onCreate()
        val app = application as MerchantApplication
        app.appComponent.injectFirebaseNotificationService(this) // inject the (This) service
    }

    /**
     * If the job is not in the job store, nothing is printed.
     */
    private fun printJob(jobUuid: String) {

        val job = jobStateController.getJob(jobUuid) ?: return
        printerManager.notifyJob(job)
    }

    /**
     * The isSilent flag only decides whether the PUSH_MESSAGE type extra is added to the intent.
     * The builder is createSilentBuilder in both cases. A caller's intent is changed in place. If
     * building returns null, nothing is shown.
     */
    private fun displayNotification(title: String, message: String, intent: Intent?, isSilent: Boolean) {

        // set the intent: startup Screen intent if null provided
        val theIntent = intent ?: Intent(this, SplashActivity::class.java)

        if (!isSilent) {
            // set silent if applicable
            theIntent.putExtra("EXTRA_NOTIFICATION_TYPE", NotificationType.PUSH_MESSAGE)
        }

        // build and post
        val theNotification = NotificationHelper.buildNotification(
                applicationContext,
                NotificationHelper.createSilentBuilder(applicationContext),
                theIntent,
                title,
                message,
                NotificationSound.SYSTEM_DEFAULT
        )

        theNotification?.let {
            NotificationHelper.showNotification(applicationContext, it)
        }
    }

    /**
     * Only events that have not expired are stored. An expiryTime of 0 is always earlier than now,
     * so an event without an expiry is dropped here rather than defaulted.
     */
    private fun scheduleNotification(pushEvent: NotificationDto) {
        val event = NotificationConfig.Factory.fromDto(pushEvent)
        val now = System.currentTimeMillis()
        if (event.expiryTime > now) {
            notificationRepository.addNotification(event)
        }
    }

    /**
     * There is no observeOn, so onNext runs on an io thread. The place fetch is used only to gate
     * the kiosk-route check.
     */
    private fun showMerchantMessage(event: NotificationConfig) {
        placeManager.getPlace2(true)
                .subscribeOn(Schedulers.io())
                .subscribe(object : ResponseObserver<Result<Place?>>() {

                    override fun onNext(placeResource: Result<Place?>) {
                        // Handle (user) Kiosk Route not supported
                        val kioskRoute = event.kioskRoute
                        // The route restriction is applied only when the place fetch succeeded. On
                        // a failed place result the message is still shown and queued.
                        if (placeResource.isSuccess && !kioskRoute.isKioskRouteSupported(KioskRoute.getKioskRouteRestrictions(VariantStore.allowsAutoConfirm()))) {
                            Log.d(TAG, "Kiosk Route not supported: $kioskRoute")
                            return
                        }

                        Log.d(TAG, "Message to Display: ${event.message}")

                        val title = event.headline
                        val msg = event.message
                        // If either the headline or the message is null, nothing is displayed or
                        // queued.
                        if (title != null && msg != null) {
                            val pendingIntent = KioskRouteIntents.routeIntent(
                                    this@FirebaseNotificationService.applicationContext,
                                    kioskRoute,
                                    event.link
                            )

                            // Passing false adds the PUSH_MESSAGE type extra to the routed intent.
                            displayNotification(title, msg, pendingIntent, false)

                            // if there is no expiry time set, set it to the end of the day
                            if (event.expiryTime == 0L) {
                                val expiryTime = DateTimeUtils.getEndOfDay(Date()).time
                                event.expiryTime = expiryTime
                            }
                            notificationRepository.queueNotification(event)
                        }
                    }

                    override fun onError(throwable: Throwable) {
                        Log.e(TAG, "Error getting place", throwable)
                    }
                })
    }

    /**
     * MDM devices return before any fetch. The result is observed on the main thread, and a
     * failure only records an analytics event with the error message, or "Unknown" if there is
     * none.
     */
    private fun checkAppUpdate() {
        // skip MDM devices:
        if (DeviceInfoHelper.isMdmDevice(applicationContext)) {
            return
        }

        // clear cache
        appUpdateRepository.clearCachedUpdateConfig()

        // trigger call to server:
        appUpdateRepository.fetchUpdateConfig()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(object : ResponseObserver<Result<UpdateInfo>>() {
                    override fun onError(e: Throwable) {
                        analyticsLogWrapper.trackAppUpdateCheckFailed(e.message ?: "Unknown")
                    }

                    override fun onNext(updateInfoResource: Result<UpdateInfo>) {
                        if (updateInfoResource.isSuccess) {
                            val updateInfo = updateInfoResource.data
                            if (updateInfo != null) {
                                val forceUpdateRequired = updateInfo.isForceUpdateRequired
                                val updateAvailable = updateInfo.isUpdateAvailable
                                // Forced update takes precedence. With both flags true, the prompt
                                // is FORCED_APP_UPDATE. With neither flag true, it is null and no
                                // notification is shown.
                                val updatePrompt = when {
                                    forceUpdateRequired -> BlockerUseCase.FORCED_APP_UPDATE
                                    updateAvailable -> BlockerUseCase.REGULAR_APP_UPDATE
                                    else -> null
                                }

                                // The prompt's title and msg are string resource ids. If either is
                                // null, no notification is posted.
                                if(updatePrompt != null && updatePrompt.title != null && updatePrompt.msg != null) {
                                    val title = getString(updatePrompt.title)
                                    val msg = getString(updatePrompt.msg)
                                    val pendingIntent = IntentHelper.createPlayStoreIntent(applicationContext)
                                    // Passing true leaves out the PUSH_MESSAGE extra on the store
                                    // intent.
                                    displayNotification(title, msg, pendingIntent, true)
                                }
                            }
                        }
                    }
                })
    }

    /**
     * An empty payload or one that parses to null is ignored. The menu-sync check is made first,
     * so a reason that matches both checks only syncs the menu.
     */
    private fun handleForcePlaceUpdate(place: String) {
        if (place.isEmpty()) return
        Log.d(TAG, "Force update place payload: $place")
        val placeUpdateStatus: PlaceUpdateStatus? = AppUtils.fromJson(place, PlaceUpdateStatus::class.java)
        if (placeUpdateStatus == null) {
            Log.d(TAG, "Empty place update status")
            return
        }

        val updateReason = placeUpdateStatus.updateReason

        if (PlaceUpdateStatus.shouldSyncStoreMenu(updateReason)) {

            placeManager.getPlace2(false)
                    .flatMap {
                        storeMenuRepository.refreshMenu()
                    }
                    .subscribeOn(Schedulers.io())
                    .subscribe(PlaceUpdateObserver(placeUpdateStatus))
        } else if (PlaceUpdateStatus.shouldUpdateThrottleStatus(updateReason)) {

            // This branch returns whatever refreshThrottleStatus returns without subscribing to
            // it.
            throttleRepository.refreshThrottleStatus()
        }


    }

    /**
     * Parses the job payload and requires an event type, plus a non-empty jobUuid or jobs list.
     * Created, reminder, cancelled and substitution events fall through to a job sync.
     * Missing-item, courier and all other types return before the sync.
     */
    private fun handleJobEvent(jobStatus: String) {
        if (jobStatus.isEmpty()) return
        Log.d(TAG, "Job payload: $jobStatus")

        val pushEvent: NotificationDto? = AppUtils.fromJson(jobStatus, NotificationDto::class.java)
        if (pushEvent == null) {
            Log.e(TAG, "push event is null")
            return
        }
        // Matching is exact and case-sensitive against enum names. "CANCELLED" maps to CANCELLED,
        // while "cancelled" or a null eventType gives null and the event is skipped.
        val eventType = pushEvent.eventType?.let { type -> NotificationType.values().firstOrNull { it.name == type } }
        if (eventType == null) {
            Log.e(TAG, "skipping invalid event type ${pushEvent.eventType}")
            return
        }

        val jobUuid = pushEvent.jobUuid
        val jobUuids = pushEvent.jobs
        // This passes if either id source is non-empty. Example: jobUuid null and jobs ["a"]
        // passes, so later steps can still receive a null jobUuid.
        if ((!jobUuid.isNullOrEmpty() || !jobUuids.isNullOrEmpty()) && eventType != NotificationType.UNKNOWN) {

            Log.d(TAG, "Received Job Related Push Event!")

            //track analytics
            analyticsLogWrapper.trackJobPushReceived(jobUuid, jobUuids, eventType)

            when (eventType) {
                NotificationType.CREATED -> {
                    Log.d(TAG, "Job Created Event!")
                }
                NotificationType.CREATED_REMINDER -> {
                    Log.d(TAG, "Job Created Reminder Event!")
                    // The reminder count is the size of the jobs list, for example 3 for three
                    // uuids. A null list shows no reminder.
                    jobUuids?.let {
                        NotificationHelper.showNewOrderReminder(applicationContext, it.size, JobListActivity.getActivityClass())
                    }
                }
                NotificationType.CANCELLED -> {
                    Log.d(TAG, "Job Cancelled Event!")
                    // jobUuid may be null here when only the jobs list was sent. It is passed to
                    // the store as is.
                    jobStateController.updateJobCategory(jobUuid, JobCategory.CANCELLED)

                    // The cancellation event is stored only if it has not expired, as
                    // scheduleNotification decides.
                    scheduleNotification(pushEvent)

                    //send out a system bar notification for this cancelled job
                    notificationRepository.showCancelReminder(applicationContext)

                    //print cancellation receipt
                    jobUuid?.let {
                        printJob(it)
                    }
                }
                NotificationType.MISSING_ITEM_REPORTED -> {
                    Log.d(TAG, "Missing Item Reported Event!")
                    scheduleNotification(pushEvent)
                    // Returns before the job sync, so a missing-item report only stores a
                    // notification.
                    return
                }
                NotificationType.SUBSTITUTION_RESOLVED -> {
                    // no extra handling; the job sync below still runs
                }
                NotificationType.COURIER_ARRIVED -> {
                    Log.d(TAG, "Courier Arrived Event")

                    // The jobs list is preferred. If it is empty, the single jobUuid is used.
                    // Example: jobs empty and jobUuid "a" gives ["a"]. The event acknowledges
                    // those jobs and returns without syncing.
                    val allJobUuids = jobUuids ?: emptyList()
                    if (allJobUuids.isEmpty() && jobUuid == null) {
                        Log.e(TAG, "Can't find a job, both jobUuids and jobUuid are null for Courier Arrived Event")
                        return
                    }
                    val targetJobUuids = if(allJobUuids.isEmpty()) listOfNotNull(jobUuid) else allJobUuids
                    dismissNotifications(targetJobUuids)
                    return
                }
                else -> {
                    Log.d(TAG, "Unhandled event type $eventType")
                    return
                }
            }

            // sync jobs for every event handled above
            jobSyncManager.resetIdleState()
            jobSyncManager.start(applicationContext, null)
        }
    }

    /**
     * The DTO's own message must be non-empty before the overrides are checked. A non-empty
     * top-level "message" or "headline" key then replaces the payload's value. The event is shown
     * only for a logged-in user, as a PUSH_MESSAGE with priority 1.
     */
    private fun handleMerchantMessage(msg: Map<String, String>) {
        val msgTxt = msg["payload"]
        if (msgTxt.isNullOrEmpty()) return

        Log.d(TAG, "Merchant Msg Payload: $msgTxt")

        val pushEvent: NotificationDto? = AppUtils.fromJson(msgTxt, NotificationDto::class.java)
        if (pushEvent != null) {
            val slackMessage = NotificationConfig.Factory.fromDto(pushEvent)
            val messageText = slackMessage.message
            if (messageText.isNullOrEmpty()) {
                Log.i(TAG, "Merchant message received with no message to display!")
                return
            }

            //check if there's a custom message to display
            val customMessage = msg["message"]
            if (customMessage != null && customMessage.isNotEmpty()) {
                slackMessage.message = customMessage
            }

            //check if there's a custom title
            val customTitle = msg["headline"]
            if (customTitle != null && customTitle.isNotEmpty()) {
                slackMessage.headline = customTitle
            }

            //show this update if the user is logged in
            val appPrefs: MerchantPreferences = sharedPreferences
            val isLoggedIn = appPrefs.isLoggedIn
            if (isLoggedIn) {
                slackMessage.eventType = NotificationType.PUSH_MESSAGE
                slackMessage.priority = JOB_EVENT_MAX_PRIORITY
                showMerchantMessage(slackMessage)
            }
        }

    }

    /**
     * The statuses are tested in order: acknowledgement, success, error. The first match sets the
     * action. A broadcast is sent only when both the action and the extra are non-empty, so a
     * success with a null or empty merchantUuid is not broadcast.
     */
    private fun handleOnBoardEvent(msgTxt: String) {
        if (msgTxt.isNotEmpty()) {
            Log.d(TAG, "On-board event payload: $msgTxt")
            val pushEvent: OnBoardStatus? = AppUtils.fromJson(msgTxt, OnBoardStatus::class.java)
            if (pushEvent != null) {
                var broadcastAction: String? = null
                var broadcastMessage: String? = null
                if (pushEvent.isAcknowledgement()) {
                    broadcastAction = "com.jalnolin.android.merchant.service.ON_BOARD_ACK"
                    broadcastMessage = "true"
                } else if (pushEvent.isSuccess()) {
                    broadcastAction = "com.jalnolin.android.merchant.service.ON_BOARD_SUCCESS"
                    broadcastMessage = pushEvent.merchantUuid
                } else if (pushEvent.isError()) {
                    broadcastAction = "com.jalnolin.android.merchant.service.ON_BOARD_ERROR"
                    broadcastMessage = pushEvent.errorReason().name
                }
                if (broadcastAction != null && broadcastAction.isNotEmpty() && broadcastMessage != null && broadcastMessage.isNotEmpty()) {
                    val intent = Intent(broadcastAction)
                    intent.putExtra("ON_BOARD_EVENT_PROPERTY", broadcastMessage)
                    Log.d(TAG, "Broadcasting event [$broadcastAction] extra: $broadcastMessage")
                    // LocalBroadcastManager delivers only to receivers registered in this app's
                    // process.
                    LocalBroadcastManager.getInstance(this).sendBroadcast(intent)
                }
            }
        }
    }

    /**
     * An empty payload, a parse result of null, or a null resolved guide all fall back to
     * UBER_MIGRATION_GUIDE_INTRO. The prompt is emitted on the update repository's blocker subject
     * for its subscribers.
     */
    private fun handleUberMigration(payload: String) {
        val dto = if (payload.isEmpty()) null else AppUtils.fromJson(payload, UberMigrationPushPayload::class.java)
        val basePrompt = dto?.resolveMigrationGuide() ?: BlockerUseCase.UBER_MIGRATION_GUIDE_INTRO

        // announce blocker:
        appUpdateRepository.blockerSubject
                .onNext(basePrompt)
    }

    /**
     * Delegates to the notification controller to mark these job uuids as acknowledged.
     */
    private fun dismissNotifications(jobUuids: List<String>) {
        //now lets mark the job event as acknowledged
        notificationRepository.acknowledgeJobUuids(jobUuids)
    }


    /**
     * Logs the outcome of the place and menu refresh together with the place uuid. It is a nested
     * class, so it holds no reference to the service.
     */
    private class PlaceUpdateObserver(private val status: PlaceUpdateStatus) : ResponseObserver<Boolean>() {

        override fun onNext(t: Boolean) {
            Log.d(TAG, "Successfully force update place" + status.placeUuid)
        }

        override fun onError(e: Throwable) {
            Log.e(TAG, "Failed force update place" + status.placeUuid)
        }
    }


    companion object {
        /**
         * The log tag is the fully qualified class name.
         */
        private val TAG: String = FirebaseNotificationService::class.java.name ?: ""
        /**
         * Assigned as the priority of every displayed merchant message.
         */
        private const val JOB_EVENT_MAX_PRIORITY = 1
    }
}
