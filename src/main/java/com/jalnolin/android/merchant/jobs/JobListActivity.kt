/*
 * Hosts the orders screen and switches its main container between JobListFragment and
 * InsightsFragment as the store opens or closes. Store state events, throttle status and job
 * changes all feed into updateStoreContent to drive that switch. When the view model emits them,
 * it lays the manifest and issue mode fragments over content_frame. It also ties the toolbar's
 * prep-time view to the throttle and store settings view models, and lists active notifications
 * while insights show. Intents with the paused-orders or printer-error extra trigger a throttle
 * refresh or a printer blocker, both on creation and on reuse.
 */
package com.jalnolin.android.merchant.jobs

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.jalnolin.android.merchant.MerchantApplication
import com.jalnolin.android.merchant.R
import com.jalnolin.android.merchant.base.DashboardViewModel
import com.jalnolin.android.merchant.base.OrdersBaseActivity
import com.jalnolin.android.merchant.blocker.BlockerType
import com.jalnolin.android.merchant.jobs.insights.InsightsFragment
import com.jalnolin.android.merchant.jobs.list.JobListFragment
import com.jalnolin.android.merchant.jobs.list.JobListViewModel
import com.jalnolin.android.merchant.jobs.list.PrepTimeToolbarInfo
import com.jalnolin.android.merchant.jobs.list.SubduedItemAdapter
import com.jalnolin.android.merchant.notification.NotificationConfig
import com.jalnolin.android.merchant.jobs.manifest.IssueModeFragment
import com.jalnolin.android.merchant.jobs.manifest.JobManifestFragment
import com.jalnolin.android.merchant.jobs.manifest.roverissues.RoverIssuesDialogFragment
import com.jalnolin.android.merchant.service.model.insights.preptime.PrepTimeCard
import com.jalnolin.android.merchant.storehours.StoreHoursActivity
import com.jalnolin.android.merchant.toolbar.NotificationCounts
import com.jalnolin.android.merchant.toolbar.PrepTimeToolbarView
import com.jalnolin.android.merchant.util.KioskRouteIntents
import com.jalnolin.android.merchant.util.EventObserver

/**
 * The orders screen. While the store is open it shows the live job list, while it is closed the
 * insights cards; an opened job's manifest is laid over the list. Its view model is the
 * JobListViewModel that the list and the manifest share.
 */
