/*
 * Runs the shared order-screen shell for the merchant app. It ties injected stores, view models,
 * the toolbar, the navigation drawer and the full-screen orders notification overlay to a
 * repeating alert sound. onCreate binds the views and subscribes to the navigation view model's
 * LiveData streams (blockers, auto-confirm and auto-print tasks, arrivals, open prompts) and to
 * the throttle and store-hours models. JobStore callbacks, which arrive only between onResume and
 * onPause, decide which overlay to show. Each overlay ends through finishOrders, declineOrders or
 * confirmClosedHours, which hide it and recompute the sound. Drawer choices only store an Intent,
 * which is started once the drawer has closed. Blocker screens are started for result with one
 * request code per family, and onActivityResult routes their answers.
 */
package com.jalnolin.android.merchant.base

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.res.Configuration
import android.media.AudioManager
import android.os.Bundle
import android.os.Handler
import android.provider.Settings
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.widget.Toast

import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.tasks.OnSuccessListener
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.iid.InstanceIdResult
import com.jalnolin.android.merchant.MerchantApplication
import com.jalnolin.android.merchant.R
import com.jalnolin.android.merchant.analytics.AnalyticsTracker
import com.jalnolin.android.merchant.autoconfirm.AutoConfirmState
import com.jalnolin.android.merchant.base.models.hours.SpecialHoursWrapper
import com.jalnolin.android.merchant.blocker.BlockerActivity
import com.jalnolin.android.merchant.blocker.BlockerUseCase
import com.jalnolin.android.merchant.blocker.VolumeChangeObserver
import com.jalnolin.android.merchant.completed.CompletedJobsActivity
import com.jalnolin.android.merchant.curbside.util.DateUtils2
import com.jalnolin.android.merchant.dialog.AlertDialogFragment
import com.jalnolin.android.merchant.dialog.NoOpEventListener
import com.jalnolin.android.merchant.util.extensions.isNetworkConnected
import com.jalnolin.android.merchant.util.extensions.setViewOnClickListener
import com.jalnolin.android.merchant.foodfight.FoodFightActivity
import com.jalnolin.android.merchant.helpsupport.HelpCenterSource
import com.jalnolin.android.merchant.helpsupport.HelpSupportActivity
import com.jalnolin.android.merchant.jobs.ArrivalType
import com.jalnolin.android.merchant.jobs.ArrivalTypeWrapper
import com.jalnolin.android.merchant.jobs.JobEvent
import com.jalnolin.android.merchant.jobs.JobListActivity
import com.jalnolin.android.merchant.jobs.JobStore
import com.jalnolin.android.merchant.jobs.SortOrder
import com.jalnolin.android.merchant.jobs.JobTaskManager.JobTask
import com.jalnolin.android.merchant.jobs.throttle.ThrottleConfig
import com.jalnolin.android.merchant.jobs.throttle.ThrottleViewModel
import com.jalnolin.android.merchant.navmenu.NavMenuFragment
import com.jalnolin.android.merchant.navmenu.NavMenuViewModel
import com.jalnolin.android.merchant.network.NetworkMetaData
import com.jalnolin.android.merchant.notification.AlertSoundPlayer
import com.jalnolin.android.merchant.jobs.analytics.NotificationEvent
import com.jalnolin.android.merchant.notification.OrdersNotificationScreen
import com.jalnolin.android.merchant.partnerstore.PartnerStoreActivity
import com.jalnolin.android.merchant.printers.PrintResult
import com.jalnolin.android.merchant.promos.PromotionsActivity
import com.jalnolin.android.merchant.service.model.Job
import com.jalnolin.android.merchant.service.util.Result
import com.jalnolin.android.merchant.storehours.StoreHoursActivity
import com.jalnolin.android.merchant.storehours.StoreHoursViewModel
import com.jalnolin.android.merchant.storemenu.StoreMenuActivity
import com.jalnolin.android.merchant.storesettings.StoreSettingsActivity
import com.jalnolin.android.merchant.storesettings.injection.PrepTimeViewModel
import com.jalnolin.android.merchant.sync.JobSyncManager
import com.jalnolin.android.merchant.sync.DeviceInfoReporter
import com.jalnolin.android.merchant.sync.PlaceRepository
import com.jalnolin.android.merchant.firebase.TokenRegistrar
import com.jalnolin.android.merchant.toolbar.MerchantToolbar
import com.jalnolin.android.merchant.toolbar.NotificationCounts
import com.jalnolin.android.merchant.toolbar.ToolbarListener
import com.jalnolin.android.merchant.toolbar.ToolbarViewModel
import com.jalnolin.android.merchant.util.AppPreferences
import com.jalnolin.android.merchant.util.ErrorType
import com.jalnolin.android.merchant.util.Event
import com.jalnolin.android.merchant.util.EventObserver
import com.jalnolin.android.merchant.util.TimeConstants
import com.jalnolin.android.merchant.variant.VariantStore

import java.util.ArrayList
import java.util.Date
import java.util.LinkedHashSet

/**
 * Subclasses supply getAnalyticsScreenName and injectDependencies. injectDependencies runs in
 * onCreate right after the application component's inject, so every injected field is set before
 * any view binding or observer registration.
 */
