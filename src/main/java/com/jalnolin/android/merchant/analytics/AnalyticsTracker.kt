/*
 * Turns app activity into analytics calls: each public method picks an event name or a
 * user-attribute key and passes it to AnalyticsManager through a few private helpers. Most events
 * go through trackWithLocation, which adds the session's location name, location UUID and the user
 * agent before track sends them. A few events call track directly and carry only their own params,
 * and notification clicks go through trackWithMerchantInfo. User attributes go through putTag,
 * which drops null values. The manager, the user agent and the AppPreferences session are each
 * resolved lazily and then shared by all methods; the constructor builds one analytics
 * configuration, and trackAnalyticsInitialized builds a fresh one and initializes the manager with
 * it.
 */
package com.jalnolin.android.merchant.analytics

import android.app.Application
import android.app.job.JobParameters
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import com.google.firebase.analytics.FirebaseAnalytics
import com.jalnolin.android.merchant.base.models.deviceinfo.DeviceInfo
import com.jalnolin.android.merchant.base.models.deviceinfo.UpdateInfo
import com.jalnolin.android.merchant.blocker.BlockerUseCase
import com.jalnolin.android.merchant.blocker.isAppUpdate
import com.jalnolin.android.merchant.blocker.isDoNotDisturb
import com.jalnolin.android.merchant.blocker.isKnoxUnenrollGuide
import com.jalnolin.android.merchant.battery.BatteryState
import com.jalnolin.android.merchant.battery.TextToSpeechEvent
import com.jalnolin.android.merchant.blocker.ubermigration.UberMigrationAnalyticsEvent
import com.jalnolin.android.merchant.feedback.FeedbackEvent
import com.jalnolin.android.merchant.helpsupport.HelpCenterDetails
import com.jalnolin.android.merchant.jobs.cards.foodfight.FoodFightAnalyticsEvent
import com.jalnolin.android.merchant.jobs.holiday.HolidayCardEvent
import com.jalnolin.android.merchant.jobs.insights.NewsFeedLogEvent
import com.jalnolin.android.merchant.jobs.insights2.InsightCard
import com.jalnolin.android.merchant.jobs.manifest.IssueManifest
import com.jalnolin.android.merchant.jobs.manifest.JobManifestReport
import com.jalnolin.android.merchant.jobs.analytics.NotificationEvent as JobNotificationEvent
import com.jalnolin.android.merchant.jobs.throttle.ThrottleAnalyticsEvent
import com.jalnolin.android.merchant.location.PlaceLocation
import com.jalnolin.android.merchant.jobs.analytics.NotificationEvent
import com.jalnolin.android.merchant.onboard.OnBoardEvent
import com.jalnolin.android.merchant.printer.PrinterAnalyticsEvent
import com.jalnolin.android.merchant.printers.Printer
import com.jalnolin.android.merchant.printers.PrinterConfig
import com.jalnolin.android.merchant.promos.PromoLogEvent
import com.jalnolin.android.merchant.service.model.Job
import com.jalnolin.android.merchant.service.model.error.NetworkError
import com.jalnolin.android.merchant.service.model.insights.InsightData
import com.jalnolin.android.merchant.service.model.insights.newsfeed.NewsFeedItem
import com.jalnolin.android.merchant.service.model.insights.newsfeed.NewsFeedType
import com.jalnolin.android.merchant.service.model.notifications.NotificationType
import com.jalnolin.android.merchant.storehours.HoursEvent
import com.jalnolin.android.merchant.storemenu.MenuEditEvent
import com.jalnolin.android.merchant.storesettings.CurbsideHandoffEvent
import com.jalnolin.android.merchant.storesettings.injection.PrepTimeFailureEvent
import com.jalnolin.android.merchant.util.AppPreferences
import com.jalnolin.android.merchant.util.AppVersionUtils
import com.jalnolin.android.merchant.util.DebugUtils
import com.jalnolin.android.merchant.variant.VariantStore

/**
 * Tracks analytics events and user attributes.
 */
class AnalyticsTracker
/**
 * Building a tracker runs the init block, which builds an analytics configuration. That
 * configuration reads the session to pick an environment, so a new tracker reads AppPreferences
 * straight away, even before any event is tracked.
 */
