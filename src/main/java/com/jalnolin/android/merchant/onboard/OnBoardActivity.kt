/*
 * Runs the merchant on-boarding and login screens by observing OnBoardViewModel, swapping
 * fragments into the fragment container and reacting to local broadcasts from
 * OnBoardStatusService. onCreate attaches the view model observers and then sets up the views. The
 * session-check and login-cache results pick an activation or login fragment. An intent response
 * shows the phone number and PIN and starts the status service, whose ack, success and error
 * broadcasts drive phone login. Place results lead to a picker or confirm page, and confirming
 * ends in kiosk mode or the job list. isOnBoardingActivation, isSingleResult and one cached
 * analytics builder are shared across these handlers.
 */
package com.jalnolin.android.merchant.onboard

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.graphics.PorterDuff
import android.location.Location
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.jalnolin.android.merchant.MerchantApplication
import com.jalnolin.android.merchant.R
import com.jalnolin.android.merchant.ViewIds
import com.jalnolin.android.merchant.analytics.AnalyticsTracker
import com.jalnolin.android.merchant.analytics.CrashReporter
import com.jalnolin.android.merchant.base.BaseActivity
import com.jalnolin.android.merchant.dialog.AlertDialogFragment
import com.jalnolin.android.merchant.dialog.NoOpEventListener
import com.jalnolin.android.merchant.helpsupport.HelpCenterSource
import com.jalnolin.android.merchant.helpsupport.HelpSupportDialog
import com.jalnolin.android.merchant.jobs.JobListActivity
import com.jalnolin.android.merchant.location.PlaceLocation
import com.jalnolin.android.merchant.login.InternalToolsActivity
import com.jalnolin.android.merchant.network.NetworkMetaData
import com.jalnolin.android.merchant.service.model.error.NetworkError
import com.jalnolin.android.merchant.service.model.onboard.OnBoardIntentResponse
import com.jalnolin.android.merchant.service.model.onboard.OnBoardStatus
import com.jalnolin.android.merchant.service.model.place.Place
import com.jalnolin.android.merchant.service.util.Result
import com.jalnolin.android.merchant.sync.DeviceInfoReporter
import com.jalnolin.android.merchant.util.DrawableBuilder
import com.jalnolin.android.merchant.util.ErrorType
import com.jalnolin.android.merchant.util.EventObserver
import com.jalnolin.android.merchant.util.IntentHelper
import com.jalnolin.android.merchant.util.TimeConstants
import com.jalnolin.android.merchant.util.ViewUtils
import com.jalnolin.android.merchant.util.extensions.dismissDialog
import com.jalnolin.android.merchant.util.extensions.showOrHide
import com.jalnolin.android.merchant.view.ButtonStyle
import com.jalnolin.android.merchant.widgets.ProgressIndicatorButton
import javax.inject.Inject

/**
 * Hosts the on-boarding screens
 */