abstract class OrdersBaseActivity :
        BaseActivity(), JobStore.JobListener, ToolbarListener, NavMenuFragment.NavMenuEventsListener,
        NavigationProvider {

    /**
     * Each view model is fetched lazily from ViewModelProviders scoped to this activity. The first
     * access creates it, and later accesses, including those from the nested observer classes
     * below, get the same instance.
     */
    private val toolbarViewModel by lazy { ViewModelProviders.of(this).get(ToolbarViewModel::class.java) }
    val throttleViewModel by lazy { ViewModelProviders.of(this).get(ThrottleViewModel::class.java) }
    val storeSettingsViewModel by lazy { ViewModelProviders.of(this).get(PrepTimeViewModel::class.java)}
    /**
     * Holds a NavMenuViewModel. This class only feeds it the network state and the drawer's job
     * count.
     */
    private val autoConfirmViewModel by lazy { ViewModelProviders.of(this).get(NavMenuViewModel::class.java) }
    val storeHoursViewModel by lazy { ViewModelProviders.of(this).get(StoreHoursViewModel::class.java) }

    /**
     * drawerLayout, toolbar and ordersScreen are bound by findViewById in onCreate. The other
     * lateinit fields are never assigned in this class, so the inject steps at the start of
     * onCreate must fill them. Reading one before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var syncManager: JobSyncManager
    lateinit var placeManager: PlaceRepository
    lateinit var sharedPrefs: AppPreferences
    lateinit var telemetryManager: DeviceInfoReporter
    lateinit var tokenRegistrationManager: TokenRegistrar
    lateinit var drawerLayout: DrawerLayout
    lateinit var toolbar: MerchantToolbar
    lateinit var ordersScreen: OrdersNotificationScreen

    private lateinit var actionBarContainer: View
    private lateinit var drawerToggle: ActionBarDrawerToggle
    /**
     * Starts as DISABLED and is overwritten by AutoConfirmStateObserver with the result's data,
     * which may be null. ENABLED suppresses escalated overlays and the repeating new-order sound,
     * and makes onNewJobs auto-confirm instead of ringing.
     */
    var autoConfirmState: AutoConfirmState? = AutoConfirmState.DISABLED
    /**
     * Non-null exactly while registered with the content resolver. registerVolumeObserver sets it
     * in onResume and unregisterVolumeObserver clears it in onPause.
     */
    private var volumeObserver: VolumeChangeObserver? = null
    /**
     * Set by the drawer menu handlers, then consumed and cleared in onDrawerClosed. A later menu
     * choice before the drawer closes overwrites it. It stays unchanged when the chosen screen is
     * the current activity type.
     */
    private var pendingNavIntent: Intent? = null

    lateinit var analyticsLogWrapper: AnalyticsTracker
    lateinit var audioManager: AudioManager
    lateinit var audioNotification: AlertSoundPlayer
    lateinit var jobStateController: JobStore


    abstract fun getAnalyticsScreenName(): String

    abstract fun injectDependencies()

    /**
     * When true, showEscalatedNotification returns before showing any overlay.
     */
    open fun isBlockingEscalation(): Boolean = false

    /**
     * Kept as a single field, so the repeated observeViewModels calls pass the same observer
     * instance. LiveData ignores a second observe of one observer with the same owner, so counts
     * are not delivered twice.
     */
    private val notificationCountObserver = object: Observer<NotificationCounts> {
        override fun onChanged(notificationCounts: NotificationCounts) {
            onNotificationCountsChanged(notificationCounts)
        }
    }

    /**
     * Also pushed to autoConfirmViewModel each time the drawer opens.
     */
    override fun getJobCountText() = jobStateController.countActiveJobs().toString()

    /**
     * updateAutoConfirmState relies on this. A printer error blocks it from clearing the toolbar's
     * printer status.
     */
    override fun hasPrinterError(): Boolean {
        return getNavigation().notifyPrinterOffline()
    }

    /**
     * The printer blocker's code (REQUEST_CODE_DRIVERLESS_PRINTER) goes to handlePrinterResult
     * along with its resultCode. Every other code goes to handleBlockerResult, which ignores
     * resultCode. That includes PLAY_SERVICES_RESOLUTION_REQUEST, which only gets the throttle
     * refresh and a log line.
     */
    override fun onActivityResult(
            requestCode: Int,
            resultCode: Int,
            data: Intent?
    ) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            REQUEST_CODE_DRIVERLESS_PRINTER -> handlePrinterResult(resultCode)
            else -> handleBlockerResult(requestCode)
        }
    }

    private fun handlePrinterResult(
            resultCode: Int
    ) {
        // The printer blocker has been answered; it leaves the blocker queue.
        getNavigation().dismissBlocker(BlockerUseCase.PRINTER_OFFLINE)
        // RESULT_CODE_UNPRINTED auto-confirms the waiting new jobs and leaves the toolbar
        // untouched. Any other code updates the toolbar with the current printer status and the
        // code. For example, resultCode 4 (RESULT_CODE_PRINT_FAILED) updates the toolbar and
        // refreshes the throttle, while RESULT_OK only updates the toolbar.
        if (resultCode == RESULT_CODE_UNPRINTED) {
            autoConfirmNewJobs()
        } else {
            toolbarViewModel.onPrinterStatusChanged(
                    getNavigation().getPrinterStatus(), resultCode)

            // printing failed: refresh the throttle
            if (resultCode == RESULT_CODE_PRINT_FAILED) {
                throttleViewModel.refreshThrottle()
            }
        }
    }

    private fun handleBlockerResult(
            requestCode: Int
    ) {
        // any other request: refresh the throttle first
        throttleViewModel.refreshThrottle()

        // The throttle refresh above has already run for every code, including unknown ones.
        when (requestCode) {
            REQUEST_CODE_BLOCKER_DND_ACCESS_REQ ->
                getNavigation().dismissBlocker(BlockerUseCase.DND_ACCESS)
            REQUEST_CODE_BLOCKER_APP_UPDATE_REQ ->
                getNavigation().showBlocker(BlockerUseCase.REGULAR_APP_UPDATE)
            REQUEST_CODE_BLOCKER_KNOX_UNENROLL_REQUEST ->
                getNavigation().dismissBlocker(BlockerUseCase.KNOX_UNENROLL_GUIDE)
            // The closed migration guide leaves the blocker queue (shown again, the queue's head
            // would open it anew) before the first-run prompt.
            REQUEST_CODE_BLOCKER_FIRST_RUN -> {
                getNavigation().dismissBlocker(BlockerUseCase.UBER_MIGRATION_GUIDE_INTRO)
                getNavigation().showFirstRunPrompt()
            }
            else -> {
                // PLAY_SERVICES_RESOLUTION_REQUEST also lands here after the error dialog from
                // checkPlayServices closes.
                Log.i(TAG, "unhandled request code: $requestCode")
            }
        }
    }

    /**
     * Order matters here. Both inject steps come before anything else, because the bindings and
     * observers below read injected fields. bindOrdersActionButtons, setupOrdersScreen and
     * observeLiveData need ordersScreen, toolbar and actionBarContainer already bound. The layout
     * must contain these ids by now, or the casts to DrawerLayout and MerchantToolbar throw.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        (application as MerchantApplication)
                .appComponent
                .inject(this)

        injectDependencies()

        drawerLayout = findViewById<View>(R.id.drawer_layout) as DrawerLayout
        toolbar = findViewById<View>(R.id.toolbar) as MerchantToolbar
        ordersScreen = findViewById(R.id.order_notification_screen)
        actionBarContainer = findViewById(R.id.custom_action_bar_container)
        bindOrdersActionButtons()
        // syncPlace runs here and again in every onResume.
        getNavigation().syncPlace()
        observeLiveData()
        setupOrdersScreen()

        syncTelemetryIfNeeded()

        // Runs last, after setup, and passes the launching intent so a notification tap that
        // opened this screen is attributed to getAnalyticsScreenName.
        analyticsLogWrapper.trackNotificationClicked(
                intent,
                getAnalyticsScreenName()
        )
    }

    /**
     * Uploads only while the preference flag is set. Nothing in this class clears the flag, so it
     * uploads on every onCreate while the flag stays true.
     */
    private fun syncTelemetryIfNeeded() {
        if (sharedPrefs.shouldUploadDeviceInfo) {
            telemetryManager.uploadDeviceInfo()
        }
    }
    /**
     * Every subscription is owned by this activity's lifecycle, so it is delivered only while the
     * activity is started and is removed when the activity is destroyed. Inside run, this is the
     * navigation view model, which the nested observer classes receive as their view model.
     */
    private fun observeLiveData() {
        getNavigation().run {
            sessionState.observe(this@OrdersBaseActivity,
                    EventObserver<ErrorType> { alertDialogUseCase ->
                        showAlertDialog(alertDialogUseCase)
                    })

            // Only UNTHROTTLE_PLACE_CHECK is acted on here. Other escalation types are ignored. An
            // unanswered open prompt stays: its own pause ends with its answer.
            navigationEvents.observe(this@OrdersBaseActivity,
                    EventObserver<EscalatedNotificationRequest> { navEvent ->
                        val openPromptWaiting = ordersScreen.isOpenPromptCheck && ordersScreen.openPromptDateString != sharedPrefs.openPromptConfirmDate
                        // Example: the overlay shows an open prompt for date D and the stored
                        // confirm date is older, so openPromptWaiting is true and the unthrottle
                        // check is skipped. If the stored date already equals D, the check
                        // replaces the prompt. Showing it then calls updateNotificationVisibility,
                        // which starts the repeating sound because the overlay is visible.
                        if (navEvent.escalatedNotificationType == JobEvent.UNTHROTTLE_PLACE_CHECK && !openPromptWaiting) {
                            Log.d(TAG, "trying to show unthrottle place check")
                            ordersScreen.showUnthrottlePlaceCheck()
                            updateNotificationVisibility(false)
                        }
                    })

            // Auto-confirm tasks go to runAutoConfirmTask and completed-job tasks to
            // runAutoPrintTask. Their results come back through jobTaskStatus and printTaskResults
            // below.
            jobTasks.observe(this@OrdersBaseActivity,
                    EventObserver<JobTask> { task ->
                        runAutoConfirmTask(task)
                    })

            completedJobTasks.observe(this@OrdersBaseActivity,
                    EventObserver<JobTask> {
                        task -> runAutoPrintTask(task)
                    })

            jobTaskStatus.observe(this@OrdersBaseActivity,
                    EventObserver<Result<Job>> {
                        resource -> onJobAutoConfirmed(resource)
                    })

            printTaskResults.observe(this@OrdersBaseActivity,
                    EventObserver<Result<PrintResult>> {
                        resource -> onJobAutoPrinted(resource)
                    })

            // Any emission re-runs updateAutoConfirmState; the value itself is ignored.
            jobDismissals.observe(this@OrdersBaseActivity, object: Observer<Unit> {
                override fun onChanged(k: Unit?) = onAutoConfirmChanged()
            })

            // Each queued job is printed, and it chimes once when auto-confirm is enabled and the
            // variant allows it.
            queuedJobLiveData.observe(this@OrdersBaseActivity, CancelledJobObserver(this, this@OrdersBaseActivity, this@OrdersBaseActivity))

            // Besides storing the state, AutoConfirmStateObserver calls observeViewModels on every
            // emission. The toolbar and notification subscriptions are therefore attached only
            // after orderStatus first emits.
            orderStatus.observe(this@OrdersBaseActivity, AutoConfirmStateObserver(this, this@OrdersBaseActivity))

            printJobResults.observe(this@OrdersBaseActivity, PrintResultObserver(this, this@OrdersBaseActivity))

            printCompleteLiveData.observe(this@OrdersBaseActivity, ConfirmObserver(this, this@OrdersBaseActivity))

            // A raw Observer that reads with peekContent and runs its branch for every delivered
            // value. ROVER_ARRIVAL shows the pickup overlay, the two handoff types show the
            // curbside overlay, and any other arrival type is ignored.
            jobSyncLiveData.observe(this@OrdersBaseActivity,
                    object: Observer<Event<ArrivalTypeWrapper>> {
                        override fun onChanged(value: Event<ArrivalTypeWrapper>) {
                            value.peekContent().run {
                                when (this.arrivalType) {
                                    ArrivalType.ROVER_ARRIVAL -> showJobAlert(this.job)
                                    ArrivalType.CUSTOMER_HANDOFF,
                                    ArrivalType.POSTMATE_HANDOFF -> showOrdersNotification(this)
                                    else -> {
                                    }
                                }
                            }
                        }
                    })

            // Only an open prompt already on screen blocks a new one. Any other overlay state is
            // replaced by the prompt for the emitted date.
            promptLiveData.observe(this@OrdersBaseActivity,
                    EventObserver<String> { date ->
                        if (ordersScreen.isOpenPromptCheck) {
                            Log.d(TAG, "open prompt view already showing, ignoring")
                        } else {
                            ordersScreen.showOpenPrompt(date)
                        }
                    })

            // An event arriving while the open prompt is up closes the store for the prompt's date
            // via confirmClosedHours, with DISMISS_AUTOMATIC as the analytics dismiss type. With
            // no prompt showing, the event is dropped.
            blockerEvents.observe(this@OrdersBaseActivity,
                    EventObserver<Unit> {
                        if (ordersScreen.isOpenPromptCheck) {
                            Log.d(TAG, "Merchant hasn't responded for 2 hours; close the store for rest of day")
                            confirmClosedHours(DISMISS_AUTOMATIC)
                        }
                    })

            // Each blocker family has its own request code. handleBlockerResult uses that code on
            // return: a do-not-disturb (4004 for every variant) or unenroll blocker leaves the
            // queue, and FORCED_APP_UPDATE is re-shown as REGULAR_APP_UPDATE.
            blockerState.observe(this@OrdersBaseActivity, EventObserver<BlockerUseCase> { useCase ->
                when (useCase) {
                    // Both migration guides use REQUEST_CODE_BLOCKER_FIRST_RUN. Their return
                    // dismisses the intro use case and then shows the first-run prompt.
                    BlockerUseCase.UBER_MIGRATION_GUIDE_INTRO, BlockerUseCase.UBER_MIGRATION_GUIDE_CAROUSEL-> {
                        this@OrdersBaseActivity.startActivityForResult(BlockerActivity.createIntent(this@OrdersBaseActivity, useCase), REQUEST_CODE_BLOCKER_FIRST_RUN)
                    }
                    BlockerUseCase.REGULAR_APP_UPDATE, BlockerUseCase.REGULAR_APP_UPDATE_AGGRESSIVE, BlockerUseCase.FORCED_APP_UPDATE -> {
                        this@OrdersBaseActivity.startActivityForResult(BlockerActivity.createIntent(this@OrdersBaseActivity, useCase), REQUEST_CODE_BLOCKER_APP_UPDATE_REQ)
                    }
                    BlockerUseCase.DND_ACCESS, BlockerUseCase.DND_ACCESS_AGGRESSIVE, BlockerUseCase.DND_ACCESS_FORCED -> {
                        this@OrdersBaseActivity.startActivityForResult(BlockerActivity.createIntent(this@OrdersBaseActivity, useCase), REQUEST_CODE_BLOCKER_DND_ACCESS_REQ)
                    }
                    BlockerUseCase.KNOX_UNENROLL_GUIDE -> {
                        this@OrdersBaseActivity.startActivityForResult(BlockerActivity.createIntent(this@OrdersBaseActivity, useCase), REQUEST_CODE_BLOCKER_KNOX_UNENROLL_REQUEST)
                    }
                    // All four printer cases share one request code, so handlePrinterResult
                    // dismisses PRINTER_OFFLINE whichever of them was shown.
                    BlockerUseCase.PRINTER_COVER_OPEN, BlockerUseCase.PRINTER_OFFLINE, BlockerUseCase.PRINTER_OUT_OF_PAPER, BlockerUseCase.PRINTER_UNKNOWN_ERROR -> {
                        this@OrdersBaseActivity.startActivityForResult(BlockerActivity.createIntent(this@OrdersBaseActivity, useCase), REQUEST_CODE_DRIVERLESS_PRINTER)
                    }
                    else -> {
                    }
                }})
        }

        // Loads the prep time that runAutoConfirmTask later reads through getPrepTimeDetails.
        storeSettingsViewModel.loadPrepTime()

        // The check is posted to ordersScreen, so it runs on the view's message queue after
        // pending view updates. Example: isThrottled false while the unthrottle check is VISIBLE
        // leads to confirmClosedHours(DISMISS_AUTOMATIC), which only hides the overlay and fixes
        // the sound, since it is not an open prompt. A null config or a throttled one does
        // nothing.
        throttleViewModel.getStatusLiveData().observe(this, object : Observer<Result<ThrottleConfig>> {
            override fun onChanged(result: Result<ThrottleConfig>) {
                val throttleConfig = result.data
                ordersScreen.post {
                    // If orders are no longer throttled and screen is visible, dismiss screen
                    if (throttleConfig != null && !throttleConfig.isThrottled && ordersScreen.isUnthrottlePlaceCheck) {
                        if (ordersScreen.visibility == View.VISIBLE) {
                            Log.d(TAG, "Throttle completed, dismiss escalated notification")
                            confirmClosedHours(DISMISS_AUTOMATIC)
                        } else {
                            Log.d(TAG, "Throttle completed, but screen already dismissed")
                        }
                    }
                }
            }
        })

        // On create, the place is fetched with false. Any special-hours creation result, success
        // or failure, refetches it with true through StoreHoursObserver.
        storeHoursViewModel.run {
            createSpecialHoursResult.observe(this@OrdersBaseActivity, StoreHoursObserver(storeHoursViewModel))
            fetchPlace(false)
        }
    }

    /**
     * Receives each job from queuedJobLiveData. activity and owner are passed the same instance.
     * printJob gets the owner, the job and whether auto-confirm is ENABLED. The single chime plays
     * only when auto-confirm is ENABLED and the variant enables chimeWithAutoConfirm.
     */
    private class CancelledJobObserver(private val dashboardViewModel: DashboardViewModel, private val activity: OrdersBaseActivity, private val owner: OrdersBaseActivity): Observer<Job> {
        override fun onChanged(job: Job) {
            val autoConfirm = activity.autoConfirmState == AutoConfirmState.ENABLED
            if (autoConfirm && VariantStore.chimeWithAutoConfirm()) {
                activity.audioNotification.playOnce()
            }
            dashboardViewModel.printJob(owner, job, autoConfirm)
        }
    }

    /**
     * On success it stores the data, which may be null and is then neither ENABLED nor DISABLED.
     * DISABLED also clears the toolbar printer status with false and turns the notification flag
     * off. A failure leaves the state as it was. observeViewModels runs in both cases.
     */
    private class AutoConfirmStateObserver(private val dashboardViewModel: DashboardViewModel, private val activity: OrdersBaseActivity): Observer<Result<AutoConfirmState>> {
        override fun onChanged(orderStatusResult: Result<AutoConfirmState>) {
            if (orderStatusResult.isSuccess) {
                activity.autoConfirmState = orderStatusResult.data
                if (activity.autoConfirmState == AutoConfirmState.DISABLED) {
                    activity.toolbarViewModel.onPrinterStatusCleared(false)
                    dashboardViewModel.setNotificationFlag(false)
                }
            }
            activity.observeViewModels()
        }
    }

    /**
     * Only success acts: it clears the printer status with true, sets the notification flag,
     * auto-confirms waiting new jobs, shows the auto-confirm dialog and enables the throttle.
     * Failures are not handled here.
     */
    private class PrintResultObserver(private val dashboardViewModel: DashboardViewModel, private val activity: OrdersBaseActivity): Observer<Result<PrintResult>> {
        override fun onChanged(printStatusResult: Result<PrintResult>) {
            if (printStatusResult.isSuccess) {
                activity.toolbarViewModel.onPrinterStatusCleared(true)
                dashboardViewModel.setNotificationFlag(true)
                activity.autoConfirmNewJobs()
                activity.showAutoConfirmDialog()
                activity.throttleViewModel.enableThrottle()
            }
        }
    }

    /**
     * Each emission prints a label, passing this activity and true.
     */
    private class ConfirmObserver(private val dashboardViewModel: DashboardViewModel, private val activity: OrdersBaseActivity): Observer<Unit> {
        override fun onChanged(k: Unit) {
            dashboardViewModel.printLabel(activity, true)
        }
    }

    /**
     * Ignores the result's content and always refetches the place with true.
     */
    private class StoreHoursObserver(private val viewModel: StoreHoursViewModel): Observer<Result<String>> {
        override fun onChanged(result: Result<String>) {
            viewModel.fetchPlace(true)
        }
    }

    /**
     * Returns true only for ConnectionResult.SUCCESS. A user-resolvable error shows Google's
     * dialog with PLAY_SERVICES_RESOLUTION_REQUEST; anything else logs and toasts. Both error
     * cases return false, which skips push token registration in onResume.
     */
    private fun checkPlayServices(): Boolean {
        val availability = GoogleApiAvailability.getInstance()
        val resultCode = availability.isGooglePlayServicesAvailable(this)

        return if (resultCode != ConnectionResult.SUCCESS) {
            if (availability.isUserResolvableError(resultCode)) {
                availability.getErrorDialog(this, resultCode, PLAY_SERVICES_RESOLUTION_REQUEST)
                        .show()
            } else {
                val error = getString(R.string.error_incompatible_play_services_device)
                Log.e(TAG, error)
                Toast.makeText(this, error, Toast.LENGTH_SHORT).show()
            }

            false
        } else {
            true
        }
    }

    override fun onResume() {
        super.onResume()

        getNavigation().syncPlace()

        jobStateController.addListener(this)

        // make sure we register the token when we resume
        val needsToRegisterToken = !sharedPrefs.pushTokenSent && checkPlayServices()
        // Because of the short-circuit, Play services is not checked and no error dialog appears
        // once pushTokenSent is true. The success listener is activity-scoped, so it is dropped if
        // the activity stops before the token arrives. pushTokenSent is not set in this class.
        if (needsToRegisterToken) {
            val id = FirebaseInstanceId.getInstance()
            id.instanceId.addOnSuccessListener(this, object : OnSuccessListener<InstanceIdResult> {
                override fun onSuccess(instanceTokenResult: InstanceIdResult) {
                    tokenRegistrationManager.registerToken(instanceTokenResult.token)
                }
            })
        }

        toolbarViewModel.refresh()

        getNavigation().reloadNotifications()

        // Rechecks network and printer each resume, so a printer fixed while paused clears the
        // toolbar status.
        updateAutoConfirmState()

        getNavigation().startUpdateCheck()
        // While this activity is in front, the hardware volume keys adjust the notification
        // stream, the one the volume observer's callback reacts to.
        volumeControlStream = AudioManager.STREAM_NOTIFICATION

        registerVolumeObserver()
    }

    /**
     * Only the healthy path acts: online with no printer error clears the printer status with true
     * and sets the notification flag. Offline or a printer error changes neither. The connectivity
     * value is always forwarded to autoConfirmViewModel.
     */
    private fun updateAutoConfirmState() {
        val isNetworkConnected = isNetworkConnected()
        if (isNetworkConnected && !hasPrinterError()) {
            toolbarViewModel.onPrinterStatusCleared(true)
            getNavigation().setNotificationFlag(true)
        }

        autoConfirmViewModel.setNetworkConnected(isNetworkConnected)
    }

    /**
     * Replaces the nav menu fragment on every start, so it is rebuilt with this screen's analytics
     * name.
     */
    override fun onStart() {
        super.onStart()
        loadAndReplaceSupportFragment(NavMenuFragment.newInstance(getAnalyticsScreenName()), R.id.nav_menu_container)
    }

    /**
     * Removing the listener here means onJobsChanged, onJobChanged and onNewJobs only arrive
     * between onResume and onPause. Unregistering the volume observer also nulls it so the next
     * resume creates a fresh one.
     */
    override fun onPause() {
        super.onPause()
        // Remove the listener you previously added
        jobStateController.removeListener(this)
        unregisterVolumeObserver()
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        // drawerToggle is created in onCreate by setupOrdersScreen, so it exists here. syncState
        // aligns the indicator with the drawer's restored state.
        drawerToggle.syncState()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        drawerToggle.onConfigurationChanged(newConfig)
    }

    /**
     * The toggle consumes the home/up click to open or close the drawer before other menu
     * handling.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return drawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item)
    }

    override fun onNavigationIconClicked() {
        drawerLayout.openDrawer(GravityCompat.START)
    }

    /**
     * Every menu handler follows one pattern: close the drawer and store the target Intent, with
     * the actual start in onDrawerClosed. Choosing the current screen stores nothing and just
     * closes the drawer.
     */
    override fun openOpenOrders() {
        drawerLayout.closeDrawers()

        if (this !is JobListActivity) {
            pendingNavIntent = Intent(this, JobListActivity.activityClass())
        }
    }

    override fun openFoodFight() {
        drawerLayout.closeDrawers()
        analyticsLogWrapper.trackClosedViewFoodFightMenuItemTapped()

        if (this !is FoodFightActivity) {
            pendingNavIntent = FoodFightActivity.newIntent(this)
        }
    }

    override fun openStoreMenu() {
        drawerLayout.closeDrawers()

        if (this !is StoreMenuActivity) {
            pendingNavIntent = StoreMenuActivity.createIntent(this)
        }

        analyticsLogWrapper.trackCatalogMenuTapped("Menu")
    }

    /**
     * Unlike the other entries, the migration guide is requested straight away through navigation
     * rather than after the drawer closes.
     */
    override fun openUberMigration() {
        drawerLayout.closeDrawers()
        getNavigation().showUberMigrationGuide()
        analyticsLogWrapper.trackUberMigrationMenuItemTapped("Menu")
    }

    override fun openPromotions() {
        drawerLayout.closeDrawers()
        analyticsLogWrapper.trackClosedViewPromotionsMenuItemTapped()

        if (this !is PromotionsActivity) {
            pendingNavIntent = PromotionsActivity.newIntent(this)
        }
    }

    override fun openPartnerStore() {
        drawerLayout.closeDrawers()
        if (this !is PartnerStoreActivity) {
            pendingNavIntent = PartnerStoreActivity.createIntent(this)
        }
    }

    override fun openStorePrinter() {
        drawerLayout.closeDrawers()
        analyticsLogWrapper.trackOrdersMenuTapped()

        if (this !is StoreSettingsActivity) {
            pendingNavIntent = Intent(this, StoreSettingsActivity::class.java)
        }
    }

    override fun openHelpSupport() {
        drawerLayout.closeDrawers()
        if (this !is HelpSupportActivity) {
            pendingNavIntent = HelpSupportActivity.newIntent(this, HelpCenterSource.NAV_DRAWER)
        }
    }

    override fun openStoreHours() {
        drawerLayout.closeDrawers()
        if (this !is StoreHoursActivity) {
            pendingNavIntent = Intent(this, StoreHoursActivity::class.java)
        }

        analyticsLogWrapper.trackHoursSettingsMenuTapped()
    }

    override fun openCompletedOrders() {
        drawerLayout.closeDrawers()
        if (this !is CompletedJobsActivity) {
            pendingNavIntent = Intent(this, CompletedJobsActivity::class.java)
        }
    }

    /**
     * Does not sign out here; it asks navigation to load the place for logout.
     */
    override fun logout() {
        analyticsLogWrapper.trackSignOutMenuTapped()
        getNavigation().loadPlaceForLogout()
    }

    /**
     * Hook called last by onNotificationCountsChanged. By default it only recomputes the alert
     * sound.
     */
    open fun refreshOrdersVisibility() {
        updateNotificationVisibility(false)
    }

    /**
     * Called when counts do not escalate. The default only asks navigation to check the throttle.
     */
    open fun clearNotificationBadge() {
        getNavigation().checkThrottle()
    }

    fun clearNotificationsCache() {
        getNavigation().clearNotificationsCache()
    }

    /**
     * Each badge is shown with its count when positive and hidden otherwise. For example,
     * ordersBadgeCount 3 calls showOrdersBadge(3), while 0 calls hideOrdersBadge. The sound is
     * recomputed last so it reflects any overlay just shown.
     */
    open fun onNotificationCountsChanged(notificationCounts: NotificationCounts) {
        if (notificationCounts.shouldEscalate) {
            showEscalatedNotification(notificationCounts)
        } else {
            clearNotificationBadge()
        }

        val ordersBadgeCount = notificationCounts.ordersBadgeCount
        if (ordersBadgeCount > 0) {
            getNavigation().showOrdersBadge(ordersBadgeCount)
        } else {
            getNavigation().hideOrdersBadge()
        }

        val alertsBadgeCount = notificationCounts.alertsBadgeCount
        if (alertsBadgeCount > 0) {
            getNavigation().showAlertsBadge(alertsBadgeCount)
        } else {
            getNavigation().hideAlertsBadge()
        }

        val cancelledCount = notificationCounts.cancelJobCount
        if (cancelledCount > 0) {
            getNavigation().showCancelledBadge(cancelledCount)
        } else {
            getNavigation().hideCancelledBadge()
        }

        refreshOrdersVisibility()
    }

    /**
     * The new-order count takes precedence over the cancelled count. Example: newCount 2 and
     * cancelledCount 1 show the new-job overlay with the first NEW job in NUMBER_ASCENDING order,
     * or null if JobStore has none. An interacting user or ENABLED auto-confirm returns before
     * either overlay.
     */
    open fun showEscalatedNotification(notificationCounts: NotificationCounts) {
        val newCount = notificationCounts.newJobCount
        val cancelledCount = notificationCounts.cancelJobCount
        if (isBlockingEscalation()) {
            Log.d(TAG, "blocking escalated notification because user is interacting")
            return
        }
        if (autoConfirmState == AutoConfirmState.ENABLED) {
            Log.d(TAG, "blocking job escalated notification because auto confirm is enabled")
            return
        }
        if (newCount > 0) {
            val newJobs = jobStateController.getSortedJobsByCategory(JobStore.JobCategory.NEW, SortOrder.NUMBER_ASCENDING)
            val firstNewJob = if (!newJobs.isEmpty()) newJobs[0] else null
            ordersScreen.showNewJob(newCount, firstNewJob)
        } else if (cancelledCount > 0) {
            val cancelledJobs = jobStateController.getSortedJobsByCategory(JobStore.JobCategory.CANCELLED, SortOrder.NUMBER_ASCENDING)
            // Collects the job uuids of the active notifications; the set drops duplicates. The
            // overlay gets the first sorted cancelled job whose uuid is among them, or null if
            // none matches.
            val cancelledJobUuids = LinkedHashSet<String>()
            notificationCounts.activeNotifications
                    .mapNotNull { it.jobUuid }
                    .map { cancelledJobUuids.add(it) }
            // first cancelled job that one of the notifications refers to
            val cancelledJob = cancelledJobs.firstOrNull { cancelledJobUuids.contains(it.uuid) }
            ordersScreen.showCanceledOrders(cancelledCount, cancelledJob)
            return
        }
    }

    /**
     * The work is posted to ordersScreen, and the return value is View.post's, meaning whether it
     * was queued, not whether sound plays. With true as the argument the sound always stops.
     * Otherwise it repeats when auto-confirm is not ENABLED and there are new jobs or pending
     * alerts, or whenever the overlay is VISIBLE. Example: ENABLED, two new jobs, overlay
     * INVISIBLE gives stopPlayback.
     */
    fun updateNotificationVisibility(isNonBlockingThread: Boolean): Boolean {
        return ordersScreen.post {
            if (!isNonBlockingThread && !isInteracting()) {
                val newJobs = jobStateController.getJobsByCategory(JobStore.JobCategory.NEW)
                val hasNewJobs = !newJobs.isEmpty() && jobStateController.countActiveJobs() > 0
                val hasPendingAlerts = getNavigation().hasPendingAlerts()

                // keep ringing while new orders wait (unless auto confirm is on)
                // or while the orders screen is showing
                if ((autoConfirmState != AutoConfirmState.ENABLED && (hasNewJobs || hasPendingAlerts))
                        || ordersScreen.visibility == View.VISIBLE) {
                    audioNotification.startRepeating()
                    return@post
                }
            }
            audioNotification.stopPlayback()
        }
    }

    /**
     * Always false, so only the argument of updateNotificationVisibility decides whether the
     * ringing checks run.
     */
    private fun isInteracting(): Boolean { return false }

    /**
     * A connected state stops navigation's notifications; a null or disconnected state starts
     * them. Either way the auto-confirm state is refreshed with the new connectivity.
     */
    override fun onStateChanged(networkMetaData: NetworkMetaData?) {
        if (networkMetaData != null && networkMetaData.isConnected()) {
            getNavigation().stopNotifications()
        } else {
            getNavigation().startNotifications()
        }
        updateAutoConfirmState()
    }

    /**
     * First, a visible rover pickup overlay is kept while its job still exists in JobStore; that
     * case, or a null job, returns before any scan. If the job is gone, the overlay is hidden. The
     * scan then shows the first rover job due for its next arrival notice and returns, skipping
     * POS errors in that pass. Unresolved POS sync errors on non-cancelled jobs are shown only
     * while notifications are paused.
     */
    override fun onJobsChanged() {
        if (ordersScreen.visibility == View.VISIBLE) {
            if (ordersScreen.isRoverPickup) {
                if (ordersScreen.job == null) {
                    return
                }
                val currentEscalatedJob = ordersScreen.job
                if (jobStateController.getJob(currentEscalatedJob?.uuid) != null) {
                    // currently showing escalated job uuid exists, so do nothing
                    return
                }
                ordersScreen.visibility = View.INVISIBLE
                updateNotificationVisibility(false)
            }
        }
        val posSyncErrorJobs = ArrayList<Job>()
        val allJobs = jobStateController.allJobs
        for (job in allJobs) {
            if (job.isRoverJob && shouldNotifyRover(job)) {
                Log.d(TAG, "show the escalated notification for the rover job: " + job.uuid)
                ordersScreen.showRoverPickup(job)
                updateNotificationVisibility(false)
                return
            }
            if (job.hasPOSSyncError() && !job.isCancelled) {
                val jobState = jobStateController.getJobState(job.uuid)
                if (jobState != null && !jobState.hasResolvedPosSyncError) {
                    posSyncErrorJobs.add(job)
                }
            }
        }
        if (!posSyncErrorJobs.isEmpty() && getNavigation().isNotificationsPaused()) {
            val numberOfInvalidJobs = posSyncErrorJobs.size
            Log.d(TAG, "show escalated notification for pos sync error count: $numberOfInvalidJobs")
            ordersScreen.showPosSyncErrors(posSyncErrorJobs)
            updateNotificationVisibility(false)
        }
    }

    /**
     * Advances a two-step stage machine only while the job is READY and the rover is outside:
     * FIRST becomes SECOND after SHORT_INTERVAL, and SECOND becomes THIRD after LONG_INTERVAL.
     * Both are measured from roverArrivalTimestamp, not from the previous notice. Advancing
     * mutates jobState, so each stage fires once and THIRD never returns true. Example: FIRST with
     * arrival time t and now at t plus SHORT_INTERVAL returns true.
     */
    private fun shouldNotifyRover(job: Job): Boolean {
        val now = System.currentTimeMillis()
        val jobState = jobStateController.getJobState(job.uuid)
        if (jobState == null || !jobState.isRoverOutside) {
            return false
        }
        val duration = now - jobState.roverArrivalTimestamp
        val category = jobState.roverCategory
        if (JobStore.JobCategory.READY == jobState.jobCategory) {
            if (JobStore.CurbsideArrivalStage.FIRST_ARRIVAL_NOTIFICATION == category && duration >= TimeConstants.SHORT_INTERVAL) {
                analyticsLogWrapper.trackRoverArrivalSecondShown()
                // advance state
                jobState.roverCategory = JobStore.CurbsideArrivalStage.SECOND_ARRIVAL_NOTIFICATION
                return true
            }
            if (JobStore.CurbsideArrivalStage.SECOND_ARRIVAL_NOTIFICATION == category && duration >= TimeConstants.LONG_INTERVAL) {
                analyticsLogWrapper.trackRoverArrivalThirdShown()
                // advance state
                jobState.roverCategory = JobStore.CurbsideArrivalStage.THIRD_ARRIVAL_NOTIFICATION
                return true
            }
        }
        return false
    }

    /**
     * Shows the overlay before the sound recompute, so visibility makes it repeat. The job is then
     * queued and the first-arrival notice is tracked.
     */
    private fun showJobAlert(job: Job) {
        ordersScreen.showRoverPickup(job)
        updateNotificationVisibility(false)
        getNavigation().queueJob(job)
        analyticsLogWrapper.trackRoverArrivalFirstShown()
    }

    /**
     * While a curbside handoff overlay is already visible, a new handoff is dropped entirely: it
     * is not shown, queued or tracked. The overlay count is the number of job uuids in the
     * notification.
     */
    private fun showOrdersNotification(notification: ArrivalTypeWrapper) {
        if (ordersScreen.visibility == View.VISIBLE && ordersScreen.isCurbsideHandoff) {
            return
        }
        updateNotificationVisibility(false)
        ordersScreen.showCurbsideHandoff(
                notification.arrivalType,
                notification.jobUuids.size,
                notification.job
        )
        getNavigation().queueJobs(notification.jobUuids, notification.arrivalNotificationCategory)
        getNavigation().trackArrivalNotification(notification.jobUuids.size,
                notification.arrivalNotificationCategory)
    }

    /**
     * A cancelled job refreshes the throttle. An unknown uuid, where getJob returns null, only
     * recomputes the sound.
     */
    override fun onJobChanged(jobUuid: String) {
        val job = jobStateController.getJob(jobUuid)
        if (job != null && job.isCancelled) {
            throttleViewModel.refreshThrottle()
        }
        updateNotificationVisibility(false)
    }

    private fun openJobList() { startActivity(JobListActivity.newIntent(this)) }

    /**
     * The list's contents are ignored: auto-confirm reads NEW jobs from JobStore itself, and the
     * manual path starts the repeating sound without the checks in updateNotificationVisibility.
     */
    override fun onNewJobs(newJobs: List<Job>) {
        if (autoConfirmState == AutoConfirmState.ENABLED) {
            autoConfirmNewJobs()
        } else {
            audioNotification.startRepeating()
        }
    }

    /**
     * Precondition: the printer is ready, or the variant allows auto-confirm without a printer;
     * otherwise nothing is confirmed. All NEW jobs are sent in number order through
     * setJobsCompleted with false, even when the list is empty. The chime plays once only for a
     * non-empty list when the variant enables it.
     */
    private fun autoConfirmNewJobs() {
        if (!getNavigation().isPrinterReady() && !VariantStore.allowsAutoConfirmPrinterNotRequired()) {
            return
        }
        val jobsToAutoConfirm = jobStateController.getSortedJobsByCategory(JobStore.JobCategory.NEW, SortOrder.NUMBER_ASCENDING)

        Log.d(TAG, "auto-confirming all new jobs " + jobsToAutoConfirm.size)

        if (!jobsToAutoConfirm.isEmpty() && VariantStore.chimeWithAutoConfirm()) {
            audioNotification.playOnce()
        }
        val jobUuids = jobsToAutoConfirm.map { job -> job.uuid }
        getNavigation().setJobsCompleted(jobUuids, false)
    }

    /**
     * Passes the loaded prep time both as minutes and as its full details, together with the task,
     * to navigation.
     */
    private fun runAutoConfirmTask(task: JobTask) {
        Log.d(TAG, "running auto confirm task")
        val prepTimeDetails = storeSettingsViewModel.getPrepTimeDetails()
        getNavigation().updatePrepTime(prepTimeDetails.getPrepTimeMinutes(), prepTimeDetails, task)
    }

    private fun runAutoPrintTask(task: JobTask) {
        Log.d(TAG, "running auto print task")
        getNavigation().handleJobTask(this, task)
    }

    /**
     * A failure is only logged. If the result still carries a job with a uuid, hasJob is called
     * for it either way, and its return value is ignored.
     */
    private fun onJobAutoConfirmed(result: Result<Job>) {
        Log.d(TAG, "on job auto confirmed")

        if (!result.isSuccess) {
            Log.w(TAG, "Job failed to be confirmed")
        }

        val data = result.data
        if (data != null) {
            val uuid = data.uuid
            if (uuid != null) {
                getNavigation().hasJob(uuid)
            }
        }
    }

    /**
     * On failure, the printer error overlay is shown and the sound recomputed, which makes it
     * repeat. A later tap on the overlay's main button then opens the job list through
     * newPrinterErrorIntent.
     */
    private fun onJobAutoPrinted(result: Result<PrintResult>) {
        Log.d(TAG, "job was auto printed")
        if (result.isSuccess) {
            val printResult = result.data
            if (printResult != null) {
                val jobUuid = printResult.jobUuid
                if (jobUuid != null) {
                    getNavigation().hasJob(jobUuid)
                }
            }
        } else {
            // refresh jobs and show the printer error dialog on the orders screen
            getNavigation().refreshJobs()
            ordersScreen.showPrinterError()
            updateNotificationVisibility(false)
        }
    }

    /**
     * Called on every orderStatus emission. The notification-count observer is re-added as the
     * same instance, and notifications are fetched with false each time. JobListActivity stops
     * after that, so only other screens wire the toolbar config and both throttle streams to the
     * toolbar's throttle observer.
     */
    private fun observeViewModels() {
        getNavigation().getToolbarState().observe(this, notificationCountObserver)
        getNavigation().fetchNotifications(false)

        if (this is JobListActivity) {
            return
        }

        toolbarViewModel.configLiveData
                .observe(this, toolbar.getToolbarConfigObserver())
        throttleViewModel.getStatusLiveData()
                .observe(this, toolbar.getThrottleObserver())
        throttleViewModel.getMutableStatus()
                .observe(this, toolbar.getThrottleObserver())
    }

    private fun onAutoConfirmChanged() { updateAutoConfirmState() }
    /**
     * The null check keeps repeated calls from registering twice. The observer watches
     * Settings.System and its descendant URIs. Handler() binds to the calling thread's looper,
     * here the main thread in onResume.
     */
    private fun registerVolumeObserver()  {
        // lazy set, if the volume observer is
        // not initialized, create and configure
        // it
        if (volumeObserver == null) {
            val manager = getSystemService(Context.AUDIO_SERVICE) as AudioManager

            volumeObserver = VolumeChangeObserver(Handler(), manager) {
                onVolumeChanged(it)
            }

            volumeObserver?.let {
                applicationContext.contentResolver.registerContentObserver(
                        Settings.System.CONTENT_URI,
                        true,
                        it)
            }
        } else {
            Log.d(TAG, "volume content observer already added")
        }
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // Gaining or losing focus re-runs the observer's onChange by hand, so the current volume
        // is re-evaluated. While paused the observer is null and nothing happens.
        volumeObserver?.onChange(true)
    }

    /**
     * Only an exact 0f stops the update checks; any other volume resets blockSkipTimestamp to 0.
     */
    private fun onVolumeChanged(volume: Float) {
        if (volume == 0f) {
            getNavigation().stopUpdateChecks()
        } else {
            sharedPrefs.blockSkipTimestamp = 0
        }
    }

    /**
     * Unregisters and nulls the observer, so registerVolumeObserver builds a new one on the next
     * resume.
     */
    private fun unregisterVolumeObserver() {
        volumeObserver?.let {
            applicationContext.contentResolver.unregisterContentObserver(it)
            volumeObserver = null
        }
    }

    /**
     * Shown from PrintResultObserver after a successful print, and can be dismissed by touching
     * outside it.
     */
    private fun showAutoConfirmDialog() {
        val alertDialog = AlertDialogFragment.Builder(this, ErrorType.AUTO_CONFIRM_ENABLED_CONFIRM)
        alertDialog.setDismissOutsideTouch(true)
        alertDialog
                .build()
                .show(supportFragmentManager, TAG)
    }

    /**
     * setupSystemUi needs toolbar and actionBarContainer already bound. setSupportActionBar runs
     * before setupDrawerToggle because the toggle is created with a null toolbar and works through
     * the action bar. Rover pickups are not tracked as viewed, and a printer error overlay is
     * tracked under the DASHBOARD_AUTO_CONFIRM_PRINTER_ERROR label instead of its type name.
     */
    private fun setupOrdersScreen() {
        setupSystemUi()
        setSupportActionBar(toolbar)
        setupDrawerToggle()

        ordersScreen.visibilityChangeListener = (object : OrdersNotificationScreen.VisibilityChangeListener {
            override fun onNotificationTypeChanged(type: JobEvent) {
                if (type == JobEvent.ROVER_PICKUP) {
                    return
                }

                val notificationTypeString = if (ordersScreen.isPrinterError) {
                    DASHBOARD_AUTO_CONFIRM_PRINTER_ERROR
                } else {
                    type.name
                }

                analyticsLogWrapper.trackEscalatedNotificationViewed(
                        createNotificationBuilder(notificationTypeString)
                                .build())
            }
        })
    }

    private fun confirmManually() {
        confirmClosedHours(DISMISS_MANUAL)
    }

    private fun declineManually() {
        declineOrders(DISMISS_MANUAL)
    }

    /**
     * Bound to the overlay's main action button. For a POS sync error overlay, each listed job is
     * passed to resolvePosSyncError. The overlay is hidden before the sound recompute, so the
     * visibility check sees it as not visible. The notification cache is cleared, the tap is
     * tracked with DISMISS_MANUAL, and the job list opens.
     */
    private fun finishOrders() {
        if (ordersScreen.isPosSyncError) {
            val invalidJobs = ordersScreen.jobs
            // reconciling invalid jobs
            for (job in invalidJobs) {
                jobStateController.resolvePosSyncError(job)
            }
        }
        ordersScreen.visibility = View.INVISIBLE
        updateNotificationVisibility(false)
        getNavigation().clearNotificationsCache()

        val type = ordersScreen.notificationType
        val builder = createNotificationBuilder(type.name)
        builder.setDismissType(DISMISS_MANUAL)
        analyticsLogWrapper.trackEscalatedNotificationPositiveCtaClicked(builder.build())
        openJobListScreen()
    }

    /**
     * Bound to positiveActionButton and tracked as the positive CTA. For an open prompt, it
     * enables the throttle, records the prompt's date as confirmed and dismisses the prompt. For
     * an unthrottle check, it only enables the throttle. Any other overlay is just hidden.
     */
    private fun declineOrders(dismissType: String?) {
        val type = ordersScreen.notificationType
        val builder = createNotificationBuilder(type.name)
        builder.setDismissType(dismissType)
        analyticsLogWrapper.trackEscalatedNotificationPositiveCtaClicked(builder.build())
        ordersScreen.visibility = View.INVISIBLE
        updateNotificationVisibility(false)
        if (ordersScreen.isOpenPromptCheck) {
            throttleViewModel.enableThrottle()
            sharedPrefs.openPromptConfirmDate = ordersScreen.openPromptDateString
            getNavigation().dismissOpenPrompt()
        } else if (ordersScreen.isUnthrottlePlaceCheck) {
            throttleViewModel.enableThrottle()
        }
    }

    /**
     * Tracked as the negative CTA, and reached from negativeActionButton, the open-prompt timeout
     * and the throttle observer. Non-prompt overlays are only hidden. For an open prompt, if
     * today's service-day string already equals the stored confirm date, it returns without
     * creating special hours. Otherwise it enables the throttle, and for a non-null prompt date
     * creates closed special hours, stores that date and dismisses the prompt.
     */
    private fun confirmClosedHours(dismissType: String) {
        val type = ordersScreen.notificationType
        val builder = createNotificationBuilder(type.name)
        builder.setDismissType(dismissType)
        analyticsLogWrapper.trackEscalatedNotificationNegativeCtaClicked(builder.build())
        ordersScreen.visibility = View.INVISIBLE
        updateNotificationVisibility(false)
        if (ordersScreen.isOpenPromptCheck) {
            val serviceDay = DateUtils2.getServiceDayString(Date())
            if (serviceDay == sharedPrefs.openPromptConfirmDate) {
                Log.i(TAG, "don't set closed hours, since the date has already been confirmed")
                return
            } else {
                throttleViewModel.enableThrottle()
            }

            // update not open date in the place
            val date = ordersScreen.openPromptDateString
            if (date != null) {
                storeHoursViewModel.createSpecialHours(SpecialHoursWrapper.Companion.generateStoreClosedSpecialHoursWrapper(date))
                sharedPrefs.openPromptConfirmDate = date
                getNavigation().dismissOpenPrompt()
            }
        }
    }

    /**
     * Opening pushes the job count and refreshes the auto-confirm state. Closing starts any
     * pending Intent, then finishes this activity unless it is JobListActivity, so the job list
     * stays in the back stack. The Intent is cleared so a later close does not start it again.
     */
    private fun setupDrawerToggle() {
        drawerToggle = object : ActionBarDrawerToggle(this,
                drawerLayout,
                null,
                R.string.literal_open,
                R.string.literal_close) {
            override fun onDrawerOpened(drawerView: View) {
                autoConfirmViewModel.setJobCount(getJobCountText())
                updateAutoConfirmState()
            }

            override fun onDrawerClosed(drawerView: View) {
                super.onDrawerClosed(drawerView)

                pendingNavIntent?.let {
                    this@OrdersBaseActivity.startActivity(it)

                    if (this@OrdersBaseActivity !is JobListActivity) {
                        this@OrdersBaseActivity.finish()
                    }

                    pendingNavIntent = null
                }
            }
        }

        // Set the drawer toggle as the DrawerListener
        drawerLayout.addDrawerListener(drawerToggle)
    }

    /**
     * LP_NOT_ALLOWED gets a plural title built from the active job count, so a count of 1 picks
     * the singular form, and it has no close button. All other types get one. The button handlers
     * branch on the same errorType. The dismiss listener tracks a modal dismiss whenever the
     * dialog goes away.
     */
    private fun showAlertDialog(errorType: ErrorType) {
        val alertDialog = AlertDialogFragment.Builder(this, errorType)

        if (errorType == ErrorType.LP_NOT_ALLOWED) {
            val jobCount = jobStateController.countActiveJobs()

            val message = getResources().getQuantityString(R.plurals.lp_not_allowed_title, jobCount, jobCount)

            alertDialog.setTitle(message)
            alertDialog.setDismissOutsideTouch(true)
            alertDialog.setShowStackedButtons()
        } else {
            alertDialog.setDismissOutsideTouch(true)
            alertDialog.setShowCloseButton()
            alertDialog.setShowStackedButtons()
        }

        val createdAlert = alertDialog.build()
        createdAlert.setButtonListener(object : NoOpEventListener() {
            override fun onPositiveClick() {
                if (errorType == ErrorType.LP_PAUSE_ORDERS_TWENTY_MIN || errorType == ErrorType.LP_PAUSE_ORDERS_UNTIL_NEXT_SHIFT) {
                    openJobListAndClose()
                } else if (errorType == ErrorType.LP_STORE_CLOSED || errorType == ErrorType.LP_NO_PAUSE_ORDERS_OPTION) {
                    analyticsLogWrapper.trackSignOutModalSignOut()
                    getNavigation().refreshSessionState()
                }
            }

            override fun onCloseClick() {
                analyticsLogWrapper.trackSignOutModalDismiss()
            }

            override fun onNegativeClick() {
                if (errorType == ErrorType.LP_PAUSE_ORDERS_TWENTY_MIN || errorType == ErrorType.LP_PAUSE_ORDERS_UNTIL_NEXT_SHIFT) {
                    analyticsLogWrapper.trackSignOutModalSignOut()
                    getNavigation().refreshSessionState()
                }
            }
        })

        createdAlert.setDismissListener(DialogInterface.OnDismissListener { analyticsLogWrapper.trackSignOutModalDismiss() })
        createdAlert.show(supportFragmentManager, TAG)
    }

    /**
     * Disables the throttle before opening the job list in its paused-orders form. This activity
     * is not finished here.
     */
    private fun openJobListAndClose() {
        analyticsLogWrapper.trackSignOutModalRejectNewOrders()
        throttleViewModel.disableThrottle()
        startActivity(JobListActivity.newPausedOrdersIntent(this))
        drawerLayout.closeDrawers()
    }

    /**
     * Sets only the notification type; callers add the dismiss type where needed before building.
     */
    fun createNotificationBuilder(notificationType: String): NotificationEvent.Builder {
        val builder = NotificationEvent.Builder()
        builder.setNotificationType(notificationType)
        return builder
    }

    /**
     * SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN lays content out behind the status bar. The toolbar is
     * attached to the action bar container and given this activity as its listener, which routes
     * onNavigationIconClicked here.
     */
    private fun setupSystemUi() {
        val decorView = window.decorView
        val uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        decorView.setSystemUiVisibility(uiOptions)
        toolbar.setToolbarLayout(actionBarContainer)
        toolbar.addListener(this)
    }

    open fun openJobListScreen() {
        if (ordersScreen.isPrinterError) {
            startActivity(JobListActivity.newPrinterErrorIntent(this))
        } else {
            openJobList()
        }
    }

    /**
     * ordersScreenActionButton calls finishOrders. positiveActionButton calls declineManually,
     * which leads to declineOrders. negativeActionButton calls confirmManually, which leads to
     * confirmClosedHours. The last two pass DISMISS_MANUAL.
     */
    private fun bindOrdersActionButtons() {
        setViewOnClickListener(R.id.ordersScreenActionButton, object: Function0<Unit> {
            override fun invoke() { finishOrders() }
        })
        setViewOnClickListener(R.id.positiveActionButton, object: Function0<Unit> {
            override fun invoke() { declineManually() }
        })
        setViewOnClickListener(R.id.negativeActionButton, object: Function0<Unit> {
            override fun invoke() { confirmManually() }
        })
    }

    /**
     * The request codes must stay distinct, because onActivityResult and handleBlockerResult route
     * results only by them. The two result codes are compared with the resultCode the printer
     * blocker returns.
     */
    companion object {
        private val TAG = OrdersBaseActivity::class.java.name

        private const val PLAY_SERVICES_RESOLUTION_REQUEST = 9000

        private const val REQUEST_CODE_DRIVERLESS_PRINTER = 6006
        private const val REQUEST_CODE_BLOCKER_DND_ACCESS_REQ = 4004
        private const val REQUEST_CODE_BLOCKER_APP_UPDATE_REQ = 5005
        private const val REQUEST_CODE_BLOCKER_KNOX_UNENROLL_REQUEST = 7007
        private const val REQUEST_CODE_BLOCKER_FIRST_RUN = 21000

        private const val RESULT_CODE_PRINT_FAILED = 4
        private const val RESULT_CODE_UNPRINTED = 6

        /**
         * Passed as the analytics dismiss type: Manual for button taps, Automatic for the timeout
         * and throttle-driven closes.
         */
        private const val DISMISS_MANUAL = "Manual"
        private const val DISMISS_AUTOMATIC = "Automatic"
        private const val DASHBOARD_AUTO_CONFIRM_PRINTER_ERROR = "Auto-Confirm Printer Error"
    }
}
