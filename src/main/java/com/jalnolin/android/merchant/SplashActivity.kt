/*
 * Gates entry to the app behind permissions, location settings, connectivity and an update check,
 * then routes to either onboarding or the job list. onCreate calls checkPermissions, which trims
 * pendingPermissions and either asks for the rest or calls proceedToApp. proceedToApp asks the
 * ViewModel to check location settings, and its LiveData results come back through
 * handleLocationSettingsResult. From there startSplashFlow loads metadata once permissions,
 * location and the blocker state allow it. ViewModel events then open the update blocker or call
 * launchNextScreen, which plays a two-second transition before starting the next activity. The
 * flags and pendingPermissions are shared mutable state that every callback reads and changes.
 */
package com.jalnolin.android.merchant

import android.Manifest
import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.TransitionDrawable
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.service.notification.StatusBarNotification
import android.util.Log
import android.view.View
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.material.snackbar.Snackbar
import com.jalnolin.android.merchant.analytics.CrashReporter
import com.jalnolin.android.merchant.base.BaseActivity
import com.jalnolin.android.merchant.blocker.BlockerActivity
import com.jalnolin.android.merchant.blocker.BlockerUseCase
import com.jalnolin.android.merchant.dialog.AlertDialogButtonListener
import com.jalnolin.android.merchant.dialog.AlertDialogFragment
import com.jalnolin.android.merchant.dialog.AlertDialogFragment.Builder
import com.jalnolin.android.merchant.dialog.NoOpEventListener
import com.jalnolin.android.merchant.jobs.JobListActivity
import com.jalnolin.android.merchant.location.PlaceLocation
import com.jalnolin.android.merchant.network.NetworkMetaData
import com.jalnolin.android.merchant.onboard.OnBoardActivity
import com.jalnolin.android.merchant.service.util.Result
import com.jalnolin.android.merchant.sync.JobSyncHeartbeatService
import com.jalnolin.android.merchant.update.UpdateCheckViewModel
import com.jalnolin.android.merchant.update.UpdateType
import com.jalnolin.android.merchant.util.DeviceInfoHelper
import com.jalnolin.android.merchant.util.ErrorType
import com.jalnolin.android.merchant.util.EventObserver
import com.jalnolin.android.merchant.util.IntentHelper
import com.jalnolin.android.merchant.util.ViewUtils
import com.jalnolin.android.merchant.util.extensions.invisible
import kotlinx.android.synthetic.main.activity_splash.*
import java.util.concurrent.TimeUnit

/**
 * Implements OnRequestPermissionsResultCallback so that the system's answer to
 * requestRuntimePermissions arrives in onRequestPermissionsResult.
 */
class SplashActivity : BaseActivity(), ActivityCompat.OnRequestPermissionsResultCallback {
    companion object {
        private val TAG = SplashActivity::class.java.name

        /**
         * 1000 ms between launchNextScreen retries while it waits for the notification to appear.
         */
        private val RETRY_DELAY_MS = TimeUnit.SECONDS.toMillis(1)
        /**
         * 2000 ms, shared by both animators, the AnimatorSet and the background TransitionDrawable
         * so that all of them finish together.
         */
        private val ANIMATION_DURATION_MS = TimeUnit.SECONDS.toMillis(2)

        /**
         * The request codes tell the callbacks apart: 1001 is handled in
         * onRequestPermissionsResult, and 2002 and 3003 in onActivityResult.
         */
        private const val REQUEST_CALL_PERMISSIONS_AND_LOCATION_DETAILS = 1001
        private const val REQUEST_CHECK_SETTINGS = 2002
        private const val REQUEST_UPDATE_INTERCEPTOR = 3003
    }

    /**
     * Set true on success, and also when the settings error cannot be resolved, so the flow still
     * continues. Set false while the system resolution prompt is open.
     */
    private var locationEnabled = false
    /**
     * Only onStateChanged writes this. launchNextScreen does nothing while it is false.
     */
    private var hasInternet = false
    /**
     * Set once the blocker returns with code 2 or is cancelled. After that, startSplashFlow stops
     * reloading metadata.
     */
    private var blockerDismissed = false
    /**
     * This and both dialogs are built on first use and then reused, so a repeat call shows the
     * same instance.
     */
    private var permissionSnackbar: Snackbar? = null
    private var infoRationaleDialog: AlertDialogFragment? = null
    private var settingsRationaleDialog: AlertDialogFragment? = null