class JobListActivity : OrdersBaseActivity(),
    InsightsFragment.InsightsActionListener,
    RoverIssuesDialogFragment.RoverIssuesDialogListener {

    /**
     * Created lazily, so the provider is only asked once the activity exists. ViewModelProviders
     * returns the same instance to this activity across configuration changes.
     */
    private val viewModel: JobListViewModel by lazy {
        ViewModelProviders.of(this).get(JobListViewModel::class.java)
    }

    /** The notifications that, while the store is closed, show in a quiet list instead of alerting. */
    private val subduedAdapter = SubduedItemAdapter { position -> openSubduedNotification(position) }
    /**
     * The last active notifications from the toolbar counts. They are kept so the quiet list can
     * be refilled when insights start or stop showing, and not only when the counts change.
     */
    private var activeNotifications: List<NotificationConfig> = emptyList()

    /** The place, throttle status and prep time the toolbar's prep-time view last showed. */
    private var prepTimeInfo: PrepTimeToolbarInfo? = null

    /** Whether the closed-store insights are showing instead of the job list; null before the first check. */
    private var showingInsights: Boolean? = null

    override fun getNavigation(): DashboardViewModel = viewModel

    override fun getAnalyticsScreenName(): String = TAG

    /**
     * onCreate looks up views in this layout, so it must be set before those lookups.
     */
    override fun injectDependencies() {
        (application as MerchantApplication).appComponent.inject(this)
        setContentView(R.layout.activity_job_list)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        observeViewModel()
        setupPrepTimeToolbar()
        findViewById<RecyclerView>(R.id.subduedRecyclerView).apply {
            layoutManager = LinearLayoutManager(this@JobListActivity)
            adapter = subduedAdapter
        }
        // showingInsights is still null here, so this call always loads one of the two fragments.
        updateStoreContent()
        handleIntent(intent)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // setIntent keeps getIntent in step with the newest intent. handleIntent then acts on the
        // new extras, so a printer-error intent sent to the running screen shows the blocker
        // without the activity being recreated.
        setIntent(intent)
        handleIntent(intent)
    }

    override fun onResume() {
        super.onResume()
        // Runs every time the screen comes to the foreground, including right after onCreate.
        viewModel.refresh()
    }

    /** Back from another screen: the prep time, which store settings may have changed, is read again. */
    override fun onRestart() {
        super.onRestart()
        storeSettingsViewModel.loadPrepTime()
    }

    override fun onJobsChanged() {
        super.onJobsChanged()
        // A change in jobs can move the store between holding orders and waiting for them. So the
        // pending flag and the content are recomputed as well as the list.
        viewModel.refresh()
        updateStoreContent()
    }

    override fun onNotificationCountsChanged(notificationCounts: NotificationCounts) {
        super.onNotificationCountsChanged(notificationCounts)
        activeNotifications = notificationCounts.activeNotifications
        showSubduedNotifications()
    }

    private fun showSubduedNotifications() {
        // The quiet list shows only while insights are showing and there is at least one
        // notification. In every other case it is hidden and emptied, and that includes the null
        // state before the first check.
        val shown = showingInsights == true && activeNotifications.isNotEmpty()
        findViewById<RecyclerView>(R.id.subduedRecyclerView).visibility = if (shown) View.VISIBLE else View.GONE
        subduedAdapter.submitNotifications(if (shown) activeNotifications else emptyList())
    }

    /** A tapped notification opens the screen its route names. */
    private fun openSubduedNotification(position: Int) {
        // A position outside the adapter's current list is ignored instead of throwing.
        val notification = subduedAdapter.currentList.getOrNull(position) ?: return
        // The event name is empty when the notification has no event type.
        analyticsLogWrapper.trackSubduedNotificationClicked(createNotificationBuilder(notification.eventType?.name.orEmpty()).build())
        // When routeIntent returns null, nothing is opened.
        KioskRouteIntents.routeIntent(this, notification.kioskRoute, notification.link)?.let { startActivity(it) }
    }

    private fun handleIntent(intent: Intent?) {
        intent ?: return
        // A missing extra reads as false, so a plain newIntent triggers neither action.
        if (intent.getBooleanExtra(EXTRA_PRINTER_ERROR, false)) {
            // The printer error's details: the blocker for the printer's status.
            BlockerType.fromPrinterStatus(viewModel.printerStatus)?.let { viewModel.showBlocker(it) }
        }
        if (intent.getBooleanExtra(EXTRA_PAUSED_ORDERS, false)) {
            // The pause was just changed by the screen that sent us here.
            throttleViewModel.refreshThrottle()
        }
    }

    private fun observeViewModel() {
        // Each result is handled once. A result without data only logs its error, and no manifest
        // opens.
        viewModel.getManifestResultLiveData().observe(this, EventObserver { result ->
            val fragmentData = result.data
            if (fragmentData != null) {
                showManifest(JobManifestFragment.newInstance(fragmentData))
            } else {
                Log.e(TAG, "Unable to open the manifest", result.error)
            }
        })
        // Issue mode is added on top rather than replacing the content, and goes on the back
        // stack, so back returns to whatever was underneath.
        viewModel.getIssueModeOpenLiveData().observe(this, EventObserver { issueMode ->
            supportFragmentManager.beginTransaction()
                .addToBackStack(IssueModeFragment.getTag())
                .add(R.id.content_frame, IssueModeFragment.newInstance(issueMode.first), IssueModeFragment.getTag())
                .commit()
        })
        viewModel.storeStatusRepository.getStoreStateEvents().observe(this, EventObserver {
            updateStoreContent()
        })
        viewModel.storeStatusRepository.getStoreClosedEvents().observe(this, EventObserver {
            // A store that closes while paused starts taking orders again at its next opening.
            throttleViewModel.enableThrottle()
        })
        // The repository's throttled flag is set before updateStoreContent recomputes the status,
        // so the new status already reflects the pause. A null result or missing data counts as
        // not throttled.
        throttleViewModel.getStatusLiveData().observe(this, Observer { result ->
            viewModel.storeStatusRepository.setThrottled(result?.data?.isThrottled == true)
            updateStoreContent()
        })
    }

    /**
     * The toolbar's prep-time view shows whether new orders are taken; its popup pauses them for the
     * place's reject time or takes them again, and changes the default prep time.
     */
    private fun setupPrepTimeToolbar() {
        val prepTimeView = findViewById<PrepTimeToolbarView>(R.id.prepTimeView)
        // Taps before the first prep-time info arrives do nothing, because prepTimeInfo is still
        // null.
        prepTimeView.setOnClickListener { prepTimeInfo?.let { info -> prepTimeView.showPopup(info) {} } }
        // When isAccepting is true, enableThrottle is called; when it is false, disableThrottle is
        // called; null leaves the throttle alone. A null prepTimeMins leaves the prep time
        // unchanged, so one dismissal can change both, either or neither.
        prepTimeView.setDismissListener { prepTimeMins, isAccepting ->
            when (isAccepting) {
                true -> throttleViewModel.enableThrottle()
                false -> throttleViewModel.disableThrottle()
                null -> Unit
            }
            prepTimeMins?.let { storeSettingsViewModel.updatePrepTime(it, TOOLBAR_ORIGIN) }
        }
        // Results without data leave both the view and prepTimeInfo as they were. The first result
        // with data makes the view visible.
        viewModel.getManifestResultData().observe(this, Observer { result ->
            result.data?.let { info ->
                prepTimeInfo = info
                prepTimeView.visibility = View.VISIBLE
                prepTimeView.bindToolbarInfo(info)
            }
        })
        // A default prep time loaded or changed (here or in store settings) shows on the toolbar.
        storeSettingsViewModel.prepTimeDetailsResult.observe(this, Observer { result ->
            val details = result?.data?.takeIf { it.getDefaultPrepTimeMins() != null } ?: return@Observer
            // The view is rebound only when the default prep time differs from the one already
            // held, and the details are written into that same info object. For example, held 15
            // and loaded 20 rebinds, while loading 15 again does nothing. Details that arrive
            // before any info are dropped.
            prepTimeInfo?.takeIf { it.prepTimeDetails?.getDefaultPrepTimeMins() != details.getDefaultPrepTimeMins() }?.let { info ->
                info.prepTimeDetails = details
                prepTimeView.bindToolbarInfo(info)
            }
        })
        // While paused, the throttle countdown ticks each second.
        throttleViewModel.getMutableStatus().observe(this, Observer { result ->
            result.data?.takeIf { it.isThrottled }?.let { prepTimeView.startCountdown(it.remainingMillis) }
        })
        viewModel.loadPrepTimeDetails()
        throttleViewModel.refreshThrottle()
    }

    /**
     * Shows the job list while the store takes or holds orders, and the insights once it is closed.
     */
    private fun updateStoreContent() {
        val status = viewModel.storeStatusRepository.run {
            // The pending-orders flag is refreshed from the active job count before updateStatus,
            // so the status that comes back reflects the current jobs.
            setHasPendingOrders(jobStateController.countActiveJobs() > 0)
            updateStatus()
        }
        val closed = StoreStatus.isClosed(status)
        // Fragments are swapped only when the store flips between open and closed. For example,
        // going from HAS_PENDING_ORDERS to WAITING_FOR_ORDERS keeps the job list, because neither
        // status is closed.
        if (showingInsights == closed) return
        showingInsights = closed
        // Refreshed here because the list's visibility depends on showingInsights, which has just
        // changed.
        showSubduedNotifications()
        if (closed) {
            analyticsLogWrapper.trackStoreUiChangeClosed()
            loadAndReplaceFragment(InsightsFragment.newInstance(), R.id.jobListContainer)
        } else {
            analyticsLogWrapper.trackStoreUiChangeOpen()
            loadAndReplaceFragment(JobListFragment.newInstance(), R.id.jobListContainer)
        }
    }

    private fun showManifest(fragment: JobManifestFragment) {
        val tag = JobManifestFragment.getTag()
        val current = supportFragmentManager.findFragmentByTag(tag)
        // A visible manifest is popped first, so opening another job replaces it instead of
        // stacking on top of it. Back from the new manifest therefore does not return to the old
        // one.
        if (current != null && current.isVisible) {
            supportFragmentManager.popBackStackImmediate()
        }
        supportFragmentManager.beginTransaction()
            .addToBackStack(tag)
            .replace(R.id.content_frame, fragment, tag)
            .commit()
    }

    // InsightsFragment.InsightsActionListener

    override fun savePrepTime(prepTimeCard: PrepTimeCard) {
        // A card without a prep time value saves nothing.
        prepTimeCard.prepTimeValue?.let { storeSettingsViewModel.updatePrepTime(it, CLOSED_MODE_ORIGIN) }
    }

    /**
     * The merchant keeps other hours than usual on the holiday: the hours screen lets them set them.
     */
    override fun dismissHoliday(holidayDate: String) {
        startActivity(StoreHoursActivity.newIntent(this))
    }

    override fun onUberMigrationRequested() {
        viewModel.showMigrationGuide()
    }

    // RoverIssuesDialogFragment.RoverIssuesDialogListener

    override fun onNoIssuesFound() {
        // With no issues to choose from, this only logs a warning and makes no view model call.
        Log.w(TAG, "No rover issues to choose from")
    }

    override fun onIssueSelected(roverId: String, type: String) {
        viewModel.reportIssueType(roverId, type)
    }

    override fun onDismissClicked() {
        analyticsLogWrapper.trackRoverIssueDialogDismissed()
    }

    companion object {
        private val TAG = JobListActivity::class.java.name
        /**
         * These extra keys are read by handleIntent and set by newPausedOrdersIntent and
         * newPrinterErrorIntent.
         */
        private const val EXTRA_PAUSED_ORDERS = "extra_paused_orders"
        private const val EXTRA_PRINTER_ERROR = "extra_printer_error"
        private const val CLOSED_MODE_ORIGIN = "Closed Mode Screen"
        private const val TOOLBAR_ORIGIN = "Toolbar"

        @JvmStatic
        fun activityClass(): Class<out Activity> = JobListActivity::class.java

        /**
         * Returns the same class as activityClass, for callers that use the getter form.
         */
        @JvmStatic
        fun getActivityClass(): Class<out Activity> = activityClass()

        @JvmStatic
        fun newIntent(context: Context): Intent = Intent(context, JobListActivity::class.java)

        /** Opens the screen on top of a fresh task, as after sign-in or onboarding. */
        @JvmStatic
        fun createIntent(context: Context): Intent = newIntent(context)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)

        @JvmStatic
        fun newPausedOrdersIntent(context: Context): Intent = newIntent(context)
            .putExtra(EXTRA_PAUSED_ORDERS, true)

        @JvmStatic
        fun newPrinterErrorIntent(context: Context): Intent = newIntent(context)
            .putExtra(EXTRA_PRINTER_ERROR, true)
    }
}