constructor(application: Application) {
    companion object {
        /**
         * Compiled as a static method, so Java callers can write
         * AnalyticsTracker.getInstance(application) without going through Companion.
         */
        @JvmStatic
        fun getInstance(application: Application): AnalyticsTracker {
            // Delegates to create, so every call returns a new tracker rather than a shared one,
            // and each new tracker repeats the configuration build done in init.
            return create(application)
        }

        /**
         * Creates a new tracker.
         *
         * @param application the application
         * @return the analytics tracker
         */
        fun create(application: Application): AnalyticsTracker {
            // Returns a fresh instance each time. Any state shared between instances comes only
            // from what AnalyticsManager.getInstance and AppPreferences.from return, not from this
            // factory.
            return AnalyticsTracker(application)
        }
    }

    // Resolved on first access through the tracker property, so AnalyticsManager.getInstance is
    // not called until an event, an attribute, a screen view or an initialization needs the
    // manager.
    private val trackerLazy: Lazy<AnalyticsManager>
    // Computed from the application once per tracker, on first use, then reused for the User Agent
    // attribute of every event sent through trackWithLocation.
    private val userAgentLazy: Lazy<String>

    /**
     * The preference session.
     *
     * @return the preference session
     */
    private val sessionLazy: Lazy<AppPreferences>
    // Every read goes to the same AppPreferences object. Properties such as placeName, email or
    // seenJobUuids are read at each call rather than captured when the tracker is built, so events
    // reflect the session as it is when they are sent.
    private val sessionObj: AppPreferences get() = sessionLazy.value

    // Backed by userAgentLazy, so the first event sent through trackWithLocation pays the cost of
    // building the string, and later events reuse it.
    private val userAgent: String
        get() = userAgentLazy.value

    // The three lazies must be assigned before createConfig runs. createConfig calls
    // resolveEnvironment, which reads sessionObj, and reading sessionLazy before its assignment
    // here would fail with a null reference.
    init {
        // Kept lazy, so building the tracker does not call AnalyticsManager.getInstance; the init
        // block only builds a configuration and never touches the manager itself.
        trackerLazy = lazy { AnalyticsManager.getInstance() }
        // AppVersionUtils derives the string from the application passed to the constructor; the
        // lambda captures that application until the first use.
        userAgentLazy = lazy {
            AppVersionUtils.getUserAgent(application)
        }
        // Assigned before the createConfig call below, because that call already forces this lazy
        // through resolveEnvironment.
        sessionLazy = lazy {
            AppPreferences.from(application)
        }

        // Build the analytics configuration at startup.
        val config = createConfig(application.applicationContext)
        // The value returned by build is not kept. trackAnalyticsInitialized later builds its own
        // configuration and passes it to the manager's initialize.
        config.build()
    }

    /**
     * The analytics manager.
     *
     * @return the analytics manager
     */
    private val tracker: AnalyticsManager
        get() = trackerLazy.value

    // Stored as a user attribute rather than sent as an event. trackEnabledDndAccessPermission
    // passes Granted and trackBlockerScreenSkipClicked passes Not Granted, so the attribute holds
    // whichever call came last.
    fun trackDoNotDisturbAccess(accessGranted: String) {
        putTag("Do Not Disturb Access", accessGranted)
    }

    // Also a user attribute; the caller's string is stored as given, with no mapping or validation
    // here.
    fun trackDoNotDisturbMode(deviceRinging: String) {
        putTag("Do Not Disturb Mode", deviceRinging)
    }


    // When params is null, a fresh MapEventParams is used, so callers with no data of their own
    // still send the three location attributes. When params is given, the attributes are put on
    // the caller's own object, and that same object goes to track.
    private fun trackWithLocation(eventName: String, params: EventParams?) {
        val withLocation = params ?: MapEventParams()
        // Read from the session at call time, so an event logged after the location changes
        // carries the new name and UUID.
        withLocation.putAttribute("Location Name", sessionObj.placeName)
        withLocation.putAttribute("Location UUID", sessionObj.placeUuid)
        // Taken from userAgentLazy, so the string is the same for every event sent by this
        // tracker.
        withLocation.putAttribute("User Agent", userAgent)
        track(eventName, withLocation)
    }

    /**
     * Track with merchant info plus the default ones
     *
     * @param eventName
     * @param params
     */
    private fun trackWithMerchantInfo(eventName: String, params: JobNotificationEvent) {
        // Unlike trackWithLocation, this adds the merchant UUID and the location email and leaves
        // out the user agent. The attributes are put on the caller's notification event object
        // itself.
        params.putAttribute("Location Name", sessionObj.placeName)
        params.putAttribute("Location UUID", sessionObj.placeUuid)
        params.putAttribute("Merchant UUID", sessionObj.postalMerchantUuid)
        params.putAttribute("Location Email", sessionObj.email)
        track(eventName, params)
    }

    /**
     * Track event
     *
     * @param event
     */
    private fun track(event: String, eventParams: EventParams) {
        // Every event in this class reaches the manager here. Screen views and user attributes
        // take other paths: tracker.trackScreen and putTag.
        tracker.trackEvent(event, eventParams)
    }

    /**
     * Set a user attribute; null values are skipped.
     *
     * @param key
     * @param value
     */
    private fun putTag(key: String, value: String?) {
        // Only null is dropped. Empty strings still reach setAttribute, so the empty values passed
        // by trackPrinterDisconnectedDefaults are sent.
        value?.let {
            tracker.setAttribute(key, it)
        }
    }

    /**
     * Signin
     *
     * @param email
     * @param loginMethod
     */
    fun trackSignIn(email: String, loginMethod: String) {
        // The email comes from the argument rather than the session. Because the event goes
        // through track, no location name, location UUID or user agent is attached.
        val eventParams = MapEventParams(
                hashMapOf(
                        "Location Email" to email,
                        "Login Method" to loginMethod
                )
        )
        // Sent without location attributes, unlike the sign-out events below, which all use
        // trackWithLocation.
        track("Sign In", eventParams)
    }

    /**
     * Sign out attempt
     */
    fun trackSignOutMenuTapped() {
        // Has no params of its own; trackWithLocation supplies an empty map that receives only the
        // location attributes.
        trackWithLocation("Sign Out Menu Tapped", null)
    }

    /**
     * Sign out reason
     *
     * @param signOutReason
     */
    fun trackSignOut(signOutReason: String) {
        // The email is read from the session at the moment of sign-out; trackWithLocation then
        // adds the location attributes on top.
        val eventParams = MapEventParams(
                hashMapOf(
                        "Location Email" to sessionObj.email,
                        "Sign Out Reason" to signOutReason
                )
        )
        trackWithLocation("Sign Out", eventParams)
    }

    /**
     * Sign out failed
     *
     * @param code
     * @param message
     */
    fun trackSignOutFailed(code: Int, message: String) {
        // The HTTP code is sent as text: for example, 401 becomes the string "401", next to the
        // message under Error Msg.
        val eventParams = MapEventParams(
                hashMapOf(
                        "Location Email" to sessionObj.email,
                        "Error Msg" to message,
                        "Http Error Code" to code.toString()
                )
        )
        trackWithLocation("Sign Out Failed", eventParams)
    }

    /**
     * Sign out modal dismissed
     */
    fun trackSignOutModalDismiss() {
        // Like the other sign-out modal events below, this sends only the location attributes.
        trackWithLocation("Sign Out Modal - Dismiss", null)
    }

    /**
     * Selected modal sign out
     */
    fun trackSignOutModalSignOut() {
        trackWithLocation("Sign Out Modal - Sign Out", null)
    }

    /**
     * Sign out modal reject new order
     */
    fun trackSignOutModalRejectNewOrders() {
        trackWithLocation("Sign Out Modal - Reject New Orders", null)
    }

    /**
     * Job received
     *
     * @param job
     */
    fun trackOrderReceived(job: Job?) {
        // Null jobs and test jobs are ignored before the seen-job cache is read, so they neither
        // fill the cache nor produce an event.
        if (job != null && !job.isTestJob) {
            // seenJobUuids is copied into a mutable set so it can be trimmed and extended, then
            // written back as a whole.
            val seenJobs = trimJobCache(sessionObj.seenJobUuids.toMutableSet())
            // Deduplicates by job UUID: a job that reaches this method twice is reported once,
            // unless the cache was cleared in between.
            if (!seenJobs.contains(job.uuid)) {
                seenJobs.add(job.uuid)
                // Written back only when a new UUID was added. When the UUID was already in the
                // set, nothing is stored.
                sessionObj.seenJobUuids = seenJobs
                // The manifest report built from the job becomes the params, and trackWithLocation
                // adds the location attributes to it before sending.
                trackWithLocation("Order Received", JobManifestReport.ManifestBuilder(job).build())
            }
        }
    }

    // Bounds the stored set by emptying it rather than dropping old entries. Example: with 201
    // stored UUIDs the set is cleared, the current job is added, and one UUID is saved. With
    // exactly 200 the set is returned unchanged.
    private fun trimJobCache(jobs: MutableSet<String>): MutableSet<String> {
        // Clear the seen-job cache once it holds more than 200 entries.
        if (jobs.size > 200) {
            jobs.clear()
        }
        return jobs
    }

    /**
     * Experiment segment as a user attribute.
     *
     * @param experimentName
     * @param experimentSegment
     */
    fun trackExperiment(experimentName: String, experimentSegment: String) {
        // The experiment name itself is the attribute key, so each experiment becomes its own user
        // attribute holding its segment.
        putTag(experimentName, experimentSegment)
    }

    /**
     * Signin failed
     *
     * @param responseError
     */
    fun trackSignInFailed(step: String, responseError: NetworkError?): NetworkError? {
        // A null error sends nothing, and null is returned.
        responseError?.let {
            // message.toString() turns a null message into the text "null" rather than failing;
            // the code and the step are sent as text as well.
            val eventParams = MapEventParams(
                    hashMapOf(
                            "Error Msg" to it.message.toString(),
                            "Http Error Code" to it.code.toString(),
                            "Sign In Step" to step
                    )
            )
            // Goes through trackWithLocation, unlike the Sign In event, so failures carry the
            // session's location attributes.
            trackWithLocation("Sign In Failed", eventParams)
        }
        // Returns the same error it was given, so a caller can log the failure and pass the error
        // on in one expression.
        return responseError
    }

    /**
     * Builds the analytics configuration.
     *
     * @param mApplication
     */
    private fun createConfig(mApplication: Context): AnalyticsManager.AnalyticsBuilder {
        // The builder is configured but not built here. The constructor builds it, while
        // trackAnalyticsInitialized passes it to initialize.
        val manager = AnalyticsManager.AnalyticsBuilder("Merchant App")
        // Uses whichever context is passed in: the constructor passes applicationContext, and
        // trackAnalyticsInitialized passes whatever context its caller gives.
        manager.setAppContext(mApplication)
        // The environment is resolved from debug state and the session's staging flag at the
        // moment the builder is made, not later.
        manager.setEnvironment(resolveEnvironment())

        // Debug mode follows DebugUtils.isDebug, the same check that makes resolveEnvironment
        // return DEV.
        manager.setDebugMode(DebugUtils.isDebug())
        // Remote sending is switched on for every configuration built here, in every environment.
        manager.setRemoteEnabled(true)

        // FirebaseAnalytics.getInstance is called with the same context, and the manager receives
        // that Firebase instance through the builder.
        manager.setAnalytics(FirebaseAnalytics.getInstance(mApplication))

        // Returned unbuilt so each caller chooses what to do with it: the init block calls build,
        // and trackAnalyticsInitialized passes it to initialize.
        return manager
    }

    private fun resolveEnvironment(): AnalyticsManager.Environment {
        // Order matters. A debug build that also points at the staging URL reports DEV, because
        // the debug check comes first; only non-debug builds can report STAGE.
        return when {
            DebugUtils.isDebug() -> AnalyticsManager.Environment.DEV
            // isStagingUrl is read from the session, which forces sessionLazy even when this runs
            // from the constructor.
            sessionObj.isStagingUrl -> AnalyticsManager.Environment.STAGE
            else -> AnalyticsManager.Environment.PRODUCTION
        }
    }

    /**
     * Reports that analytics were reinitialized.
     *
     * @param reinitialized
     */
    private fun trackReinitialized(reinitialized: Boolean) {
        // The only caller, the initialize callback, passes true, so the attribute text is "true".
        // The event goes through track and carries no location attributes.
        val eventParams = MapEventParams(hashMapOf("MParticle" to reinitialized.toString()))
        track("Reinitialized Analytics", eventParams)
    }

    /**
     * Reinitializes analytics, resetting it if it was already initialized.
     *
     * @param application
     */
    fun trackAnalyticsInitialized(application: Context) {
        // A fresh configuration is built on every call, with the environment resolved again from
        // the current session.
        val config = createConfig(application)
        // isMultiApp is passed as true. The lambda runs only if AnalyticsManager calls it back,
        // and then it records the Reinitialized Analytics event.
        tracker.initialize(config, isMultiApp = true) { trackReinitialized(true) }
    }

    /**
     * New push registration token
     *
     * @param pushToken
     */
    fun trackPushRegistrationToken(pushToken: String) {
        // Sent as a user attribute through putTag, not as an event.
        putTag("Push Registration Token", pushToken)
    }

    /**
     * Track a screen view; null or empty names are ignored.
     *
     * @param screenName
     */
    fun trackScreen(screenName: String?) {
        // Both null and an empty string are dropped. A blank name such as a single space passes
        // isNotEmpty and is sent.
        if (screenName != null && screenName.isNotEmpty()) {
            // Screen views bypass track and trackWithLocation, so they carry no location or
            // user-agent attributes.
            tracker.trackScreen(screenName)
        }
    }

    /**
     * Sets the user and session attributes.
     */
    fun trackEnvironmentAndLogin() {
        // Both values are read once, so the emptiness check and the setUser call use the same
        // pair.
        val placeUuid = sessionObj.placeUuid
        val email = sessionObj.email

        // TextUtils.isEmpty is true for null and for an empty string, so the user is set only when
        // both the place UUID and the email are present. Otherwise the attributes below are still
        // sent.
        if (!TextUtils.isEmpty(placeUuid) && !TextUtils.isEmpty(email)) {
            tracker.setUser(placeUuid, email)
        }
        // The environment name is recomputed here, so it reflects the current staging flag, not
        // the one seen when the tracker was built.
        putTag("Environment", resolveEnvironment().name)
        // A null login method or app instance id is skipped by putTag, so those attributes keep
        // whatever was set before.
        putTag("Login Method", sessionObj.lastLoginMethod)
        putTag("App Experiment Device ID", sessionObj.appInstanceId)
    }

    /**
     * Tracks session and device attributes, including serial numbers.
     *
     * @param deviceInfo the device info
     */
    fun trackDeviceInfo(deviceInfo: DeviceInfo?) {
        // The number is a literal in the code, so this attribute follows the literal, not the
        // installed build. trackDeviceRebooted sends the same literal.
        putTag("App Version Code", 60219.toString())
        // These six session attributes are sent even when deviceInfo is null.
        putTag("Location Email", sessionObj.email)
        putTag("Login Method", sessionObj.lastLoginMethod)
        putTag("Location Name", sessionObj.placeName)
        putTag("Location UUID", sessionObj.placeUuid)
        putTag("Merchant UUID", sessionObj.postalMerchantUuid)

        deviceInfo?.let {
            // serialNumbers may be null, or a type may be missing from it. Either way get yields
            // null and putTag skips that key.
            putTag("Build Serial Number", it.serialNumbers?.get(DeviceInfo.SerialNumberType.SERIAL_NUMBER_TYPE_BUILD))
            putTag("System Serial Number", it.serialNumbers?.get(DeviceInfo.SerialNumberType.SERIAL_NUMBER_TYPE_SYSTEM))
            putTag("RIL Serial Number", it.serialNumbers?.get(DeviceInfo.SerialNumberType.SERIAL_NUMBER_TYPE_RIL))
            putTag("GSM_SN1 Serial Number", it.serialNumbers?.get(DeviceInfo.SerialNumberType.SERIAL_NUMBER_TYPE_GSM_SN1))
            putTag("RO Serial Number", it.serialNumbers?.get(DeviceInfo.SerialNumberType.SERIAL_NUMBER_TYPE_RO))
            // Null device fields are skipped one by one, so a partly filled DeviceInfo sets only
            // the attributes it has.
            putTag("MDM Agent", it.deployTarget)
            putTag("Install Agent ID", it.installAgent)
            putTag("Home Launcher ID", it.homeLauncher)
            putTag("Device Model", it.tabletDescription)
            putTag("Play Services Version", it.playServicesVersion)
            // A Boolean always yields text, so this attribute is always sent when deviceInfo is
            // present.
            putTag("Printer Connected", it.isPrinterConnected.toString())
        }

        // Sent on every call, outside the deviceInfo check; trackAutoCloseOrdersToggled also sets
        // this key when the toggle changes.
        putTag("Auto Close Orders Enabled", VariantStore.autoCloseOrders().toString())
    }

    /**
     * Track info about telemetry issues.
     *
     * @param error the error
     */
    fun trackTelemetryUpdateFailed(error: NetworkError) {
        // Uses the same Error Msg and Http Error Code keys as sign-in failures, under a different
        // event name; a null message becomes "null".
        val eventParams = MapEventParams(
                hashMapOf(
                        "Error Msg" to error.message.toString(),
                        "Http Error Code" to error.code.toString()
                )
        )

        trackWithLocation("Telemetry Update Failed", eventParams)
    }

    /**
     * Update device location.
     *
     * @param location the location
     */
    fun trackDeviceLocation(location: PlaceLocation) {
        // Only locations with coordinates are recorded. Otherwise none of the three attributes is
        // touched.
        location.takeIf { it.hasCoordinates }?.let {
            putTag("Device Location Latitude", it.latitude.toString())
            putTag("Device Location Longitude", it.longitude.toString())
            // A null address is skipped, while latitude and longitude are still sent.
            putTag("Device Location Address", it.formattedAddress)
        }
    }

    /**
     * Enabled dnd access permission.
     */
    fun trackEnabledDndAccessPermission() {
        // Sends the event and also sets the Do Not Disturb Access attribute, so the attribute
        // reads Granted after this call.
        trackWithLocation("Enabled DND Access Permission", null)
        trackDoNotDisturbAccess("Granted")
    }

    /**
     * Track notification opening activity
     * @param intent Actual intent opening notification
     */
    fun trackNotificationClicked(intent: Intent?, screenName: String) {
        // With a null intent, intent?.getAction() yields null, the comparison is false and nothing
        // is tracked. Only intents carrying this exact action are counted.
        if ("com.jalnolin.android.merchant.CLICK" == intent?.getAction()) {
            // The notification type extra is optional; a missing extra or a missing bundle leaves
            // notificationParams null.
            val notificationParams = intent?.extras?.getString("EXTRA_NOTIFICATION_TYPE")
            val eventParams = MapEventParams(
                    hashMapOf(
                            "Screen Launched" to screenName
                    ).apply {
                        // The click type key is added only when the extra exists, so the event may
                        // carry just Screen Launched plus the location attributes.
                        notificationParams?.also {
                            put("Notification Click Type", it)
                        }
                    }
            )

            trackWithLocation("Notification Clicked", eventParams)
        }
    }

    /**
     * Job push notification received.
     *
     * @param jobUuid the job uuid
     */
    fun trackJobPushReceived(jobUuid: String?, jobUuids: List<String>?, type: NotificationType) {
        // Both identifiers are optional and independent: a single UUID, a list, both or neither
        // may be sent.
        val jobListParams = HashMap<String, String>()

        jobUuid?.also {
            jobListParams["Job UUID"] = it
        }
        jobUuids?.also {
            // Only the size of the list is sent, not its UUIDs: for example, three UUIDs give Jobs
            // Count "3".
            jobListParams["Jobs Count"] = it.size.toString()
        }

        // Only four notification types produce an event. Every other type returns before anything
        // is tracked, even when job data was supplied.
        val eventName = when (type) {
            NotificationType.CREATED -> "Job Created Push Received"
            NotificationType.CREATED_REMINDER -> "Job Created Reminder Push Received"
            NotificationType.CANCELLED -> "Job Cancelled Push Received"
            NotificationType.MISSING_ITEM_REPORTED -> "Job Missing Item Push Received"
            else -> {
                return
            }
        }

        // The map built above becomes the params, and trackWithLocation adds the location
        // attributes.
        trackWithLocation(eventName, MapEventParams(jobListParams))
    }

    /**
     * Collects JobScheduler task attributes and sends them as one event.
     *
     * @param parameters the job parameters
     */
    fun trackJobSchedulerTask(parameters: JobParameters?) {
        // Starts empty, so a null parameters object still sends a JobScheduler Task event carrying
        // only the location attributes.
        val jobParams = HashMap<String, String>()
        if (parameters != null) {
            // Any exception while reading the parameters is recorded through CrashReporter. The
            // event is still sent with whatever keys were put before the failure.
            try {
                jobParams["JobScheduler Task ID"] = parameters.jobId.toString()
                val origin = parameters.extras.getString("KEY_ORIGIN")
                // A missing origin extra becomes an empty string instead of leaving the key out.
                jobParams["JobScheduler Origin"] = origin ?: ""
                jobParams["JobScheduler Override Deadline Expired"] = parameters.isOverrideDeadlineExpired.toString()
                // -1 is the default passed to getLong, so a missing scheduling timestamp is sent
                // as "-1" rather than left out.
                jobParams["JobScheduler Task Initiated Timestamp"] =
                        parameters.extras.getLong("KEY_JS_TIMESTAMP", -1L).toString()
                // System.currentTimeMillis gives epoch milliseconds at the moment this method
                // runs.
                jobParams["JobScheduler Task Executed Timestamp"] = System.currentTimeMillis().toString()
            } catch (e: Exception) {
                CrashReporter.recordException(e)
            }
        }
        // Sent outside both the null check and the try block, so each call sends exactly one
        // event, whatever happens while reading.
        trackWithLocation("JobScheduler Task", MapEventParams(jobParams))
    }

    /**
     * Whether the store allows auto-confirm.
     *
     * @param isAllowAutoConfirm whether auto-confirm is allowed
     */
    fun trackIsAllowAutoConfirmed(isAllowAutoConfirm: Boolean) {
        // The flag is stored as the text "true" or "false" under a user attribute, not sent as an
        // event.
        putTag("Allows Auto-Confirm", isAllowAutoConfirm.toString())
    }

    /**
     * Install agent (MDM) changed.
     *
     * @param currentMdm the new mdm agent.
     */
    fun trackInstallAgentChanged(currentMdm: String, previousMdm: String) {
        // Both MDM values are sent exactly as given, under separate New and Previous keys.
        val eventParams = MapEventParams(
                hashMapOf(
                        "New MDM Agent" to currentMdm,
                        "Previous MDM Agent" to previousMdm
                )
        )

        trackWithLocation("Install Agent Changed", eventParams)
    }

    /**
     * Firebase device received a new token.
     */
    fun trackFirebaseDeviceNewTokenReceived() {
        trackWithLocation("Firebase Device New Token Received", null)
    }

    /**
     * Firebase remote config sync failed.
     *
     * @param errorMessage The error message.
     */
    fun trackFirebaseRemoteConfigSyncFailed(errorMessage: String?) {
        // A null message becomes N/A, so the Error Msg key is always present.
        val eventParams = MapEventParams(
                hashMapOf("Error Msg" to (errorMessage ?: "N/A"))
        )

        trackWithLocation("Firebase Remote Config Sync Failed", eventParams)
    }

    /**
     * Firebase remote config sync succeeded.
     */
    fun trackFirebaseRemoteConfigSyncSuccess(appUpdateInfo: String?) {
        // Same N/A default as the failure event, applied to the update info string.
        val eventParams = MapEventParams(
                hashMapOf("App Update Info" to (appUpdateInfo ?: "N/A"))
        )

        trackWithLocation("Firebase Remote Config Sync Success", eventParams)
    }

    /**
     * App to foreground event
     *
     * @param afterAppUpdate
     */
    fun trackAppToForeground(afterAppUpdate: Boolean) {
        // The Boolean is sent as text, so the attribute reads "true" or "false".
        val eventParams = MapEventParams(
                hashMapOf("After App Update" to afterAppUpdate.toString())
        )

        trackWithLocation("App To Foreground", eventParams)
    }

    /**
     * App update event with mdm agent
     *
     * @param knownAdminAgent The admin agent.
     */
    fun trackAppUpdated(knownAdminAgent: String) {
        // The updated version is a literal string here, not read from the installed package.
        val eventParams = MapEventParams(
                hashMapOf(
                        "MDM Agent" to knownAdminAgent,
                        "Updated App Version" to "6.2.19"
                )
        )

        trackWithLocation("App Updated", eventParams)
    }

    /**
     * Device reboot event
     *
     * @param mdmAgent The mdm agent.
     */
    fun trackDeviceRebooted(mdmAgent: String) {
        // Sends the same literal as trackDeviceInfo uses for App Version Code, beside the MDM
        // agent given by the caller.
        val eventParams = MapEventParams(
                hashMapOf(
                        "MDM Agent" to mdmAgent,
                        "App Version Code" to 60219.toString()
                )
        )

        trackWithLocation("Device Rebooted", eventParams)
    }

    /**
     * The check for a required update succeeded.
     *
     * @param updateInfo
     */
    fun trackAppUpdateCheckSuccess(updateInfo: UpdateInfo) {
        // The attribute text comes from UpdateInfo.toString, so its format is whatever that type
        // defines.
        val eventParams = MapEventParams(
                hashMapOf("App Update Info" to updateInfo.toString())
        )

        trackWithLocation("App Update - Check Success", eventParams)
    }

    /**
     * Track when we check if an update is required but it fails.
     *
     * @param failureReason
     */
    fun trackAppUpdateCheckFailed(failureReason: String) {
        // The reason string is sent as given under Error Msg.
        val eventParams = MapEventParams(hashMapOf("Error Msg" to failureReason))
        trackWithLocation("App Update - Check Failed", eventParams)
    }

    fun trackSplashNoInternetDialogShown(error: String) {
        val eventParams = MapEventParams(hashMapOf("Error Msg" to error))
        // Goes through track directly, so this event carries only Error Msg, with no location
        // attributes.
        track("Splash - No Internet Dialog Shown", eventParams)
    }

    /**
     * Error event
     *
     * @param eventOrErrorMessage
     * @param message
     */
    private fun trackErrorEvent(eventOrErrorMessage: String, message: String) {
        // The first argument is used as the event name and the message goes under Error Msg;
        // trackWithLocation adds the location attributes.
        val eventParams = MapEventParams(hashMapOf("Error Msg" to message))
        trackWithLocation(eventOrErrorMessage, eventParams)
    }

    /////
    // Onboarding events
    ////

    fun trackViewedLoginScreen(metaData: OnBoardEvent) {
        // All onboarding events use track, not trackWithLocation, so only the attributes held by
        // the OnBoardEvent are sent.
        track("Viewed Login Screen", metaData)
    }

    fun trackOnBoardErrorPrompted(metaData: OnBoardEvent) {
        track("On Board Error Prompted", metaData)
    }

    fun trackPinSessionCreated(metaData: OnBoardEvent) {
        track("PIN Session Created", metaData)
    }

    fun trackPinSessionFailure(metaData: OnBoardEvent) {
        track("PIN Session Failure", metaData)
    }

    fun trackPinAuthSuccess(metaData: OnBoardEvent) {
        track("PIN Auth Success", metaData)
    }

    fun trackPinAuthError(metaData: OnBoardEvent) {
        track("PIN Auth Error", metaData)
    }

    fun trackPlacePickerViewed(metaData: OnBoardEvent) {
        track("Place Picker Viewed", metaData)
    }

    fun trackConfirmLocationButtonClicked(metaData: OnBoardEvent) {
        track("Confirm Location Button Clicked", metaData)
    }

    fun trackPlaceConfirmViewed(metaData: OnBoardEvent) {
        track("Place Confirm Viewed", metaData)
    }

    fun trackDismissedDistanceWarningPrompt(metaData: OnBoardEvent) {
        track("Dismissed Distance Warning Prompt", metaData)
    }

    fun trackConfirmedLocationOnDistancePrompt(metaData: OnBoardEvent) {
        track("Confirmed Location on Distance Prompt", metaData)
    }

    fun trackDistanceWarningPromptShown(metaData: OnBoardEvent) {
        track("Distance Warning Prompt Shown", metaData)
    }

    fun trackViewedActivationScreen(metaData: OnBoardEvent) {
        track("Viewed Activation Screen", metaData)
    }

    fun trackBecomeAPartnerButtonClicked(metaData: OnBoardEvent) {
        track("Become a Partner Button Clicked", metaData)
    }

    fun trackActivateWithEmailClicked(metaData: OnBoardEvent) {
        track("Activate with Email Clicked", metaData)
    }

    fun trackActivateByPhoneClicked(metaData: OnBoardEvent) {
        track("Activate by Phone Clicked", metaData)
    }

    fun trackViewedActivationSuccessScreen(metaData: OnBoardEvent) {
        track("Viewed Activation Success Screen", metaData)
    }

    fun trackPrivacyPolicyButtonClicked(metaData: OnBoardEvent) {
        track("Privacy Policy Button Clicked", metaData)
    }

    fun trackPrivacyPolicyCardDismissed(metaData: OnBoardEvent) {
        track("Privacy Policy Card Dismissed", metaData)
    }

    fun trackBecomeAPartnerCardDismissed(metaData: OnBoardEvent) {
        track("Become a Partner Card Dismissed", metaData)
    }

    fun trackViewedHelpCard(metaData: OnBoardEvent) {
        track("Viewed Help Card", metaData)
    }

    fun trackDismissedHelpCard(metaData: OnBoardEvent) {
        track("Dismissed Help Card", metaData)
    }

    // Same pattern as the other onboarding methods: the event object goes straight to track.
    fun trackOnBoardingCancelled(metaData: OnBoardEvent) {
        track("On Boarding Cancelled", metaData)
    }

    /**
     * Store UI changed to open.
     */
    fun trackStoreUiChangeOpen() {
        // The open and closed store UI events send only the location attributes.
        trackWithLocation("Store UI Change - Open", null)
    }

    /**
     * Store UI changed to closed.
     */
    fun trackStoreUiChangeClosed() {
        trackWithLocation("Store UI Change - Closed", null)
    }

    fun trackAutoCloseOrdersToggled(isChecked: Boolean) {
        // The event records the change. The putTag below also updates the user attribute under the
        // same key that trackDeviceInfo sets, so the two stay in step.
        val eventParams = MapEventParams(hashMapOf("Auto Close Orders Enabled" to isChecked.toString()))
        trackWithLocation("Auto Close Orders Toggled", eventParams)
        putTag( "Auto Close Orders Enabled", isChecked.toString())
    }

    fun trackKeyStatsTabTapped(tabIndex: Int) {
        // Only tab indexes 0, 1 and 2 have names: for example, index 1 sends the 7 Day event. Any
        // other index returns without tracking.
        val eventName = when (tabIndex) {
            0 -> "Closed View - Yesterday Key Stats Tapped"
            1 -> "Closed View - 7 Day Key Stats Tapped"
            2 -> "Closed View - 28 Day Key Stats Tapped"
            else -> return
        }
        trackWithLocation(eventName, null)
    }

    fun trackClosedViewViewCompletedOrdersTapped() {
        trackWithLocation("Closed View - View Completed Orders Tapped", null)
    }

    fun trackHoursSettingsMenuTapped() {
        trackWithLocation("Hours Settings Menu Tapped", null)
    }

    fun trackAddSpecialHoursTapped() {
        trackWithLocation("Add Special Hours Tapped", null)
    }

    fun trackSpecialHoursSet(metaData: HoursEvent) {
        // The hours events pass the caller's HoursEvent as params, which trackWithLocation extends
        // with the location attributes.
        trackWithLocation("Special Hours Set", metaData)
    }

    fun trackSpecialHoursSetFailed(metaData: HoursEvent) {
        trackWithLocation("Special Hours Set Failed", metaData)
    }

    fun trackSpecialHoursDeleted(metaData: HoursEvent) {
        trackWithLocation("Special Hours Deleted", metaData)
    }

    fun trackSpecialHoursDeleteFailed(metaData: HoursEvent) {
        trackWithLocation("Special Hours Delete Failed", metaData)
    }

    fun trackUpdateOperatingHoursTapped() {
        trackWithLocation("Update Operating Hours Tapped", null)
    }

    fun trackOperatingHoursSet(metaData: HoursEvent) {
        trackWithLocation("Operating Hours Set", metaData)
    }

    fun trackOperatingHoursSetFailed(metaData: HoursEvent) {
        trackWithLocation("Operating Hours Set Failed", metaData)
    }

    fun trackOperatingHoursDeleted(metaData: HoursEvent) {
        trackWithLocation("Operating Hours Deleted", metaData)
    }

    fun trackOperatingHoursDeleteFailed(metaData: HoursEvent) {
        trackWithLocation("Operating Hours Delete Failed", metaData)
    }

    fun trackClosedViewHoursTabTapped(isRegularHoursTab: Boolean) {
        // true selects the regular-hours event and false the special-hours event; neither carries
        // params of its own.
        trackWithLocation(if (isRegularHoursTab) "Closed View - Regular Hours Tab Tapped" else "Closed View - Special Hours Tab Tapped", null)
    }

    fun trackClosedViewPageLoadFailed(message: String) {
        // Goes through trackErrorEvent, so the message is sent under Error Msg.
        trackErrorEvent("Closed View - Page Load Failed", message)
    }

    fun trackClosedViewReloadFeedTapped(origin: String) {
        val eventParams = MapEventParams(hashMapOf("Origin" to origin))
        trackWithLocation("Closed View - Reload Feed Tapped", eventParams)
    }

    fun trackModifierUpdateOrIssue(tabIndex: Int) {
        // Index 0 maps to regular hours and 1 to holiday hours; any other index returns without
        // tracking.
        val eventName = when (tabIndex) {
            0 -> "Closed View - Update Regular Hours Tapped"
            1 -> "Closed View - Update Holiday Hours Tapped"
            else -> return
        }

        trackWithLocation(eventName, null)
    }

    fun trackHolidayCardClosedButtonTapped(metaData: HolidayCardEvent) {
        // The holiday card events pass the caller's HolidayCardEvent through trackWithLocation
        // unchanged, apart from the added location attributes.
        trackWithLocation("Holiday Card - Closed Button Tapped", metaData)
    }

    fun trackHolidayCardUpdateHoursTapped(metaData: HolidayCardEvent) {
        trackWithLocation("Holiday Card - Update Hours Tapped", metaData)
    }

    fun trackHolidayCardRegularHoursButtonTapped(metaData: HolidayCardEvent) {
        trackWithLocation("Holiday Card - Regular Hours Button Tapped", metaData)
    }

    fun trackHolidayCardDifferentHoursButtonTapped(metaData: HolidayCardEvent) {
        trackWithLocation("Holiday Card - Different Hours Button Tapped", metaData)
    }

    fun trackHolidayCardOpenButtonTapped(metaData: HolidayCardEvent) {
        trackWithLocation("Holiday Card - Open Button Tapped", metaData)
    }

    fun trackHolidayCardErrorDialogShown(metaData: HolidayCardEvent) {
        trackWithLocation("Holiday Card - Error Dialog Shown", metaData)
    }

    fun trackInsightCardViewed(data: InsightCard) {
        // Stays empty for card types other than store hours and key stats, which then send only
        // the location attributes.
        val eventParams = HashMap<String, String>()
        // Card types not listed return before trackWithLocation, so they send nothing.
        val eventName = when (data.getCardType()) {
            InsightCard.CardType.STORE_HOURS -> {
                // position is sent as text under default_tab: for example, position 2 gives "2".
                eventParams["default_tab"] = data.position.toString()
                "Closed View - Store Hours Card Viewed"
            }
            InsightCard.CardType.KEY_STATS -> {
                eventParams["default_tab"] = data.position.toString()
                "Closed View - Key Stats Card Viewed"
            }
            InsightCard.CardType.HOLIDAY_CARD -> "Closed View - Holiday Card Viewed"
            InsightCard.CardType.ANNOUNCEMENT -> "Closed View - Announcement Card Viewed"
            InsightCard.CardType.FOOD_FIGHT -> "Closed View - FoodFight! Card Viewed"
            InsightCard.CardType.CLOSING_REPORT -> "Closed View - Closing Report Viewed"
            InsightCard.CardType.SET_PREP_TIME -> "Closed View - Default Prep Time Viewed"
            else -> return
        }

        trackWithLocation(eventName, MapEventParams(eventParams))
    }

    fun trackAnnouncementButtonTapped(data: InsightData?) {

        // Nothing is sent for null data, for data that is not a NewsFeedItem, or for news feed
        // types other than ANNOUNCEMENT. The return inside let leaves the whole method because let
        // is inline.
        data?.let {
            if (it is NewsFeedItem) {
                var buttonName = ""
                when (it.newsFeedType) {
                    NewsFeedType.ANNOUNCEMENT -> buttonName = "Closed View - Announcement Button Tapped"
                    else -> return
                }
                // The log event is built from the news feed item and then used as the params for
                // the tracked event.
                val eventBuilder = NewsFeedLogEvent.Builder()
                eventBuilder.withNewsFeedItem(it)
                val event = eventBuilder.build()
                trackWithLocation(buttonName, event)
            }
        }
    }

    fun trackDefaultPrepTimeSet(metaData: PrepTimeFailureEvent) {
        // The prep time events pass the caller's PrepTimeFailureEvent as params, with location
        // attributes added.
        trackWithLocation("Default Prep Time Set", metaData)
    }

    fun trackPrepTimeLearnMoreTapped(metaData: PrepTimeFailureEvent) {
        trackWithLocation("Closed View - Prep Time Learn More Tapped", metaData)
    }

    fun trackPrepTimeSetButtonTapped(metaData: PrepTimeFailureEvent) {
        trackWithLocation("Closed View - Set Prep Time Button Tapped", metaData)
    }

    fun trackDefaultPrepTimeUpdateFailure(metaData: PrepTimeFailureEvent) {
        trackWithLocation("Default Prep Time Update Failure", metaData)
    }

    fun trackPrepTimeUpdateButtonTapped(metaData: PrepTimeFailureEvent) {
        trackWithLocation("Closed View - Update Prep Time Button Tapped", metaData)
    }

    fun trackPrepTimeCardDismissed(metaData: PrepTimeFailureEvent) {
        trackWithLocation("Closed View - Prep Time Card Dismissed", metaData)
    }

    fun trackDefaultPrepTimeDialogShown(metaData: PrepTimeFailureEvent) {
        trackWithLocation("Default Prep Time Dialog Shown", metaData)
    }

    fun trackDefaultPrepTimeTryAgainTapped(metaData: PrepTimeFailureEvent) {
        trackWithLocation("Default Prep Time - Try Again Button Tapped", metaData)
    }

    /////
    // Throttle Events
    ////

    fun trackThrottlePaneReceiveNewOrdersTapped(metaData: ThrottleAnalyticsEvent) {
        // The throttle pane events send the caller's ThrottleAnalyticsEvent with location
        // attributes.
        trackWithLocation("Throttle Pane - Receive New Orders Tapped", metaData)
    }

    fun trackThrottlePaneRejectNewOrdersTapped(metaData: ThrottleAnalyticsEvent) {
        trackWithLocation("Throttle Pane - Reject New Orders Tapped", metaData)
    }

    /////
    // Training Order Events
    ////

    fun trackTrainingOrderInitiated() {
        // The training order events carry only the location attributes.
        trackWithLocation("Training Order Initiated", null)
    }

    fun trackTrainingOrderDismissed() {
        trackWithLocation("Training Order Dismissed", null)
    }

    /////
    // POS Events
    ////

    fun trackMoreActionsButtonClicked(metaData: JobManifestReport) {
        // Goes through track, so the manifest report is sent without the location attributes that
        // trackWithLocation would add; Receipt Reprint Initiated below does the same.
        track("More Actions Button Clicked", metaData)
    }

    fun trackReceiptPrintSuccess(eventMetaData: PrinterAnalyticsEvent) {
        // The receipt print outcomes go through trackWithLocation, unlike the reprint event
        // further down.
        trackWithLocation("Receipt Print Success", eventMetaData)
    }

    fun trackReceiptPrintError(eventMetaData: PrinterAnalyticsEvent) {
        trackWithLocation("Receipt Print Error", eventMetaData)
    }

    fun trackReceiptReprintInitiated(metaData: JobManifestReport) {
        track("Receipt Reprint Initiated", metaData)
    }

    fun trackPosSyncToggled(isEnabled: Boolean) {
        // The toggle state is sent as text under Enabled.
        val eventMetaData = MapEventParams(hashMapOf("Enabled" to isEnabled.toString()))
        trackWithLocation("POS Sync Toggled", eventMetaData)
    }

    /////
    // Catalog Events
    ////

    fun trackProductCardTapped(eventMetaData: MenuEditEvent) {
        // The catalog events pass MenuEditEvent or IssueManifest objects through
        // trackWithLocation.
        trackWithLocation("Product Card Tapped", eventMetaData);
    }

    fun trackModifierCardTapped(eventMetaData: MenuEditEvent) {
        trackWithLocation("Modifier Card Tapped", eventMetaData);
    }

    fun trackProductIssueSubmit(eventMetaData: IssueManifest) {
        trackWithLocation("Product Issue Submit", eventMetaData);
    }

    fun trackModifierChoiceIssueSubmit(eventMetaData: IssueManifest) {
        trackWithLocation("Modifier Choice Issue Submit", eventMetaData);
    }

    fun trackModifierUpdateSuccess(eventMetaData: MenuEditEvent) {
        trackWithLocation("Modifier Update Success", eventMetaData);
    }

    fun trackCatalogMenuTapped(enterSource: String) {
        // Starts empty and gets Enter Source; trackWithLocation then adds the location attributes
        // to the same object.
        val eventParams = MapEventParams()
        eventParams.putAttribute("Enter Source", enterSource)
        trackWithLocation("Catalog Menu Tapped", eventParams);
    }

    fun trackCatalogLoadFailed(errorMsg: String) {
        // Goes through trackErrorEvent, so the message lands under Error Msg.
        trackErrorEvent("Catalog Load Failed", errorMsg)
    }

    fun trackCatalogLoadRetried() {
        trackWithLocation("Catalog Load Retried", null)
    }

    fun trackModifierUpdateFailure(eventMetaData: MenuEditEvent) {
        trackWithLocation("Modifier Update Failure", eventMetaData);
    }

    fun trackProductUpdateSuccess(eventMetaData: MenuEditEvent) {
        trackWithLocation("Product Update Success", eventMetaData);
    }

    fun trackProductUpdateFailure(eventMetaData: MenuEditEvent) {
        trackWithLocation("Product Update Failure", eventMetaData);
    }

    fun trackSpecialInstructionsIssueSubmit(metaData: IssueManifest) {
        trackWithLocation("Special Instructions Issue Submit", metaData)
    }

    /**
     * Reset printer attributes after a disconnect
     */
    fun trackPrinterDisconnectedDefaults() {
        // Resets the same six keys that trackPrinterConnected sets. Printer Connected becomes
        // false, and the other five get empty strings, which putTag sends because they are not
        // null.
        putTag("Printer Connected", false.toString())
        putTag("Printer Brand", "")
        putTag("Printer Connection Type", "")
        putTag("Printer Paper Size", "")
        putTag("Printer Receipt Copies", "")
        putTag("Printer Show Prices", "")
    }

    /**
     * Track printer configuration
     *
     * @param eventMetaData the printer event
     */
    fun trackPrinterConfigurationUpdated(eventMetaData: PrinterAnalyticsEvent) {
        // The printer flow events below pass PrinterAnalyticsEvent objects through
        // trackWithLocation.
        trackWithLocation("Printer Configuration Updated", eventMetaData)
    }

    fun trackEnablePrintServiceSettingsStarted() {
        trackWithLocation("Enable Print Service Settings Started", null)
    }

    fun trackAddPrinterSearchStarted(eventMetaData: PrinterAnalyticsEvent) {
        trackWithLocation("Add Printer - Search Started", eventMetaData)
    }

    fun trackPrinterSearchComplete(eventMetaData: PrinterAnalyticsEvent) {
        trackWithLocation("Printer Search Complete", eventMetaData)
    }

    fun trackOfficePrinterSetupStarted(eventMetaData: PrinterAnalyticsEvent) {
        trackWithLocation("Office Printer Setup Started", eventMetaData)
    }

    fun trackPrinterConnected(printer: Printer, printerConfig: PrinterConfig) {
        // Counterpart of trackPrinterDisconnectedDefaults. A null brand name or connection type is
        // skipped by putTag, so that key is not updated by this call.
        putTag("Printer Connected", true.toString())
        putTag("Printer Brand", printer.brandName)
        putTag("Printer Connection Type", printer.connectionType?.toString())
        // paperSize.name is the enum constant's name; numCopies and showPrices are sent as text.
        putTag("Printer Paper Size", printerConfig.paperSize.name)
        putTag("Printer Receipt Copies", printerConfig.numCopies.toString())
        putTag("Printer Show Prices", printerConfig.showPrices.toString())
    }

    fun trackPrinterAdded(eventMetaData: PrinterAnalyticsEvent) {
        trackWithLocation("Printer Added", eventMetaData)
    }

    fun trackPrinterDisconnected(eventMetaData: PrinterAnalyticsEvent) {
        trackWithLocation("Printer Disconnected", eventMetaData)
    }

    /////
    // Auto-Confirm Events
    ////

    fun trackAutoConfirmToggleTapped(isEnabled: Boolean) {
        // The toggle state is sent as text under Enabled.
        val eventParams = MapEventParams(hashMapOf("Enabled" to isEnabled.toString()))
        trackWithLocation("Auto-Confirm Toggle Tapped", eventParams)
    }

    fun trackAutoConfirmPrinterErrorConfirmOrdersManuallyTapped() {
        trackWithLocation("Auto-Confirm Printer Error - Confirm Orders Manually Tapped", null)
    }

    fun trackAutoConfirmPrinterErrorRejectNewOrdersTapped() {
        trackWithLocation("Auto-Confirm Printer Error - Reject New Orders Tapped", null)
    }

    fun trackAutoConfirmPrinterErrorRetryFailScreenViewed() {
        trackWithLocation("Auto-Confirm Printer Error Retry Fail Screen Viewed", null)
    }

    fun trackAutoConfirmPrinterErrorRetryAttempt(success: Boolean) {
        // The retry result is sent as text under Success.
        val eventParams = MapEventParams(hashMapOf("Success" to success.toString()))
        trackWithLocation("Auto-Confirm Printer Error Retry Attempt", eventParams)
    }

    fun trackAutoConfirmPrinterErrorRetryScreenViewed(blockerUseCase: BlockerUseCase) {
        // The error type comes from BlockerUseCase.getErrorType for this use case and is sent as
        // text.
        val eventParams = MapEventParams(
                hashMapOf("Error Type" to BlockerUseCase.getErrorType(blockerUseCase).toString())
        )
        trackWithLocation("Auto-Confirm Printer Error Retry Screen Viewed", eventParams)
    }

    /*
     *   Battery info
     */
    fun trackBatteryStatus(battery: BatteryState?) {
        // A null battery state sends nothing, and the three attributes keep their earlier values.
        battery?.let {
            putTag("Battery Percent", it.batteryPercent.toString())
            putTag("Power Connected", it.isPowerConnected.toString())
            // A null connection type is skipped, while the percent and the power flag are still
            // sent.
            putTag("Power Connection Type", it.powerConnectionType)
        }
    }

    // Text To Speech Events

    fun trackTextToSpeechFailed(eventMetaData: TextToSpeechEvent) {
        // The text-to-speech outcomes send the caller's event with location attributes.
        trackWithLocation("Text To Speech Failed", eventMetaData)
    }

    fun trackTextToSpeechSuccess(eventMetaData: TextToSpeechEvent) {
        trackWithLocation("Text To Speech Success", eventMetaData)
    }

    fun trackSubduedNotificationClicked(eventMetaData: JobNotificationEvent) {
        // These three notification clicks use trackWithMerchantInfo, which adds the merchant UUID
        // and the email but no user agent.
        trackWithMerchantInfo("Subdued Notification Clicked", eventMetaData)
    }

    fun trackNotificationBrickClicked(eventMetaData: JobNotificationEvent) {
        trackWithMerchantInfo("Notification Brick Clicked", eventMetaData)
    }

    fun trackIdleNotificationClicked(eventMetaData: JobNotificationEvent) {
        trackWithMerchantInfo("Idle Notification Clicked", eventMetaData)
    }

    /**
     * Failed order pickup
     */
    fun trackOrderPickUpFailed(eventMetaData: JobManifestReport) {
        // The order lifecycle events below send the caller's JobManifestReport with location
        // attributes.
        trackWithLocation("Order Pick Up Failed", eventMetaData)
    }

    /**
     * Order pickup complete
     */
    fun trackOrderPickUpComplete(eventMetaData: JobManifestReport) {
        trackWithLocation("Order Pick Up Complete", eventMetaData)
    }

    /**
     * Ready time adjusted
     */
    fun trackReadyTimeAdjusted(eventMetaData: JobManifestReport) {
        trackWithLocation("Ready Time Adjusted", eventMetaData)
    }

    /**
     * Accept Order
     */
    fun trackAcceptOrder(eventMetaData: JobManifestReport) {
        trackWithLocation("Accept Order", eventMetaData)
    }

    /**
     * Order Mark Ready
     */
    fun trackOrderMarkedReady(eventMetaData: JobManifestReport) {
        trackWithLocation("Order Marked Ready", eventMetaData)
    }

    /**
     * Order Mark Ready failed
     */
    fun trackOrderMarkedReadyFailed(eventMetaData: JobManifestReport) {
        trackWithLocation("Order Marked Ready Failed", eventMetaData)
    }

    /**
     * Accept order failed
     */
    fun trackAcceptOrderFailed(eventMetaData: JobManifestReport) {
        trackWithLocation("Accept Order Failed", eventMetaData)
    }

    /**
     * Blocker screen shown
     *
     * @param blockerUseCase the blocker use case
     */
    fun trackBlockerScreenShown(blockerUseCase: BlockerUseCase) {
        // The event name is chosen by blocker category, tested in order: do-not-disturb, then app
        // update, then the unenroll guide. Any other use case returns before anything is tracked.
        val eventName = when {
            blockerUseCase.isDoNotDisturb() -> "No Volume Screen Shown"
            blockerUseCase.isAppUpdate() -> "App Update Screen Shown"
            blockerUseCase.isKnoxUnenrollGuide() -> "Knox Manage Unenrollment Screen Shown"
            else -> return
        }

        // Groups use cases by strength: for example, DND_ACCESS_AGGRESSIVE gives Aggressive and
        // FORCED_APP_UPDATE gives Forced. A use case that passed the first check but is not listed
        // here still returns without tracking.
        val mode =
                when (blockerUseCase) {
                    BlockerUseCase.REGULAR_APP_UPDATE, BlockerUseCase.DND_ACCESS, BlockerUseCase.KNOX_UNENROLL_GUIDE -> "Regular"
                    BlockerUseCase.REGULAR_APP_UPDATE_AGGRESSIVE, BlockerUseCase.DND_ACCESS_AGGRESSIVE -> "Aggressive"
                    BlockerUseCase.FORCED_APP_UPDATE, BlockerUseCase.DND_ACCESS_FORCED -> "Forced"
                    else -> return
                }

        // Type carries the mode, so one event name covers regular, aggressive and forced screens.
        trackWithLocation(eventName, MapEventParams(hashMapOf("Type" to mode)))
    }

    /**
     * Blocker screen action clicked
     *
     * @param blockerUseCase the blocker use case
     */
    fun trackBlockerScreenActionClicked(blockerUseCase: BlockerUseCase) {
        // The unenroll guide maps to null. Its mode resolves to Regular, but the null name means
        // no event is sent.
        val eventName =
                when {
                    blockerUseCase.isDoNotDisturb() -> "No Volume Screen - View DND Perms Clicked"
                    blockerUseCase.isAppUpdate() -> "App Update Screen - Upgrade Clicked"
                    blockerUseCase.isKnoxUnenrollGuide() -> null
                    else -> return
                }

        // Same mode table as in trackBlockerScreenShown; all four blocker methods repeat it, so a
        // new use case must be added to each one to be tracked.
        val mode =
                when (blockerUseCase) {
                    BlockerUseCase.REGULAR_APP_UPDATE, BlockerUseCase.DND_ACCESS, BlockerUseCase.KNOX_UNENROLL_GUIDE -> "Regular"
                    BlockerUseCase.REGULAR_APP_UPDATE_AGGRESSIVE, BlockerUseCase.DND_ACCESS_AGGRESSIVE -> "Aggressive"
                    BlockerUseCase.FORCED_APP_UPDATE, BlockerUseCase.DND_ACCESS_FORCED -> "Forced"
                    else -> return
                }

        // Only non-null names are tracked, which leaves the unenroll guide out.
        eventName?.let {
            trackWithLocation(it, MapEventParams(hashMapOf("Type" to mode)))
        }
    }

    /**
     * Blocker screen skip clicked
     *
     * @param blockerUseCase the blocker use case
     */
    fun trackBlockerScreenSkipClicked(blockerUseCase: BlockerUseCase) {
        // For do-not-disturb use cases, the access attribute is set to Not Granted inside this
        // when, before the mode check, so it is set even if the mode lookup then returns.
        val eventName: String? = when {
            blockerUseCase.isDoNotDisturb() -> {
                trackDoNotDisturbAccess("Not Granted")
                "No Volume Screen - Skip Clicked"
            }
            blockerUseCase.isAppUpdate() -> "App Update Screen - Skip Clicked"
            blockerUseCase.isKnoxUnenrollGuide() -> null
            else -> return
        }

        // Same mode table again; a use case missing from it returns here without an event.
        val mode =
                when (blockerUseCase) {
                    BlockerUseCase.REGULAR_APP_UPDATE, BlockerUseCase.DND_ACCESS, BlockerUseCase.KNOX_UNENROLL_GUIDE -> "Regular"
                    BlockerUseCase.REGULAR_APP_UPDATE_AGGRESSIVE, BlockerUseCase.DND_ACCESS_AGGRESSIVE -> "Aggressive"
                    BlockerUseCase.FORCED_APP_UPDATE, BlockerUseCase.DND_ACCESS_FORCED -> "Forced"
                    else -> return
                }

        // The unenroll guide's null name ends the method here without an event.
        eventName?.let {
            trackWithLocation(it, MapEventParams(hashMapOf("Type" to mode)))
        }
    }

    /**
     * Blocker screen enable volume clicked (DND permission)
     *
     * @param blockerUseCase the blocker use case
     */
    fun trackNoVolumeScreenEnabledVolume(blockerUseCase: BlockerUseCase) {
        // There is no category check here: any use case in the mode table, including the app
        // update ones, is logged under the No Volume Screen event. Unlisted use cases return.
        val mode =
                when (blockerUseCase) {
                    BlockerUseCase.REGULAR_APP_UPDATE, BlockerUseCase.DND_ACCESS, BlockerUseCase.KNOX_UNENROLL_GUIDE -> "Regular"
                    BlockerUseCase.REGULAR_APP_UPDATE_AGGRESSIVE, BlockerUseCase.DND_ACCESS_AGGRESSIVE -> "Aggressive"
                    BlockerUseCase.FORCED_APP_UPDATE, BlockerUseCase.DND_ACCESS_FORCED -> "Forced"
                    else -> return
                }

        trackWithLocation("No Volume Screen - Enabled Volume", MapEventParams(hashMapOf("Type" to mode)))
    }

    fun trackCreatePromoButtonTapped(promoEvent: PromoLogEvent) {
        // The promo events pass the caller's PromoLogEvent as params, with location attributes
        // added.
        trackWithLocation("Create Promo Button Tapped", promoEvent)
    }


    /////
    // Promo Events
    ////
    fun trackCreatePromoFlowDiscountTypeSelected(promoEvent: PromoLogEvent) {
        // Each step of the promo creation flow logs the same kind of event object under its own
        // event name.
        trackWithLocation("Create Promo Flow - Discount Type Selected", promoEvent)
    }

    fun trackCreatePromoFlowConflictDialogShown(promoEvent: PromoLogEvent) {
        trackWithLocation("Create Promo Flow - Conflict Dialog Shown", promoEvent)
    }

    fun trackCreatePromoFlowConflictDialogLaunchClicked(promoEvent: PromoLogEvent) {
        trackWithLocation("Create Promo Flow - Conflict Dialog Launch Clicked", promoEvent)
    }

    fun trackCreatePromoFlowConflictDialogDismissed(promoEvent: PromoLogEvent) {
        trackWithLocation("Create Promo Flow - Conflict Dialog Dismissed", promoEvent)
    }

    fun trackCreatePromoFlowDiscountTypeCancelled(promoEvent: PromoLogEvent) {
        trackWithLocation("Create Promo Flow - Discount Type Cancelled", promoEvent)
    }

    fun trackCreatePromoFlowDiscountTypeComplete(promoEvent: PromoLogEvent) {
        trackWithLocation("Create Promo Flow - Discount Type Complete", promoEvent)
    }

    fun trackCreatePromoFlowItemSelectionComplete(promoEvent: PromoLogEvent) {
        trackWithLocation("Create Promo Flow - Item Selection Complete", promoEvent)
    }

    fun trackCreatePromoFlowItemSelectionCancelled(promoEvent: PromoLogEvent) {
        trackWithLocation("Create Promo Flow - Item Selection Cancelled", promoEvent)
    }

    fun trackCreatePromoFlowDetailsComplete(promoEvent: PromoLogEvent) {
        trackWithLocation("Create Promo Flow - Details Complete", promoEvent)
    }

    fun trackCreatePromoFlowDetailsCancelled(promoEvent: PromoLogEvent) {
        trackWithLocation("Create Promo Flow - Details Cancelled", promoEvent)
    }

    fun trackCreatePromoFlowPreviewBackClicked(promoEvent: PromoLogEvent) {
        trackWithLocation("Create Promo Flow - Preview - Back Clicked", promoEvent)
    }

    fun trackCreatePromoFlowPreviewDeleteClicked(promoEvent: PromoLogEvent) {
        trackWithLocation("Create Promo Flow - Preview - Delete Clicked", promoEvent)
    }

    fun trackCreatePromoFlowPreviewLaunchClicked(promoEvent: PromoLogEvent) {
        trackWithLocation("Create Promo Flow - Preview - Launch Clicked", promoEvent)
    }

    fun trackDeletePromoDialogShown(promoEvent: PromoLogEvent) {
        trackWithLocation("Delete Promo Dialog Shown", promoEvent)
    }

    fun trackDeletePromoDialogDismissed(promoEvent: PromoLogEvent) {
        trackWithLocation("Delete Promo Dialog Dismissed", promoEvent)
    }

    fun trackDeletePromotionInitiated(promoEvent: PromoLogEvent) {
        trackWithLocation("Delete Promotion Initiated", promoEvent)
    }

    fun trackLtoPromotionCreateSuccess(promoEvent: PromoLogEvent) {
        // A successful promotion creation is logged with the caller's PromoLogEvent, like the
        // other promo steps.
        trackWithLocation("LTO Promotion Create Success", promoEvent)

    }

    fun trackLtoPromotionCreateErrorDialogShown(promoEvent: PromoLogEvent) {
        trackWithLocation("LTO Promotion Create Error Dialog Shown", promoEvent)
    }

    fun trackLtoPromotionCreateErrorShown(promoEvent: PromoLogEvent) {
        trackWithLocation("LTO Promotion Create Error Dialog Shown", promoEvent)
    }

    fun trackPromoDetailsDialogShown(promoEvent: PromoLogEvent) {
        trackWithLocation("Promo Details Dialog Shown", promoEvent)
    }

    fun trackPromoDetailsDialogDismissed(promoEvent: PromoLogEvent) {
        trackWithLocation("Promo Details Dialog Dismissed", promoEvent)
    }

    fun trackStopPromoDialogShown(promoEvent: PromoLogEvent) {
        trackWithLocation("Stop Promo Dialog Shown", promoEvent)
    }

    fun trackStopPromoDialogDismissed(promoEvent: PromoLogEvent) {
        trackWithLocation("Stop Promo Dialog Dismissed", promoEvent)
    }

    fun trackStopPromotionInitiated(promoEvent: PromoLogEvent) {
        trackWithLocation("Stop Promotion Initiated", promoEvent)
    }

    fun trackPromoDashboardListViewed(promoEvent: PromoLogEvent) {
        trackWithLocation("Promo Dashboard List Viewed", promoEvent)
    }

    fun trackPromoDashboardLoadError(promoEvent: PromoLogEvent) {
        trackWithLocation("Promo Dashboard Load Error", promoEvent)
    }

    /////
    // Uber Migration Events
    ////

    fun trackViewedUberMigrationCarouselPage(uberMigrationEventsMetaData: UberMigrationAnalyticsEvent) {
        // The migration events pass their metadata through trackWithLocation, which adds only the
        // location attributes.
        trackWithLocation("Viewed Uber Migration Carousel Page", uberMigrationEventsMetaData)
    }

    fun trackViewedUberMigrationCarouselScreen(uberMigrationEventsMetaData: UberMigrationAnalyticsEvent) {
        trackWithLocation("Viewed Uber Migration Carousel Screen", uberMigrationEventsMetaData)
    }

    fun trackUberMigrationCarouselPageContinueClicked(uberMigrationEventsMetaData: UberMigrationAnalyticsEvent) {
        trackWithLocation("Uber Migration Carousel Page Continue Clicked", uberMigrationEventsMetaData)
    }

    fun trackUberMigrationCarouselBackClicked(uberMigrationEventsMetaData: UberMigrationAnalyticsEvent) {
        trackWithLocation("Uber Migration Carousel Back Clicked", uberMigrationEventsMetaData)
    }

    fun trackUberMigrationCarouselFaqItemOpened(uberMigrationEventsMetaData: UberMigrationAnalyticsEvent) {
        trackWithLocation("Uber Migration Carousel FAQ Item Opened", uberMigrationEventsMetaData)
    }

    fun trackViewedUberMigrationIntroScreen(uberMigrationEventsMetaData: UberMigrationAnalyticsEvent) {
        trackWithLocation("Viewed Uber Migration Intro Screen", uberMigrationEventsMetaData)
    }

    fun trackUberMigrationIntroCtaClicked(uberMigrationEventsMetaData: UberMigrationAnalyticsEvent) {
        trackWithLocation("Uber Migration Intro CTA Clicked", uberMigrationEventsMetaData)
    }

    fun trackUberMigrationIntroSkipClicked(uberMigrationEventsMetaData: UberMigrationAnalyticsEvent) {
        trackWithLocation("Uber Migration Intro Skip Clicked", uberMigrationEventsMetaData)
    }

    fun trackViewedUberMigrationTabletReceivedDialog() {
        trackWithLocation("Viewed Uber Migration Tablet Received Dialog", null)
    }

    fun trackUberMigrationTabletReceivedDialogClick(uberMigrationEventsMetaData: UberMigrationAnalyticsEvent) {
        trackWithLocation("Uber Migration Tablet Received Dialog Click", uberMigrationEventsMetaData)
        // The type also becomes a user attribute, but only when getType returns a value; a null
        // type means only the event is sent.
        uberMigrationEventsMetaData.getType()?.let {
            putTag("Uber Migration Tablet Received", it)
        }
    }

    fun trackUberMigrationTabletReceivedDialogDismissed() {
        trackWithLocation("Uber Migration Tablet Received Dialog Dismissed", null)
    }

    fun trackUberMigrationForceShowNotification(eventMetaData: UberMigrationAnalyticsEvent) {
        trackWithLocation("Uber Migration Force Show Notification", eventMetaData)
    }

    fun trackUberMigrationMenuItemTapped(enterSource: String) {
        // Starts empty and gets Enter Source before the location attributes are added.
        val eventParams = MapEventParams()
        eventParams.putAttribute("Enter Source", enterSource)
        trackWithLocation("Uber Migration Menu Item Tapped", eventParams)
    }

    fun trackUberMigrationScheduleCallClicked() {
        trackWithLocation("Uber Migration Schedule Call Clicked", null)
    }

    fun trackUberMigrationScheduleCallViewed() {
        trackWithLocation("Uber Migration Schedule Call Viewed", null)
    }

    fun trackUberMigrationScheduleCallDismissed() {
        trackWithLocation("Uber Migration Schedule Call Dismissed", null)
    }

    fun trackUberMigrationHelpDialogOpened(eventMetaData: UberMigrationAnalyticsEvent) {
        trackWithLocation("Uber Migration Help Dialog Opened", eventMetaData)
    }

    fun trackUberMigrationHelpDialogDismissed(eventMetaData: UberMigrationAnalyticsEvent) {
        trackWithLocation("Uber Migration Help Dialog Dismissed", eventMetaData)
    }

    /////
    // Menu events
    ////

    fun trackOrdersMenuTapped() {
        // The menu events carry no params of their own.
        trackWithLocation("Order & Printer Settings Menu Tapped", null)
    }

    fun trackClosedViewPromotionsMenuItemTapped() {
        trackWithLocation("Promotions Menu Item Tapped", null)
    }

    fun trackClosedViewFoodFightMenuItemTapped() {
        trackWithLocation("Food Fight Menu Item Tapped", null)
    }

    /////
    // Rover arrival events
    ////

    fun trackRoverArrivalFirstShown() {
        // Each escalation stage has its own event name and sends only the location attributes.
        trackWithLocation("Rover Arrival Escalated Notification - First Shown", null)
    }

    fun trackRoverArrivalSecondShown() {
        trackWithLocation("Rover Arrival Escalated Notification - Second Shown", null)
    }

    fun trackRoverArrivalThirdShown() {
        trackWithLocation("Rover Arrival Escalated Notification - Third Shown", null)
    }

    fun trackRoverAssignedToOrder(eventMetaData: JobManifestReport) {
        trackWithLocation("Rover Assigned to Order", eventMetaData)
    }

    /////
    // Curbside Handoff Events
    ////

    fun trackCurbsideHandoffFirstShown(jobsSize: Int) {
        // The job count is sent as text: for example, 4 jobs give "4".
        val eventParams = MapEventParams(hashMapOf("Curbside Handoff Job Count" to jobsSize.toString()))
        trackWithLocation("Curbside Handoff Escalated Notification - First Shown", eventParams)
    }

    fun trackCurbsideHandoffSecondShown(jobsSize: Int) {
        val eventParams = MapEventParams(hashMapOf("Curbside Handoff Job Count" to jobsSize.toString()))
        trackWithLocation("Curbside Handoff Escalated Notification - Second Shown", eventParams)
    }

    fun trackCurbsideHandoffThirdShown(jobsSize: Int) {
        val eventParams = MapEventParams(hashMapOf("Curbside Handoff Job Count" to jobsSize.toString()))
        trackWithLocation("Curbside Handoff Escalated Notification - Third Shown", eventParams)
    }

    // The curbside settings events pass the caller's CurbsideHandoffEvent with location
    // attributes.
    fun trackCurbsideHandoffUpdatePickupInstructions(curbsideEventMetaData: CurbsideHandoffEvent) {
        trackWithLocation("Curbside Handoff Update Pickup Instructions", curbsideEventMetaData)
    }

    fun trackCurbsideHandoffSettingsToggled(curbsideEventMetaData: CurbsideHandoffEvent) {
        trackWithLocation("Curbside Handoff Settings Toggled", curbsideEventMetaData)
    }

    /////
    // Escalated Notification Events
    ////

    fun trackEscalatedNotificationPositiveCtaClicked(notificationEventMetaData: NotificationEvent) {
        // NotificationEvent is the same class that is imported as JobNotificationEvent, but
        // escalated notification events go through trackWithLocation, not trackWithMerchantInfo.
        trackWithLocation("Escalated Notification Positive CTA Clicked", notificationEventMetaData)
    }

    fun trackEscalatedNotificationNegativeCtaClicked(notificationEventMetaData: NotificationEvent) {
        trackWithLocation("Escalated Notification Negative CTA Clicked", notificationEventMetaData)
    }

    fun trackEscalatedNotificationViewed(notificationEventMetaData: NotificationEvent) {
        trackWithLocation("Escalated Notification Viewed", notificationEventMetaData)
    }

    /////
    // Help & Support Events
    ////

    fun trackHelpToolbarButtonClicked(metaData: FeedbackEvent) {
        // FeedbackEvent and HelpCenterDetails serve directly as params for these events.
        trackWithLocation("Help Toolbar Button Clicked", metaData)
    }

    fun trackHelpSupportPageViewed(metaData: HelpCenterDetails) {
        trackWithLocation("Help & Support Page Viewed", metaData)
    }

    fun trackHelpLinkTapped(metaData: HelpCenterDetails) {
        trackWithLocation("Help Link Tapped", metaData)
    }

    /////
    // Feedback Events
    ////

    fun trackFeedbackSubmitted(metaData: FeedbackEvent) {
        // The submitted feedback event is sent with location attributes.
        trackWithLocation("Feedback Submitted", metaData)
    }

    /////
    // Issue Mode Events
    ////

    fun trackIssueModeEntered(eventMetaData: IssueManifest) {
        // The issue mode and customer call events pass the caller's IssueManifest through
        // trackWithLocation.
        trackWithLocation("Issue Mode - Entered", eventMetaData);
    }

    fun trackIssueModeExited(eventMetaData: IssueManifest) {
        trackWithLocation("Issue Mode - Exited", eventMetaData);
    }

    fun trackIssueModePopupViewed(eventMetaData: IssueManifest) {
        trackWithLocation("Issue Mode - Popup Viewed", eventMetaData);
    }

    fun trackIssueModeAddChargeInputViewed(eventMetaData: IssueManifest) {
        trackWithLocation("Issue Mode - Add Charge Input Viewed", eventMetaData);
    }

    fun trackCustomerCallUpdateOrderFailure(eventMetaData: IssueManifest) {
        trackWithLocation("Customer Call Flow - Update Order Failure", eventMetaData);
    }

    fun trackCustomerCallUpdateOrderSuccess(eventMetaData: IssueManifest) {
        trackWithLocation("Customer Call Flow - Update Order Success", eventMetaData);
    }

    fun trackCustomerCallFetchDidMerchantCallBuyerSuccess(eventMetaData: IssueManifest) {
        trackWithLocation("Customer Call Flow - Fetch Did Merchant Call Buyer Success", eventMetaData);
    }

    fun trackCustomerCallFetchDidMerchantCallBuyerFailure(eventMetaData: IssueManifest) {
        trackWithLocation("Customer Call Flow - Fetch Did Merchant Call Buyer Failure", eventMetaData);
    }

    fun trackIssueModeReportIssueSubmitSuccess(eventMetaData: IssueManifest) {
        trackWithLocation("Issue Mode - Report Issue Submit Success", eventMetaData);
    }

    fun trackIssueModeReportIssueSubmitFailure(eventMetaData: IssueManifest) {
        trackWithLocation("Issue Mode - Report Issue Submit Failure", eventMetaData);
    }

    fun trackIssueModeIssueTypeSelected(eventMetaData: IssueManifest) {
        trackWithLocation("Issue Mode - Issue Type Selected", eventMetaData);
    }

    fun trackIssueModeIssueTypeRemoved(eventMetaData: IssueManifest) {
        trackWithLocation("Issue Mode - Issue Type Removed (Undo)", eventMetaData);
    }

    /////
    // Customer Call Events
    ////

    fun trackCustomerCallEntered(eventMetaData: IssueManifest) {
        // Customer call flow steps each log the IssueManifest under their own event name.
        trackWithLocation("Customer Call Flow - Entered", eventMetaData);
    }

    fun trackCustomerCallStartDialogViewed(eventMetaData: IssueManifest) {
        trackWithLocation("Customer Call Flow - Start Dialog Viewed", eventMetaData);
    }

    fun trackCustomerCallStartDialogDismissed(eventMetaData: IssueManifest) {
        trackWithLocation("Customer Call Flow - Start Dialog Dismissed", eventMetaData);
    }

    fun trackCustomerCallChoicesPopupViewed(eventMetaData: IssueManifest) {
        trackWithLocation("Customer Call Flow - Choices Popup Viewed", eventMetaData);
    }

    fun trackCustomerCallUpdateItemAvailabilityDialogViewed(eventMetaData: IssueManifest) {
        trackWithLocation("Customer Call Flow - Update Item Availability Dialog Viewed", eventMetaData);
    }

    fun trackCustomerCallUpdateItemAvailabilityDialogDismissed(eventMetaData: IssueManifest) {
        trackWithLocation("Customer Call Flow - Update Item Availability Dialog Dismissed", eventMetaData);
    }

    fun trackCustomerCallCancelOrderConfirmDialogViewed(eventMetaData: IssueManifest) {
        trackWithLocation("Customer Call Flow - Cancel Order Confirm Dialog Viewed", eventMetaData);
    }

    fun trackCustomerCallConfirmCancelOrderDialogViewed(eventMetaData: IssueManifest) {
        trackWithLocation("Customer Call Flow - Confirm Cancel Order Dialog Viewed", eventMetaData);
    }

    fun trackCustomerCallAddChargeInputViewed(eventMetaData: IssueManifest) {
        trackWithLocation("Customer Call Flow - Add Charge Input Viewed", eventMetaData);
    }

    fun trackCustomerCallModifierRequiredDialogViewed(eventMetaData: IssueManifest) {
        trackWithLocation("Customer Call Flow - Modifier Required Dialog Viewed", eventMetaData);
    }

    fun trackCustomerCallOrderChangeOptionDialogViewed(eventMetaData: IssueManifest) {
        trackWithLocation("Customer Call Flow - Order Change Option Dialog Viewed", eventMetaData);
    }

    fun trackCustomerCallOrderChangeOptionDialogDismissed(eventMetaData: IssueManifest) {
        trackWithLocation("Customer Call Flow - Order Change Option Dialog Dismissed", eventMetaData);
    }

    fun trackCustomerCallFetchPhoneMaskSuccess(eventMetaData: IssueManifest) {
        trackWithLocation("Customer Call Flow - Fetch Phone Mask Success", eventMetaData);
    }

    fun trackCustomerCallFetchPhoneMaskFailure(eventMetaData: IssueManifest) {
        trackWithLocation("Customer Call Flow - Fetch Phone Mask Failure", eventMetaData);
    }

    fun trackCustomerCallOrderUpdateTypeSelected(eventMetaData: IssueManifest) {
        trackWithLocation("Customer Call Flow - Order Update Type Selected", eventMetaData);
    }

    fun trackCustomerCallOrderUpdateTypeRemoved(eventMetaData: IssueManifest) {
        trackWithLocation("Customer Call Flow - Order Update Type Removed (Undo)", eventMetaData);
    }


    fun trackCustomerCallExited(eventMetaData: IssueManifest) {
        trackWithLocation("Customer Call Flow - Exited", eventMetaData);
    }

    fun trackCustomerCallModifierRequiredDialogViewedAlt(eventMetaData: IssueManifest) {
        trackWithLocation("Customer Call Flow - Modifier Required Dialog Viewed", eventMetaData);
    }

    ////
    // Rover issue events
    ////
    fun trackRoverIssueDialogShown() {
        // The rover issue dialog events carry only the location attributes.
        trackWithLocation("Rover Issue Dialog Shown", null)
    }

    fun trackRoverIssueDialogDismissed() {
        trackWithLocation("Rover Issue Dialog Dismissed", null)
    }

    fun trackRoverIssueOrderTooLargeClicked(roverCanReject: Boolean) {
        // The reject flag is sent as text under Rover Can Reject.
        val eventParams = MapEventParams(hashMapOf("Rover Can Reject" to roverCanReject.toString()))
        trackWithLocation("Rover Issue - Order Too Large Clicked", eventParams)
    }

    fun trackRoverIssueTooBusyClicked(roverCanReject: Boolean) {
        val eventParams = MapEventParams(hashMapOf("Rover Can Reject" to roverCanReject.toString()))
        trackWithLocation("Rover Issue - Too Busy Clicked", eventParams)
    }

    fun trackRoverIssueTalkToSupportAgentClicked() {
        trackWithLocation("Rover Issue - Talk to Support Agent Clicked", null)
    }

    fun trackRoverIssueSubmitSuccess(issueType: String, eventMetaData: JobManifestReport) {
        // The issue type is put on the caller's manifest report itself, which trackWithLocation
        // then extends with the location attributes.
        eventMetaData.putAttribute("Rover Issue Type", issueType)
        trackWithLocation("Rover Issue Submit Success", eventMetaData)
    }

    fun trackRoverRejectSuccess(roverIssueType: String, eventMetaData: JobManifestReport) {
        // Same approach as the submit success event: the type is added to the given report before
        // it is tracked.
        eventMetaData.putAttribute("Rover Issue Type", roverIssueType)
        trackWithLocation("Rover Reject Success", eventMetaData)
    }

    //Food Fight
    fun trackFoodFightLearnMoreTapped(eventMetaData: FoodFightAnalyticsEvent) {
        // These card events pass the caller's FoodFightAnalyticsEvent through trackWithLocation,
        // like the other feature groups.
        trackWithLocation("Food Fight - Learn More Tapped", eventMetaData)
    }

    fun trackFoodFightRequestPickupTapped(eventMetaData: FoodFightAnalyticsEvent) {
        trackWithLocation("Food Fight - Request Pickup Tapped", eventMetaData)
    }

    fun trackFoodFightRequestPickupError(eventMetaData: FoodFightAnalyticsEvent) {
        trackWithLocation("Food Fight - Request Pickup Error", eventMetaData)
    }

    fun trackFoodFightConfirmDialogShown(eventMetaData: FoodFightAnalyticsEvent) {
        trackWithLocation("Food Fight - Confirm Dialog Shown", eventMetaData)
    }

    fun trackFoodFightConfirmDialogDismissed(eventMetaData: FoodFightAnalyticsEvent) {
        // The last event in the group sends the same event object, with location attributes added.
        trackWithLocation("Food Fight - Confirm Dialog Dismissed", eventMetaData)
    }
}