    /**
     * Lazy, so ViewModelProviders.of(this) runs on first use, which happens inside onCreate or
     * later.
     */
    private val viewModel: UpdateCheckViewModel by lazy {
        ViewModelProviders.of(this).get(UpdateCheckViewModel::class.java)
    }

    /**
     * Holds the permissions still missing. checkPermissions and onRequestPermissionsResult remove
     * entries, and an empty set means hasAllPermissions is true.
     */
    private val pendingPermissions = mutableSetOf(
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
    )

    /**
     * The no-argument Handler binds to the looper of the constructing thread, which is the main
     * thread, so delayed retries run on the UI thread.
     */
    private val mainHandler = Handler()

    /**
     * Checks if the user needs to see the rationale shown when they've denied requests in the past
     */
    private fun needsPermissionRationale(): Boolean {
        // Returns on the first permission that needs a rationale. An empty set gives false.
        pendingPermissions.forEach {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, it)) {
                Log.d(TAG, "Need rationale for $it")
                return true
            }
        }
        return false
    }

    /**
     * Show an informative rationale to the user explaining why the app needs the pending
     * permissions. Confirming it requests the permissions again.
     */
    private fun showInfoRationale() {
        // The Elvis operator keeps the first dialog that was built, so its button listener is
        // attached only once.
        infoRationaleDialog = infoRationaleDialog ?: Builder(
                getString(R.string.sp_rtp_message_required)
        ).apply {
            setTitle(getString(R.string.sp_rtp_title_required))
            setPositiveButton(getString(R.string.literal_ok))

        }.build().also {
            it.setButtonListener(object : NoOpEventListener() {
                override fun onPositiveClick() {
                    infoRationaleDialog?.dismiss()
                    // The new request lands in onRequestPermissionsResult again, which can bring
                    // the user back to this dialog.
                    requestRuntimePermissions()
                }
            })
        }
        showDialog(infoRationaleDialog!!, "INFO_RATIONALE_TAG")
    }

    private fun createNoInternetDialog(): AlertDialogFragment {
        val type = ErrorType.INTERNET_CHECK_FAILED
        return Builder(this, type).apply {
            setDismissOnButtonClick(true)
        }.build().also {
            it.setButtonListener(object : AlertDialogButtonListener {
                override fun onCloseClick() {
                    // No-op
                }

                override fun onPositiveClick() {
                    IntentHelper.openWifiSettings(this@SplashActivity)
                }

                override fun onNegativeClick() {
                    // The negative button retries startSplashFlow, which still needs permissions,
                    // location and an undismissed blocker before it does anything.
                    startSplashFlow()
                }
            })
            it.show(supportFragmentManager, type.name)
        }
    }

    /**
     * Asks the user to grant the pending permissions.
     */
    private fun requestRuntimePermissions() {
        Log.d(TAG, "Requesting Permission Dialog")
        // Converts the current set, so only the permissions that are still missing are requested.
        val permissions = pendingPermissions.toTypedArray()
        ActivityCompat.requestPermissions(
                this, permissions,
                REQUEST_CALL_PERMISSIONS_AND_LOCATION_DETAILS
        )
    }

    private fun showSnackbar() {
        // createPermissionSnackbar assigns the field, so the !! on the next line holds even when
        // the Elvis branch runs.
        permissionSnackbar ?: createPermissionSnackbar()
        permissionSnackbar!!.show()
    }

    private fun showDialog(fragment: AlertDialogFragment, tag: String) {
        // Dismisses an instance already on screen before showing it again, so the same fragment is
        // not shown twice at once.
        if (fragment.isVisible) {
            fragment.dismiss()
        }
        fragment.show(supportFragmentManager, tag)
    }

    /**
     * Shown when permissions are still missing and no rationale should be shown, so they have to
     * be granted from the app settings
     **/
    private fun showSettingsRationale() {
        settingsRationaleDialog = settingsRationaleDialog ?: Builder(
                getString(R.string.sp_rtp_message_settings, getString(R.string.app_name))
        ).apply {
            setTitle(getString(R.string.sp_rtp_title_settings))
            setPositiveButton(getString(R.string.literal_ok))
        }.build().also {
            it.setButtonListener(object : NoOpEventListener() {
                override fun onPositiveClick() {
                    settingsRationaleDialog?.dismiss()
                    // Shows the indefinite snackbar and then opens app settings. Tapping the
                    // snackbar's OK after returning re-runs checkPermissions.
                    showRetryState()
                }
            })
        }

        showDialog(settingsRationaleDialog!!, "SETTINGS_RATIONALE_TAG")
    }

    /**
     * Bind the ViewModel observers
     */
    private fun observeViewModel() {
        // Each observer uses the activity as lifecycle owner, so updates stop once it is
        // destroyed.
        with(viewModel) {
            locationSettings.observe(this@SplashActivity, Observer {
                handleLocationSettingsResult(it)
            })
            currentLocation.observe(this@SplashActivity, Observer {
                handlePlaceLocationResult(it)
            })
            // Both navigation events go through launchNextScreen, which moves on only if
            // permissions, internet and location all hold at that moment.
            loginRequired.observe(this@SplashActivity, EventObserver {
                launchNextScreen(OnBoardActivity.createIntent(this@SplashActivity))
            })
            experimentsLoaded.observe(this@SplashActivity, EventObserver {
                launchNextScreen(JobListActivity.newIntent(this@SplashActivity))
            })

            networkError.observe(this@SplashActivity, EventObserver {
                createNoInternetDialog()
            })

            // FORCE and REGULAR both open BlockerActivity for a result under
            // REQUEST_UPDATE_INTERCEPTOR. Any other value does nothing here.
            updateState.observe(this@SplashActivity, EventObserver {
                when (it) {
                    UpdateType.FORCE -> startActivityForResult(
                            BlockerActivity.createIntent(
                                    this@SplashActivity,
                                    BlockerUseCase.FORCED_APP_UPDATE
                            ), REQUEST_UPDATE_INTERCEPTOR
                    )
                    UpdateType.REGULAR -> startActivityForResult(
                            BlockerActivity.createIntent(
                                    this@SplashActivity,
                                    BlockerUseCase.REGULAR_APP_UPDATE
                            ), REQUEST_UPDATE_INTERCEPTOR
                    )
                    else -> {

                    }
                }
            })
        }
    }

    /**
     * Loads the metadata once all permissions are granted, location is enabled and the update
     * blocker has not been dismissed.
     */
    private fun startSplashFlow() {
        // Connectivity is not checked here, so metadata can load while offline. Navigation still
        // waits on hasInternet in launchNextScreen. Example: permissions granted and location on,
        // but the blocker dismissed, means no reload; onActivityResult routes through
        // routeAfterUpdateCheck instead.
        if (hasAllPermissions() && locationEnabled && !blockerDismissed) {
            viewModel.loadMetadata()
        }
    }

    private fun createBrandFadeAnimator(): ValueAnimator {
        // ofArgb interpolates in ARGB space from white to black, and each frame is applied to
        // brandText as a colour filter.
        return ValueAnimator.ofArgb(Color.WHITE, Color.BLACK).apply {
            duration = ANIMATION_DURATION_MS
            addUpdateListener {
                val color = it.animatedValue as Int
                brandText.setColorFilter(color)
            }
        }
    }

    private fun createStatusBarAnimator(): ValueAnimator {
        // Starts from whatever the status bar colour currently is and ends at white.
        return ValueAnimator.ofArgb(window.statusBarColor, Color.WHITE).apply {
            duration = ANIMATION_DURATION_MS
            addUpdateListener {
                val color = it.animatedValue as Int
                ViewUtils.setStatusBarColor(window, color)
                // Switch to a light status bar halfway through the animation
                if (it.animatedFraction == 0.5f) {
                    ViewUtils.setLightStatusBar(window, true)
                }
            }
        }
    }

    /**
     * True once every permission has been removed from pendingPermissions.
     */
    private fun hasAllPermissions(): Boolean {
        return pendingPermissions.isEmpty()
    }

    private fun launchNextScreen(intent: Intent) {
        // If any condition fails, the method returns without scheduling a retry. Only a later
        // observer event calls it again.
        if (hasAllPermissions() && hasInternet && locationEnabled) {
            // On Android O and later, wait until notification 20001 is active before moving on
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val manager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                // activeNotifications lists the notifications this app has posted, and find looks
                // for id 20001 among them.
                val foregroundNotification: StatusBarNotification? = manager.activeNotifications.find {
                    it.id == 20001
                }
                if (foregroundNotification == null) {
                    // Retry in a second, when hopefully the notification
                    // has appeared in the status bar
                    mainHandler.postDelayed({
                        launchNextScreen(intent)
                    }, RETRY_DELAY_MS)
                    return
                }
            }

            viewModel.startBackgroundLocationTracking(this)
            viewModel.fetchExperimentsWithLocation(this)

            // startTransition cross-fades the TransitionDrawable from its first layer (dark) to
            // its second (light).
            val background = TransitionDrawable(arrayOf(
                    ContextCompat.getDrawable(this, R.drawable.img_splash_background_dark),
                    ContextCompat.getDrawable(this, R.drawable.img_splash_background_light)
            ))

            backgroundImage?.setImageDrawable(background)

            // The set's duration is applied to both child animators, and playTogether runs them in
            // parallel.
            val animatorSet = AnimatorSet().apply {
                duration = ANIMATION_DURATION_MS
                playTogether(createStatusBarAnimator(), createBrandFadeAnimator())
                addListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationStart(animation: Animator) {
                        // The background transition starts with the animators and uses the same
                        // 2000 ms, converted to Int because startTransition takes an int.
                        background.startTransition(ANIMATION_DURATION_MS.toInt())
                        loadingIndicator.invisible()
                    }

                    override fun onAnimationEnd(animation: Animator) {
                        // finish after startActivity removes the splash from the back stack.
                        startActivity(intent)
                        finish()
                    }
                })
            }
            animatorSet.start()
        }
    }

    /**
     * Handles the result from prompting the user to enable location services
     */
    private fun handleLocationSettingsResult(
            result: Result<Boolean>?
    ) {
        Log.d(TAG, "Location Settings Response: ${result?.data}")
        // A null result falls back to ERROR through the Elvis operator, so it is handled like a
        // failure with a null exception.
        when (result?.status ?: Result.Status.ERROR) {
            Result.Status.SUCCESS -> {
                locationEnabled = true
                // The current-location result arrives in handlePlaceLocationResult, which
                // continues with startSplashFlow.
                viewModel.requestCurrentLocation(this)
            }
            else -> handleLocationSettingsException(result?.error)
        }
    }

    private fun handleLocationSettingsException(exception: Exception?) {
        var shouldPrompt = false
        exception?.run {
            // Only a ResolvableApiException can show the system prompt. Its answer returns through
            // onActivityResult under REQUEST_CHECK_SETTINGS.
            if (exception is ResolvableApiException) {
                try {
                    locationEnabled = false
                    Log.d(TAG, "Prompting to enable location")
                    exception.startResolutionForResult(
                            this@SplashActivity,
                            REQUEST_CHECK_SETTINGS
                    )
                    shouldPrompt = true
                } catch (exception: Exception) {
                    Log.e(TAG, "Exception while trying to prompt for location", exception)
                    CrashReporter.recordException(exception)
                }
            }
        }

        // Reached for a null exception, a non-resolvable one, or a failed prompt. Location is
        // treated as enabled and the flow goes on, reporting the exception, or an
        // IllegalArgumentException when none was given.
        if (!shouldPrompt) {
            locationEnabled = true
            startSplashFlow()
            val sendResult = exception ?: IllegalArgumentException(
                    "Unknown location settings error"
            )
            CrashReporter.recordException(sendResult)
        }
    }

    /**
     * Logs the current location result and continues the splash flow.
     */
    private fun handlePlaceLocationResult(result: Result<PlaceLocation>?) {
        Log.d(TAG, "Place Location Resource: status - ${result?.status} ; " +
                "data - ${result?.data}")
        // The flow continues whatever the status is. The location result is only logged.
        startSplashFlow()
    }

    private fun onLocationDenied() {
        // Denying the settings prompt still re-runs the settings check, which can show the prompt
        // again.
        proceedToApp()
    }

    private fun showRetryState() {
        showSnackbar()
        IntentHelper.openAppSettings(this)
    }

    private fun requestPermissionFlow() {
        // A rationale is needed when the system reports that the user has denied one of the
        // pending permissions before.
        if (needsPermissionRationale()) {
            showInfoRationale()
        } else {
            requestRuntimePermissions()
        }
    }

    private fun proceedToApp() {
        viewModel.checkLocationSettings(this)
    }

    private fun checkPermissions() {
        if (hasAllPermissions()) {
            Log.d(TAG, "All permissions granted")
            proceedToApp()
        } else {
            // Don't prompt for the READ_PHONE_STATE permission on devices
            // that don't support it/don't need it
            if (!DeviceInfoHelper.hasSimCard(this) &&
                    !DeviceInfoHelper.isAffectedAndroidVersion()) {
                Log.d(TAG, "SIM Card is not available/OS doesn't require READ_PHONE_STATE permission")
                pendingPermissions.remove(Manifest.permission.READ_PHONE_STATE)
            }

            // Iterates over a copy because removing from the set while iterating it directly
            // throws ConcurrentModificationException.
            pendingPermissions.toList().forEach {
                if (DeviceInfoHelper.hasPermission(this, it)) {
                    Log.d(TAG, "$it permission already granted.")
                    pendingPermissions.remove(it)
                }
            }

            if (hasAllPermissions()) {
                proceedToApp()
            } else {
                Log.d(TAG, "Need $pendingPermissions permission(s) before proceeding")
                // The snackbar is only created here. It is shown later, through showRetryState.
                createPermissionSnackbar()
                requestPermissionFlow()
            }
        }
    }

    private fun createPermissionSnackbar() {
        // Anchored to brandText and indefinite, so it stays until OK is tapped. Its action re-runs
        // checkPermissions, which re-reads the granted state after the user returns from settings.
        permissionSnackbar = Snackbar.make(brandText!!, getString(R.string.sp_rtp_message_cannot_proceed),
                Snackbar.LENGTH_INDEFINITE).also {
            ViewUtils.styleSnackbar(it, this)
            it.setAction(R.string.literal_ok) {
                checkPermissions()
            }
        }
    }

    private fun bindWifiSettingsButton() {
        wifiSettingsButton.setOnClickListener {
            IntentHelper.openWifiSettings(this)
        }
    }

    override fun onStateChanged(metaData: NetworkMetaData?) {
        // Null metadata counts as offline. Offline shows noInternetView and hides brandText, and
        // online does the reverse.
        hasInternet = metaData?.isConnected() ?: false
        noInternetView.visibility = if (hasInternet) View.GONE else View.VISIBLE
        brandText.visibility = if (!hasInternet) View.GONE else View.VISIBLE
        startSplashFlow()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        Log.d(TAG, "onActivityResult:\nreqCode: $requestCode \nresultCode $resultCode")

        when (requestCode) {
            // Both branches end in checkLocationSettings, because onLocationDenied delegates to
            // proceedToApp.
            REQUEST_CHECK_SETTINGS -> {
                if (resultCode != RESULT_OK) {
                    onLocationDenied()
                } else {
                    proceedToApp()
                }
            }

            REQUEST_UPDATE_INTERCEPTOR -> {
                // Only result code 2 or RESULT_CANCELED routes onward. Any other code leaves the
                // splash waiting.
                if (resultCode == 2 || resultCode == RESULT_CANCELED) {
                    viewModel.routeAfterUpdateCheck()
                    // Set after routing, so later startSplashFlow calls no longer reload metadata.
                    blockerDismissed = true
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        (application as MerchantApplication).appComponent.inject(this)
        setContentView(R.layout.activity_splash)
        // checkPermissions can call proceedToApp before the observers are bound. LiveData delivers
        // its latest value to an observer added later, so a result posted before observeViewModel
        // runs is still handled.
        checkPermissions()
        observeViewModel()
        bindWifiSettingsButton()

        // Starts the heartbeat service with a fixed action string each time the activity is
        // created.
        JobSyncHeartbeatService.startAction(this, "com.jalnolin.android.merchant.START")
    }

    override fun onRequestPermissionsResult(
            requestCode: Int,
            permissions: Array<out String>,
            grantResults: IntArray
    ) {
        when (requestCode) {
            REQUEST_CALL_PERMISSIONS_AND_LOCATION_DETAILS -> {
                // Empty result arrays come from an interrupted request. In that case nothing
                // happens and the user stays on the splash.
                if (grantResults.isNotEmpty()) {

                    // permissions and grantResults are parallel arrays. Denied entries stay in
                    // pendingPermissions.
                    permissions.forEachIndexed { i, permission ->
                        if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                            Log.d(TAG, "$permission was Granted")
                            pendingPermissions.remove(permission)
                        }
                    }

                    // All granted means proceed. If any permission still warrants a rationale, the
                    // info dialog is shown. Otherwise the permissions can only be granted from
                    // settings, so the settings dialog is shown.
                    if (hasAllPermissions()) {
                        proceedToApp()
                    } else if (needsPermissionRationale()) {
                        showInfoRationale()
                    } else {
                        showSettingsRationale()
                    }
                }
            }
        }
    }
}