class OnBoardActivity : BaseActivity(),
    OnBoardFragment.OnBoardFragmentEvents,
    PlacePickerFragment.PlacePickerCallback,
    PlaceConfirmFragment.PlaceConfirmListener,
    HelpSupportDialog.HelpSupportListener {

    /**
     * TAG labels log lines and is also the fragment tag of the unrecoverable-error dialog.
     */
    companion object {
        private val TAG = OnBoardActivity::class.java.name ?: ""

        /**
         * Builds an explicit intent with no extras; the activity reads nothing from its starting
         * intent.
         */
        fun createIntent(fromActivity: Context): Intent {
            return Intent(fromActivity, OnBoardActivity::class.java)
        }
    }

    /**
     * Holds the last fragment passed to showFragment (activation or login), so errors and phone
     * verification reach whichever screen is current.
     */
    private var contentFragment: OnBoardFragment? = null
    /**
     * Set only when the pick list is loaded; onBackPressed checks its visibility.
     */
    private var placeListFragment: PlacePickerFragment? = null
    /**
     * Set whenever a confirm page is loaded, from either a single match or a picker selection;
     * read for visibility in back handling and the error dialog.
     */
    private var confirmPlaceFragment: PlaceConfirmFragment? = null
    /**
     * Keeps the open help dialog so setHelpSupportVisible can dismiss it before toggling the
     * screen.
     */
    private var helpSupportFragment: HelpSupportDialog? = null
    /**
     * Created on first use by getAnalyticsBuilder and reused for every later event.
     */
    private var analyticsBuilder: OnBoardEvent.Builder? = null

    /**
     * True during activation and set false by every login path; it picks kiosk mode or the job
     * list after confirming, and the cancel dialog type.
     */
    private var isOnBoardingActivation = true
    /**
     * Recorded by handlePlaceResults; while true, a back request opens the cancel dialog instead
     * of popping the screen.
     */
    private var isSingleResult = false
    /**
     * Set from the ack broadcast; once true, a later intent response does not start the status
     * service again.
     */
    private var isAcked = false

    @Inject lateinit var analyticsLogWrapper: AnalyticsTracker
    @Inject lateinit var telemetryManager: DeviceInfoReporter

    /**
     * Assigned in setupViews during onCreate, before onResume first registers the receiver.
     */
    private lateinit var localBroadcastManager: LocalBroadcastManager
    /**
     * Resolved through ViewModelProviders against this activity, so the same view model instance
     * is returned while the activity scope lives.
     */
    private val viewModel: OnBoardViewModel by lazy {
        ViewModelProviders.of(this).get(OnBoardViewModel::class.java)
    }

    /**
     * Actions are added once in setupViews; every registration reuses this same filter.
     */
    private val receiverFilter = IntentFilter()
    /**
     * Starts at the mock location so distance checks have a reference before any fix; successful
     * updates with coordinates replace it, and errors reset it to the mock.
     */
    private var currentLocation: PlaceLocation? = PlaceLocation.createMock()
    /**
     * Empty until the view model's phoneNumber emits; the error message and the help dialog read
     * whatever value is current.
     */
    private var merchantSupportNumber = ""

    /**
     * Resolved lazily because resources can't be read while the activity object is still being
     * constructed.
     */
    private val buttonWhiteColor by lazy {
        ContextCompat.getColor(this, R.color.button_white_default)
    }
    private val rippleColor by lazy {
        ContextCompat.getColor(this, R.color.background_ripple)
    }
    private val lightContrastColor by lazy {
        ContextCompat.getColor(this, R.color.background_light_contrast)
    }
    private val dividerColor by lazy {
        ContextCompat.getColor(this, R.color.divider_default)
    }

    /**
     * Handle receiving broadcast intents
     */
    private val onBoardReceiver = object : BroadcastReceiver() {
        // Ignores any intent whose action is null or empty or whose ON_BOARD_EVENT_PROPERTY extra
        // is missing or empty. Otherwise it dispatches by action: an ack passes the flag on,
        // success passes the uuid, and an error passes the reason.
        override fun onReceive(context: Context, intent: Intent) {
            val eventProperty = intent.getStringExtra("ON_BOARD_EVENT_PROPERTY") ?: ""
            if (TextUtils.isEmpty(eventProperty) || TextUtils.isEmpty(intent.action)) return
            when(intent.action) {
                "com.jalnolin.android.merchant.service.ON_BOARD_ACK" -> {
                    // String.toBoolean is true only for "true" in any letter case, so an ack of
                    // "yes" or "1" sets false and restarts the service with slowMode false.
                    isAcked = eventProperty.toBoolean()
                    startStatusService(isAcked)
                }
                "com.jalnolin.android.merchant.service.ON_BOARD_SUCCESS" -> {
                    handleOnBoardSuccess(eventProperty)
                }
                "com.jalnolin.android.merchant.service.ON_BOARD_ERROR" -> {
                    handleOnBoardError(eventProperty)
                }
            }
        }
    }

    /**
     * Handles network errors reported by the view model
     */
    private fun handleNetworkError(networkError: NetworkError?) {
        // A null error is replaced by a default one; only the unauthorized code maps to
        // INVALID_CREDENTIALS, and every other code shows the default error.
        val error = networkError ?: NetworkError.defaultError("")
        var errorType = OnBoardError.DEFAULT
        if (error.code == NetworkError.ERROR_CODE_UNAUTHORIZED) {
            errorType = OnBoardError.INVALID_CREDENTIALS
        }
        contentFragment?.showOnBoardError(errorType)
    }

    private fun handleOnBoardError(reason: String?) {
        // A null reason is passed as an empty string. SESSION_INVALID re-registers the FCM token
        // with true and shows no error.
        val errorReason = OnBoardStatus.ErrorReason.getErrorReason(reason ?: "")
        if (OnBoardStatus.ErrorReason.SESSION_INVALID == errorReason) {
            viewModel.registerFcmToken(true)
        } else {
            // Reasons other than the two merchant cases, including unknown or empty ones, fall to
            // the intent API failure.
            val errorType = when(errorReason) {
                OnBoardStatus.ErrorReason.MERCHANT_NOT_FOUND -> {
                    OnBoardError.ON_BOARD_MERCHANT_NOT_FOUND_FAILURE
                }
                OnBoardStatus.ErrorReason.MULTIPLE_MERCHANTS -> {
                    OnBoardError.ON_BOARD_MULTIPLE_MERCHANT_FAILURE
                }
                else -> {
                    OnBoardError.ON_BOARD_INTENT_API_FAILURE
                }
            }
            contentFragment?.showOnBoardError(errorType)
            // The event is built from the shared builder with the error type's enum name attached.
            val analyticsEvent = getAnalyticsBuilder().let { analyticsEvent ->
                analyticsEvent.setLoginMethod(false)
                analyticsEvent.setOnBoardError(errorType.name)
                analyticsEvent.build()
            }
            analyticsLogWrapper.trackPinAuthError(analyticsEvent)
        }
    }

    /**
     * Shows the given on-boarding fragment in the fragment container
     */
    private fun showFragment(fragment: OnBoardFragment) {
        // The reference is updated after the replace so later calls address the fragment just
        // shown.
        loadAndReplaceSupportFragment(fragment, R.id.fragmentContainer)
        contentFragment = fragment
    }

    private fun openInternalTools() {
        val intent = Intent(this, InternalToolsActivity::class.java)
        startActivity(intent)
    }

    /**
     * slowMode is passed straight into the service's start intent. It is true only after an ack of
     * "true".
     */
    private fun startStatusService(slowMode: Boolean) {
        Log.d(TAG, "Starting on board intent status check service, isSlowMode: $slowMode")
        // Uses startForegroundService, so on newer platforms the service must promote itself to
        // the foreground soon after starting.
        ContextCompat.startForegroundService(this, OnBoardStatusService.createStartIntent(this, slowMode))
    }

    /**
     * The uuid from the success broadcast serves both as the phone login key and as the merchant
     * uuid in analytics.
     */
    private fun handleOnBoardSuccess(uuid: String) {
        viewModel.loginWithPhone(uuid)
        val analyticsEvent = getAnalyticsBuilder().let { analyticsEvent ->
            analyticsEvent.setLoginMethod(false)
            analyticsEvent.setMerchantUuid(uuid)
            analyticsEvent.build()
        }
        analyticsLogWrapper.trackPinAuthSuccess(analyticsEvent)
    }

    /**
     * The activity finishes one second after the job list starts, on a Handler bound to the
     * calling thread's looper, so it stays behind the new screen briefly.
     */
    private fun navigateToJobList() {
        val intent = JobListActivity.createIntent(this)
        startActivity(intent)
        Handler().postDelayed( { finish() }, TimeConstants.ONE_SECOND.toLong())
    }

    /**
     * Unlike the job-list path, this finishes immediately after starting the kiosk-mode screen.
     */
    private fun navigateToKioskMode() {
        val analyticsEvent = getAnalyticsBuilder().build()
        analyticsLogWrapper.trackViewedActivationSuccessScreen(analyticsEvent)
        val intent = EnableKioskModeActivity.createIntent(this, true)
        startActivity(intent)
        finish()
    }

    /**
     * Evaluates location result and updates current location cache object
     */
    private fun handleLocationUpdate(response: Result<PlaceLocation>?) {
        // A null response counts as ERROR and resets to the mock. A SUCCESS whose location lacks
        // coordinates leaves the previous value in place.
        Log.d(TAG, "Location update response: $response")
        val result = response?.status ?: Result.Status.ERROR
        when (result) {
            Result.Status.SUCCESS -> {
                response?.let {
                    // A SUCCESS result is expected to carry data; a null payload here throws.
                    val location = it.data!!
                    if (location.hasCoordinates) {
                        currentLocation = location
                        Log.i(TAG, "Updated Current Location: $currentLocation")
                    }
                }
            }
            else -> {
                // Falls back to the default (SF) location
                currentLocation = PlaceLocation.createMock()
                Log.w(TAG, "Invalid location response, use SF LatLng: $currentLocation")
            }
        }
    }

    /**
     * Handles listening to on-boarding intent creation response
     */
    private fun handleIntentResponse(response: Result<OnBoardIntentResponse>?)  {
        // On success with a null payload nothing happens: no screen change, no analytics and no
        // status service.
        Log.d(TAG, "On-board intent Response: $response")
        if (response != null && response.isSuccess) {
            val intentResponse = response.data
            if (intentResponse != null) {
                contentFragment?.showPhoneVerification(intentResponse.phoneNumber,
                    intentResponse.pin)
                // Clears the failure reason on the shared builder, which may still hold one from
                // an earlier failed attempt.
                val analyticsEvent = getAnalyticsBuilder().let { analyticsEvent ->
                    analyticsEvent.setFailureReason(null)
                    analyticsEvent.build()
                }
                analyticsLogWrapper.trackPinSessionCreated(analyticsEvent)
                // If an ack already arrived, its handler has started the service with the acked
                // mode, so it is not restarted here in normal mode.
                if (!isAcked) startStatusService(false)
            }
        } else {
            contentFragment?.showOnBoardError(OnBoardError.ON_BOARD_INTENT_API_FAILURE)
            val analyticsEvent = getAnalyticsBuilder().let { analyticsEvent ->
                val failureReason = response?.networkError?.message ?: response?.error?.message
                analyticsEvent.setFailureReason(failureReason ?: "Missing error data on resource")
                analyticsEvent.build()
            }
            analyticsLogWrapper.trackPinSessionFailure(analyticsEvent)
        }
    }

    /**
     * Any exception is wrapped, logged and sent to CrashReporter instead of propagating, so
     * onPause and registerReceiver carry on.
     */
    private fun unregisterReceiver() {
        try {
            localBroadcastManager.unregisterReceiver(onBoardReceiver)
        } catch (exception: Exception) {
            val e = Exception("Ex while trying to unregister receiver: ${exception.message}")
            Log.e(TAG, "Unregister Exception\n", e)
            CrashReporter.recordException(e)
        }
    }

    /**
     * Unregistering first keeps a single registration. LocalBroadcastManager would otherwise
     * record the receiver again and deliver each broadcast twice, since setupViews and onResume
     * both register.
     */
    private fun registerReceiver() {
        unregisterReceiver()
        localBroadcastManager.registerReceiver(onBoardReceiver, receiverFilter)
    }

    /**
     * Prepares all used screen views
     */
    private fun setupViews() {
        // The three actions must match those the receiver's when branch handles; an action added
        // here without a branch would be received and ignored.
        localBroadcastManager = LocalBroadcastManager.getInstance(this)
        receiverFilter.addAction("com.jalnolin.android.merchant.service.ON_BOARD_ACK")
        receiverFilter.addAction("com.jalnolin.android.merchant.service.ON_BOARD_SUCCESS")
        receiverFilter.addAction("com.jalnolin.android.merchant.service.ON_BOARD_ERROR")
        registerReceiver()

        val wifiButton = findViewById<ProgressIndicatorButton>(ViewIds.wifiSettingsButton)
        wifiButton.setOnClickListener {
            IntentHelper.openWifiSettings(this)
        }

        val helpButton = findViewById<ImageView>(ViewIds.onBoardHelpButton)
        helpButton.setOnClickListener {
            showHelpSupport(HelpCenterSource.ON_BOARD_FAB)
            val analyticsEvent = getAnalyticsBuilder().build()
            analyticsLogWrapper.trackViewedHelpCard(analyticsEvent)
        }
        // The help button's oval background is built from the lazily resolved colors.
        val helpDrawable = DrawableBuilder.createOval(helpButton.context).let {
            it.setDefaultColor(buttonWhiteColor)
            it.setStrokeWidth(dividerColor)
            it.setEnabledColor(lightContrastColor)
            it.setTintColor(rippleColor)
            it.build()
        }
        helpButton.background = helpDrawable

        // The privacy button opens the same help dialog with the privacy source, which gets its
        // own title and no support number.
        val privacyButton = findViewById<ProgressIndicatorButton>(ViewIds.privacyPolicyButton)
        privacyButton.setOnClickListener {
            showHelpSupport(HelpCenterSource.PRIVACY_POLICY)
            val analyticsEvent = getAnalyticsBuilder().build()
            analyticsLogWrapper.trackPrivacyPolicyButtonClicked(analyticsEvent)
        }
    }

    /**
     * Add shared view elements to transition from Location summary to Place Confirm page
     */
    private fun showPlaceDetail(place: Place, sharedViewsList: List<View>) {
        // Reads the first shared view, so the list must hold at least one view. If it has no
        // transition name, a fixed fallback is assigned to the view so it and the confirm fragment
        // share one name.
        val sharedViewTransitionName = ViewCompat.getTransitionName(sharedViewsList[0]) ?: {
            val fallback = "sharedViewTransitionFallbackName"
            ViewCompat.setTransitionName(sharedViewsList[0], fallback)
            fallback
        }()
        val fragment = PlaceConfirmFragment.newInstance(place, sharedViewTransitionName)
        confirmPlaceFragment = fragment
        // Passing the shared views and PlaceConfirmFragment.TAG lets the replace animate those
        // views into the confirm page.
        loadAndReplaceSupportFragment(fragment, R.id.fragmentContainer, PlaceConfirmFragment.TAG, sharedViewsList)
    }

    /**
     * Present warning dialog when a place selection is over 3000 meters away from current location
     */
    private fun showConfirmLocationDialog(place: Place, sharedViewsList: List<View>) {
        // Positive and negative clicks each log their own event; only the positive one moves on to
        // the confirm page.
        val confirmDialog = AlertDialogFragment.Builder(this, ErrorType.CONFIRM_LOCATION).build()
        confirmDialog.setButtonListener(object : NoOpEventListener() {
            override fun onPositiveClick() {
                showPlaceDetail(place, sharedViewsList)

                analyticsLogWrapper.trackConfirmedLocationOnDistancePrompt(getAnalyticsBuilder().build())
                analyticsLogWrapper.trackPlaceConfirmViewed(getAnalyticsBuilder().build())
            }

            override fun onNegativeClick() {
                val analyticsEvent = getAnalyticsBuilder().build()
                analyticsLogWrapper.trackDismissedDistanceWarningPrompt(analyticsEvent)
            }
        })
        confirmDialog.show(supportFragmentManager, ErrorType.CONFIRM_LOCATION.name)
    }

    /**
     * Shows the matching places: the confirm page for a single match, otherwise a pick list
     */
    private fun handlePlaceResults(result: Pair<List<Place>, Boolean>) {
        // Hides the help container while a place page is shown. Exactly one place goes to the
        // confirm page; zero or several go to the pick list, so an empty result also shows the
        // picker.
        setFormEnabled(false)
        val places = result.first
        isSingleResult = places.size == 1
        if (isSingleResult) {
            val place = places[0]
            // There's only one place match so transition directly to place confirm page
            val fragment = PlaceConfirmFragment.newInstance(place, "")
            confirmPlaceFragment = fragment
            loadAndReplaceSupportFragment(fragment, R.id.fragmentContainer)
            val analyticsEvent = getAnalyticsBuilder().let {
                it.setNumberOfPlaces(1)
                it.setLocationInfo(place.uuid, place.name)
                it.setMerchantUuid(place.postalMerchantUuid)
                it.build()
            }
            analyticsLogWrapper.trackPlaceConfirmViewed(analyticsEvent)
        } else {
            // Display place pick list
            val fragment = PlacePickerFragment.newInstance(ArrayList(places), result.second)
            placeListFragment = fragment
            loadAndReplaceSupportFragment(fragment, R.id.fragmentContainer)
            val analyticsEvent = getAnalyticsBuilder().let {
                it.setNumberOfPlaces(places.size)
                it.build()
            }
            analyticsLogWrapper.trackPlacePickerViewed(analyticsEvent)
        }
    }

    /**
     * The incoming message is only logged and sent to analytics. The user sees a generic text with
     * the support number, which is empty if none has arrived yet.
     */
    private fun showUnrecoverableError(message: String?) {
        val messageText = message ?: ""
        Log.d(TAG, "Unrecoverable on-boarding error: $messageText")
        val genericMessageText = getString(R.string.ob_error_unrecoverable_msg, merchantSupportNumber)
        val dialog = AlertDialogFragment.Builder(genericMessageText).let { builder ->
            builder.setTitle(getString(R.string.error_something_went_wrong))
            builder.setPositiveButton(getString(R.string.literal_got_it), ButtonStyle.PRIMARY_GREEN)
            builder.build()
        }
        dialog.setButtonListener(object : NoOpEventListener() {
            override fun onPositiveClick() {
                // If the confirm page is showing, its loading state is cleared; otherwise the
                // email login form is shown, but only when the content fragment reports it can
                // take updates.
                val loading = confirmPlaceFragment?.isVisible ?: false
                if (loading) {
                    confirmPlaceFragment?.setConfirmLoading(false)
                } else if (contentFragment?.isReadyForUpdates() == true) {
                    contentFragment?.showEmailLoginForm()
                }
            }
        })
        dialog.show(supportFragmentManager, TAG)
        val analyticsEvent = getAnalyticsBuilder().let {
            it.setOnBoardError(messageText)
            it.build()
        }
        analyticsLogWrapper.trackOnBoardErrorPrompted(analyticsEvent)
    }

    /**
     * The stop request also goes through startForegroundService, with the service's stop intent;
     * it runs when places arrive and in onStop.
     */
    private fun stopStatusService() {
        ContextCompat.startForegroundService(this, OnBoardStatusService.createStopIntent(this))
    }

    /**
     * Observers are attached first. The two calls at the end start the location and login-method
     * requests whose results these observers handle.
     */
    private fun observeViewModel() {
        // Listen for on-boarding intent response
        viewModel.onBoardIntent.observe(this, Observer { response -> handleIntentResponse(response) })

        // Listen for location updates
        viewModel.currentLocation.observe(this, Observer { response -> handleLocationUpdate(response) })

        // Listen for merchant support number response
        viewModel.phoneNumber.observe(this, Observer { uuid -> merchantSupportNumber = uuid ?: "" })

        // Listen for login errors
        viewModel.networkError.observe(this, Observer { networkError -> handleNetworkError(networkError) })

        // Listen for unrecoverable on-boarding errors
        viewModel.placesMessage.observe(this, Observer { message -> showUnrecoverableError(message) })

        // Listen for session check response
        viewModel.sessionCheck.observe(this, EventObserver { isOnBoardingAvailable ->
            isOnBoardingActivation = true
            // The fragment gets the inverse of availability, and the form is enabled only when
            // on-boarding is available.
            showFragment(ActivationFragment.newInstance(!isOnBoardingAvailable))
            if (isOnBoardingAvailable) setFormEnabled()
            telemetryManager.uploadDeviceInfo()
            val analyticsEvent = getAnalyticsBuilder().build()
            analyticsLogWrapper.trackViewedActivationScreen(analyticsEvent)
        })

        // Listen for email login cache result
        viewModel.emailLoginRequired.observe(this, EventObserver {
            isOnBoardingActivation = false
            // true selects the email form here; showLogin passes !isPhoneLogin for the same
            // reason.
            showFragment(LoginFragment.newInstance(true))
            setFormEnabled()
            val analyticsEvent = getAnalyticsBuilder().let {
                it.setLoginMethod(false)
                it.build()
            }
            analyticsLogWrapper.trackViewedLoginScreen(analyticsEvent)
        })

        // Listen for phone login cache result
        viewModel.phoneLoginRequired.observe(this, EventObserver {
            isOnBoardingActivation = false
            // Unlike the email path, the phone path does not re-enable the form.
            showFragment(LoginFragment.newInstance(false))
            val analyticsEvent = getAnalyticsBuilder().let {
                it.setLoginMethod(true)
                it.build()
            }
            analyticsLogWrapper.trackViewedLoginScreen(analyticsEvent)
        })

        // Listen for place selection response from Places API
        viewModel.placesWithSelection.observe(this, EventObserver { result ->
            // Stop polling for on-boarding session status once places are returned
            stopStatusService()
            // Places go on to handlePlaceResults only after the stop request has been sent.
            handlePlaceResults(result)
        })

        // Listen for response succeeding Enable Kiosk Mode place confirm action
        viewModel.kioskModeResult.observe(this, EventObserver {
            // Activation continues to kiosk mode, login goes straight to the job list
            if (isOnBoardingActivation) {
                navigateToKioskMode()
            } else {
                navigateToJobList()
            }
        })

        // Passes the activity itself; each result, success or error, arrives through
        // handleLocationUpdate.
        viewModel.fetchCurrentLocation(this)

        // Check for existing app login preferences
        viewModel.checkLoginMethod()
    }

    /**
     * Displays or hides help and support action view
     */
    private fun setHelpSupportVisible(visible: Boolean) {
        // Any open dialog is dismissed first, and the result of dismissDialog replaces the stored
        // reference. Showing help then hides the help container and fragment content and dims the
        // screen; hiding reverses all three.
        helpSupportFragment = helpSupportFragment?.let { dismissDialog(it) }
        setFormEnabled(!visible)
        val content = findViewById<FrameLayout>(ViewIds.fragmentContainer)
        content.showOrHide(!visible)
        setScreenDimmed(visible)
    }

    /**
     * Calculates the distance in meters between the current location and the given place
     */
    private fun distanceFromCurrent(place: Place): Float {
        // With no location the distance is 0, which never exceeds the warning threshold, so the
        // place goes straight to confirm.
        val currentLatLng = currentLocation ?: return 0f
        // The provider strings only label the two Location objects. distanceTo returns meters
        // between the two coordinate pairs.
        return Location("KEY_CURRENT_LOCATION").let {
            it.latitude = currentLatLng.latitude
            it.longitude = currentLatLng.longitude
            it
        }.distanceTo(Location("KEY_SELECTED_PLACE_LOCATION").let {
            it.latitude = place.latitude
            it.longitude = place.longitude
            it
        })
    }

    /**
     * Returns the cached analytics builder, creating it on first use
     */
    private fun getAnalyticsBuilder(): OnBoardEvent.Builder = analyticsBuilder ?: {
        val builder = OnBoardEvent.Builder(isOnBoardingActivation, this)
        analyticsBuilder = builder
        currentLocation?.let { builder.setLocation(it) }
        builder
    }()

    /**
     * Gives fragments the same cached builder, so their events share its activation flag and
     * location.
     */
    override fun newAnalyticsBuilder(): OnBoardEvent.Builder = getAnalyticsBuilder()

    /**
     * Handles a place selection and proceeds to confirm place page
     */
    override fun onPlaceSelected(place: Place, sharedViewsList: List<View>) {
        // The comparison is strict. At 3500 m the warning dialog appears, while exactly 3000 m
        // goes straight to the confirm page; both events record the distance.
        val distance = distanceFromCurrent(place)
        val minDistanceMeters = 3000
        if (distance > minDistanceMeters) {
            showConfirmLocationDialog(place, sharedViewsList)

            val analyticsEvent = getAnalyticsBuilder().let {
                it.setLocationInfo(place.uuid, place.name)
                it.setDistanceMeters(distance)
                it.build()
            }
            analyticsLogWrapper.trackDistanceWarningPromptShown(analyticsEvent)
        } else {
            showPlaceDetail(place, sharedViewsList)

            val analyticsEvent = getAnalyticsBuilder().let {
                it.setLocationInfo(place.uuid, place.name)
                it.setDistanceMeters(distance)
                it.build()
            }
            analyticsLogWrapper.trackPlaceConfirmViewed(analyticsEvent)
        }
    }

    /**
     * Enables kiosk mode for the confirmed place
     */
    override fun onPlaceConfirmed(place: Place) {
        // The view model's result arrives through kioskModeResult, which chooses kiosk mode or the
        // job list.
        viewModel.enableKioskModeForPlace(place)
        val analyticsEvent = getAnalyticsBuilder().let {
            it.setMerchantUuid(place.postalMerchantUuid)
            it.setLocationInfo(place.uuid, place.name)
            it.build()
        }
        analyticsLogWrapper.trackConfirmLocationButtonClicked(analyticsEvent)
    }

    /**
     * Shows the help and support dialog for the given source
     */
    fun showHelpSupport(hcSource: HelpCenterSource) {
        // Help visibility is set before the dialog opens. Privacy and partner sources get their
        // own title and no number; every other source gets the generic title and the current
        // support number.
        setHelpSupportVisible(true)
        val resId = when(hcSource) {
            HelpCenterSource.PRIVACY_POLICY -> R.string.literal_privacy_policy
            HelpCenterSource.BECOME_A_PARTNER -> R.string.ob_become_a_partner
            else -> R.string.hs_title_help_and_support
        }
        val number = when(hcSource) {
            HelpCenterSource.PRIVACY_POLICY -> ""
            HelpCenterSource.BECOME_A_PARTNER -> ""
            else -> merchantSupportNumber
        }
        val fragment = HelpSupportDialog.newInstance(hcSource, resId, number)
        fragment.showDialog(supportFragmentManager, HelpSupportDialog.TAG)
        helpSupportFragment = fragment
    }

    /**
     * Returns the current cached value, which may still be empty.
     */
    override fun getSupportNumber(): String = merchantSupportNumber

    /**
     * Shows the login screen: the phone PIN flow, or the email form.
     */
    fun showLogin(isPhoneLogin: Boolean) {
        // The flag is set before the fragment is shown, so a later confirm goes to the job list.
        // Only the phone path registers the FCM token, passing false.
        isOnBoardingActivation = false
        showFragment(LoginFragment.newInstance(!isPhoneLogin))
        if (isPhoneLogin) viewModel.registerFcmToken(false)
    }

    override fun onSupportNumberLongClick() = openInternalTools()

    override fun onStateChanged(networkMetaData: NetworkMetaData?) {
        // Missing metadata counts as disconnected.
        val isConnected = networkMetaData?.isConnected() ?: false
        val offlineVisible = findViewById<View>(ViewIds.noInternetView).visibility == View.VISIBLE
        // Nothing to do when the offline view already matches the connection state
        if (isConnected != offlineVisible) return

        // When the states differ, the offline view is toggled, the content is shown only when
        // connected, and the form follows. For example, a reconnect while the offline view is
        // visible hides it.
        findViewById<View>(ViewIds.noInternetView).showOrHide(!isConnected)
        findViewById<FrameLayout>(ViewIds.fragmentContainer).showOrHide(isConnected)
        setFormEnabled(isConnected)
    }

    override fun onCancelRequested() {
        // The dialog type follows the current flow. A positive click cancels through the view
        // model and logs the cancellation; a negative click does nothing.
        val errorType = if (isOnBoardingActivation) {
            ErrorType.CANCEL_ACTIVATION
        } else {
            ErrorType.CANCEL_LOGIN
        }
        val dialog = AlertDialogFragment.Builder(this, errorType).build()
        dialog.setButtonListener(object : NoOpEventListener() {
            override fun onPositiveClick() {
                viewModel.cancelOnBoarding("User initiated")
                val analyticsEvent = getAnalyticsBuilder().build()
                analyticsLogWrapper.trackOnBoardingCancelled(analyticsEvent)
            }
        })
        dialog.show(supportFragmentManager, errorType.name)
    }

    /**
     * Dimming darkens the background image and uses a dark status bar with light icons; undimming
     * clears the filter and restores a white status bar with dark icons.
     */
    override fun setScreenDimmed(dimmed: Boolean) {
        if (dimmed) {
            val statusColor = ContextCompat.getColor(this, R.color.overlay_dark)
            findViewById<ImageView>(ViewIds.backgroundImage).setColorFilter(statusColor, PorterDuff.Mode.DARKEN)
            ViewUtils.setStatusBarColor(window, statusColor)
            ViewUtils.setLightStatusBar(window, false)
        } else {
            findViewById<ImageView>(ViewIds.backgroundImage).clearColorFilter()
            ViewUtils.setStatusBarColor(window, Color.WHITE)
            ViewUtils.setLightStatusBar(window, true)
        }
    }

    override fun onBackRequested() {
        // With a single match, the confirm page is the first place screen, so back opens the
        // cancel dialog; otherwise onBackPressed decides.
        if (isSingleResult) {
            onCancelRequested()
        } else {
            onBackPressed()
        }
    }

    override fun onLoginAttempt(username: String, password: String) {
        // The keyboard is hidden through the background image's window before the credentials go
        // to the view model.
        ViewUtils.hideKeyboard(findViewById<ImageView>(ViewIds.backgroundImage))
        viewModel.loginWithEmail(username, password)
    }

    override fun setFormEnabled(enabled: Boolean) {
        val container = findViewById<ConstraintLayout>(ViewIds.helpButtonContainer)
        // Shows the help container only when enabled and the email login is not showing. A null
        // fragment counts as no login showing.
        val isLoginVisible = contentFragment?.isEmailLoginHidden() == false
        container.showOrHide(enabled && !isLoginVisible)
    }

    override fun onDismissed(hcSource: HelpCenterSource) {
        // The dismiss event depends on the source: privacy and partner sources have their own
        // events, and every other source logs the generic help dismissal.
        setHelpSupportVisible(false)
        val analyticsEvent = getAnalyticsBuilder().build()
        when(hcSource) {
            HelpCenterSource.PRIVACY_POLICY -> analyticsLogWrapper.trackPrivacyPolicyCardDismissed(analyticsEvent)
            HelpCenterSource.BECOME_A_PARTNER -> analyticsLogWrapper.trackBecomeAPartnerCardDismissed(analyticsEvent)
            else -> analyticsLogWrapper.trackDismissedHelpCard(analyticsEvent)
        }
    }

    override fun initiatePhoneLogin(isFCMRegistrationRequired : Boolean) {
        // The flag goes straight to the view model's token registration.
        viewModel.registerFcmToken(isFCMRegistrationRequired)
    }

    /**
     * Asks for cancel confirmation while a place page is showing
     */
    override fun onBackPressed() {
        // Back opens the cancel dialog from the confirm page of a single match or from the pick
        // list. A confirm page reached from the picker falls through to the default back handling.
        if (isSingleResult && confirmPlaceFragment?.isVisible == true) {
            onCancelRequested()
        } else if (placeListFragment?.isVisible == true) {
            onCancelRequested()
        } else {
            super.onBackPressed()
        }
    }

    /**
     * Sets up injected variables and screen views
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection runs before the observers, which use the injected trackers. The layout is set
        // before setupViews looks up its views.
        super.onCreate(savedInstanceState)
        (application as MerchantApplication).appComponent.inject(this)
        setContentView(R.layout.activity_on_board)
        observeViewModel()
        setupViews()
    }

    override fun onPause() {
        super.onPause()
        // The receiver listens only while the activity is resumed; broadcasts sent while paused
        // are not delivered here.
        unregisterReceiver()
    }

    override fun onResume() {
        super.onResume()
        registerReceiver()
    }

    override fun onStop() {
        super.onStop()
        // Status polling stops whenever the activity leaves the screen, and nothing restarts it on
        // return except a later ack or intent response.
        stopStatusService()
    }
}
