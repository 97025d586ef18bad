/*
 * Keeps the on-boarding state in private MutableLiveData fields that are exposed read-only, and
 * moves the tablet through sign-in. checkLoginMethod routes by the saved method.
 * fetchCurrentLocation stores the location. registerFcmToken fetches the activation PIN, and
 * loginWithPhone needs that PIN. login saves credentials and then calls fetchPlaces.
 * enableKioskModeForPlace completes the session. loginMethod carries the method that signed in
 * from login to enableKioskModeForPlace, where it is saved.
 */
package com.jalnolin.android.merchant.onboard

import android.app.Activity
import android.app.Application
import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.google.firebase.iid.FirebaseInstanceId
import com.jalnolin.android.merchant.MerchantApplication
import com.jalnolin.android.merchant.analytics.CrashReporter
import com.jalnolin.android.merchant.base.DashboardViewModel
import com.jalnolin.android.merchant.curbside.util.LocaleUtils
import com.jalnolin.android.merchant.datastore.CountryInformationHolder
import com.jalnolin.android.merchant.location.LocationTrackingManager
import com.jalnolin.android.merchant.location.PlaceLocation
import com.jalnolin.android.merchant.network2.ResponseObserver
import com.jalnolin.android.merchant.printer.PrinterPreferences
import com.jalnolin.android.merchant.service.model.error.NetworkError
import com.jalnolin.android.merchant.service.model.login.LoginResponse
import com.jalnolin.android.merchant.service.model.onboard.OnBoardIntentResponse
import com.jalnolin.android.merchant.service.model.place.Place
import com.jalnolin.android.merchant.service.util.Result
import com.jalnolin.android.merchant.sync.JobSyncManager
import com.jalnolin.android.merchant.util.DeviceInfoHelper
import com.jalnolin.android.merchant.util.Event
import com.jalnolin.android.merchant.util.extensions.setOrPostValue
import io.reactivex.android.schedulers.AndroidSchedulers
import javax.inject.Inject

/**
 * Drives the on-boarding screens: the phone PIN activation (an on-board intent whose status the
 * OnBoardStatusService polls), the email sign-in, the nearby places to pick from and the kiosk mode
 * for the confirmed place. Results reach OnBoardActivity and EnableKioskModeActivity as LiveData.
 */
class OnBoardViewModel(app: Application) : DashboardViewModel(app) {

    @Inject lateinit var crashlyticsLogger: CrashReporter
    @Inject lateinit var jobSyncManager: JobSyncManager
    @Inject lateinit var locationTrackingManager: LocationTrackingManager
    @Inject lateinit var merchantAppData: CountryInformationHolder
    @Inject lateinit var onBoardManager: OnBoardRepository
    @Inject lateinit var printerPrefs: PrinterPreferences

    /**
     * intentLiveData's value is read back by loginWithPhone for the PIN, and locationLiveData's
     * value is read by fetchPlaces. These two fields are state as well as output.
     */
    private val intentLiveData = MutableLiveData<Result<OnBoardIntentResponse>>()
    private val locationLiveData = MutableLiveData<Result<PlaceLocation>>()
    private val supportNumberLiveData = MutableLiveData<String>()
    private val networkErrorLiveData = MutableLiveData<NetworkError>()
    private val placesMessageLiveData = MutableLiveData<String>()
    private val sessionCheckLiveData = MutableLiveData<Event<Boolean>>()
    private val emailLoginLiveData = MutableLiveData<Event<Unit>>()
    private val phoneLoginLiveData = MutableLiveData<Event<Unit>>()
    private val placesLiveData = MutableLiveData<Event<Pair<List<Place>, Boolean>>>()
    private val kioskModeLiveData = MutableLiveData<Event<Unit>>()
    private val placeLiveData = MutableLiveData<Event<Result<Place>>>()

    /** The last on-board intent created for this tablet: its phone number and PIN. */
    val onBoardIntent: LiveData<Result<OnBoardIntentResponse>> get() = intentLiveData
    /**
     * Holds an error result when no location could be found; both location callbacks still go on
     * to load the support number.
     */
    val currentLocation: LiveData<Result<PlaceLocation>> get() = locationLiveData
    /** The merchant support number for the tablet's country, formatted. */
    val phoneNumber: LiveData<String> get() = supportNumberLiveData
    /** A failed sign-in. */
    val networkError: LiveData<NetworkError> get() = networkErrorLiveData
    /** An error the flow cannot recover from: no places, or kiosk mode could not be enabled. */
    val placesMessage: LiveData<String> get() = placesMessageLiveData
    /** First activation; the value tells whether the phone PIN activation is offered. */
    val sessionCheck: LiveData<Event<Boolean>> get() = sessionCheckLiveData
    /** A signed-out tablet whose last sign-in was by email. */
    val emailLoginRequired: LiveData<Event<Unit>> get() = emailLoginLiveData
    /** A signed-out tablet whose last sign-in was by phone. */
    val phoneLoginRequired: LiveData<Event<Unit>> get() = phoneLoginLiveData
    /** The places to pick from, and whether the most recently picked one is among them. */
    val placesWithSelection: LiveData<Event<Pair<List<Place>, Boolean>>> get() = placesLiveData
    /**
     * Fires only after every session step in enableKioskModeForPlace has run.
     */
    val kioskModeResult: LiveData<Event<Unit>> get() = kioskModeLiveData
    /** The saved place, for EnableKioskModeActivity. */
    val placeResult: LiveData<Event<Result<Place>>> get() = placeLiveData

    /**
     * Starts as email and changes only after a successful login, so enableKioskModeForPlace saves
     * the method that actually signed in.
     */
    private var loginMethod = METHOD_EMAIL

    /**
     * Injection runs here, so the lateinit fields are set before any public method can use them.
     */
    init {
        (app as MerchantApplication).appComponent.inject(this)
    }

    /**
     * Requests the device location; its country also picks the support number.
     */
    fun fetchCurrentLocation(activity: Activity) {
        // The location is stored before loadSupportNumber runs. loadSupportNumber takes its
        // country from locationTrackingManager, not from this stored value.
        locationTrackingManager.requestCurrentLocation(activity, object : ResponseObserver<Result<PlaceLocation>>() {
            override fun onNext(resource: Result<PlaceLocation>) {
                locationLiveData.setOrPostValue(resource)
                loadSupportNumber()
            }

            override fun onError(e: Throwable) {
                Log.w(TAG, "No current location: ${e.message}")
                // Only the message is kept in a new Exception, so the original throwable's type
                // and stack are lost from the result.
                locationLiveData.setOrPostValue(Result.error(Exception(e.message), null))
                loadSupportNumber()
            }
        })
    }

    /**
     * Routes by the last sign-in method: none means a first activation, which starts the phone
     * PIN activation where it is offered (MDM tablets).
     */
    fun checkLoginMethod() {
        // Loaded first, so the support number is requested whichever branch follows.
        loadSupportNumber()
        val method = sharedPrefs.lastLoginMethod
        // Branches are tried in order. Any non-empty value other than PHONE, including an unknown
        // one, goes to email sign-in.
        when {
            // Null or empty means no earlier sign-in. For example, a first launch on an MDM tablet
            // posts Event(true) and requests an intent, while other tablets get Event(false) and
            // no request.
            method.isNullOrEmpty() -> {
                val isOnBoardingAvailable = DeviceInfoHelper.isMdmDevice(getApplication())
                sessionCheckLiveData.setOrPostValue(Event(isOnBoardingAvailable))
                // false skips clearCache, so the repository's cache is left as it is.
                if (isOnBoardingAvailable) registerFcmToken(false)
            }
            // The comparison ignores case, so a stored "phone" also matches. Phone tablets request
            // an intent too, because loginWithPhone needs its PIN.
            METHOD_PHONE.equals(method, ignoreCase = true) -> {
                phoneLoginLiveData.setOrPostValue(Event(Unit))
                registerFcmToken(false)
            }
            else -> emailLoginLiveData.setOrPostValue(Event(Unit))
        }
    }

    /**
     * Creates (or reuses) an on-board intent for this tablet's push token. [isRegistrationRequired]
     * drops a cached intent first, for a retry or an invalid session.
     */
    fun registerFcmToken(isRegistrationRequired: Boolean) {
        // Cleared before the token is fetched, so the intent request that follows runs against an
        // emptied repository cache.
        if (isRegistrationRequired) onBoardManager.clearCache()
        // The token arrives asynchronously. A failure puts an error with no data into
        // intentLiveData, so a later loginWithPhone finds no PIN and refuses.
        FirebaseInstanceId.getInstance().instanceId
            .addOnSuccessListener { result -> requestOnBoardIntent(result.token) }
            .addOnFailureListener { e ->
                Log.e(TAG, "No push token for the on-board intent", e)
                intentLiveData.setOrPostValue(Result.error(e, null))
            }
    }

    private fun requestOnBoardIntent(pushToken: String) {
        // Serial and country are read only when the token arrives, not when registerFcmToken is
        // called.
        val serial = DeviceInfoHelper.getSerialNumber(getApplication())
        val country = locationTrackingManager.getCountryCode()
        // Both outcomes replace intentLiveData's value, so a failed request also drops the PIN of
        // an earlier success.
        onBoardManager.requestOnBoardIntent(pushToken, serial, country, object : ResponseObserver<OnBoardIntentResponse>() {
            override fun onSuccess(intent: OnBoardIntentResponse) {
                intentLiveData.setOrPostValue(Result.success(intent))
            }

            override fun onNetworkError(error: NetworkError) {
                intentLiveData.setOrPostValue(Result.networkError(error, null))
            }
        })
    }

    /**
     * The PIN was confirmed for [merchantUuid]: signs in with the merchant uuid and the PIN.
     */
    fun loginWithPhone(merchantUuid: String) {
        // If the last intent result is an error, or no result has arrived yet, pin is null. The
        // message then goes to placesMessage, not networkError.
        val pin = intentLiveData.value?.data?.pin
        if (pin.isNullOrEmpty()) {
            placesMessageLiveData.setOrPostValue("No activation PIN for merchant $merchantUuid")
            return
        }
        login(merchantUuid, pin, METHOD_PHONE)
    }

    fun loginWithEmail(username: String, password: String) {
        login(username, password, METHOD_EMAIL)
    }

    /**
     * Credentials and the method are recorded only on success, so a failed attempt leaves
     * loginMethod and the saved credentials untouched.
     */
    private fun login(username: String, password: String, method: String) {
        onBoardManager.login(username, password, object : ResponseObserver<LoginResponse>() {
            override fun onSuccess(response: LoginResponse) {
                val apiKey = response.apiKey
                // A success without an api key counts as a failure: nothing is saved, and
                // networkError gets a default error.
                if (apiKey.isNullOrEmpty()) {
                    networkErrorLiveData.setOrPostValue(NetworkError.defaultError("Missing api key"))
                    return
                }
                // Credentials are saved before places are fetched.
                sharedPrefs.setCredentials(username, apiKey)
                loginMethod = method
                fetchPlaces()
            }

            override fun onNetworkError(error: NetworkError) {
                networkErrorLiveData.setOrPostValue(error)
            }
        })
    }

    /**
     * Loads the places near the current location, the most recently picked one first.
     */
    private fun fetchPlaces() {
        // The location is passed only when it was loaded and has coordinates. A missing, failed or
        // coordinate-less location becomes null.
        val location = locationLiveData.value?.data?.takeIf { it.hasCoordinates }
        placeManager.fetchPlacesNearby(object : ResponseObserver<List<Place>>() {
            override fun onSuccess(places: List<Place>) {
                val recentUuid = sharedPrefs.mostRecentPlace
                val recent = places.firstOrNull { it.uuid == recentUuid }
                // Moves the recent place to the front. For [A, B, C] with B most recent, the list
                // becomes [B, A, C] and the flag is true; with no match the order is kept and the
                // flag is false. The minus removes only the first element equal to recent.
                val sorted = if (recent == null) places else listOf(recent) + (places - recent)
                placesLiveData.setOrPostValue(Event(Pair(sorted, recent != null)))
            }

            override fun onNetworkError(error: NetworkError) {
                // Place failures share placesMessage with the kiosk-mode errors; a null message
                // falls back to fixed text.
                placesMessageLiveData.setOrPostValue(error.message ?: "No places found")
            }
        }, location)
    }

    /**
     * Binds this tablet to [place]; on success the session is complete.
     */
    fun enableKioskModeForPlace(place: Place) {
        // The subscription is kept in disposables. Results are observed on the main thread, so the
        // callbacks set value directly instead of using setOrPostValue.
        disposables.add(placeManager.enableKioskMode(place.uuid)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // Order of the session steps: save the place, the sign-in method and the key
                // alias, clear the on-board cache, set the crash-report device context, start
                // services, and only then signal the screen.
                placeManager.updatePlace(place)
                sharedPrefs.lastLoginMethod = loginMethod
                // loginMethod doubles as the seed. The call does nothing if an alias is already
                // stored.
                OnBoardHelper.storeSeedIfAbsent(sharedPrefs, loginMethod)
                onBoardManager.clearCache()
                crashlyticsLogger.setDeviceContext(getApplication())
                MerchantApplication.startServices(getApplication())
                kioskModeLiveData.value = Event(Unit)
            }, { e ->
                Log.e(TAG, "Could not enable kiosk mode for ${place.uuid}", e)
                placesMessageLiveData.value = e.message ?: "Could not enable kiosk mode"
            }))
    }

    /**
     * Loads the saved place, for the Enable button of EnableKioskModeActivity.
     */
    fun subscribePlaces() {
        // getPlace is called with true. Both outcomes reach placeLiveData as Event-wrapped
        // Results; an error keeps only the throwable's message.
        disposables.add(placeManager.getPlace(true)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ result -> placeLiveData.value = Event(result) },
                { e -> placeLiveData.value = Event(Result.error(Exception(e.message), null)) }))
    }

    /**
     * Drops the on-boarding session and signs out, which starts on-boarding again.
     */
    fun cancelOnBoarding(reason: String) {
        Log.d(TAG, "On-boarding cancelled: $reason")
        // The cache is cleared before logout. With no stored email, logout gets an empty string.
        onBoardManager.clearCache()
        loginSessionUtil.logout(sharedPrefs.email ?: "")
    }

    private fun loadSupportNumber() {
        // Needs both the loaded country information and a number for the country code. When either
        // is missing, supportNumberLiveData keeps its previous value, which is none on a first
        // call.
        val number = merchantAppData.countryInformation
            ?.getPhoneNumberForCountry(locationTrackingManager.getCountryCode())
        if (!number.isNullOrEmpty()) {
            supportNumberLiveData.setOrPostValue(LocaleUtils.formatPhoneNumber(number))
        }
    }

    companion object {
        private val TAG = OnBoardViewModel::class.java.simpleName
        /**
         * These are the values stored as lastLoginMethod. checkLoginMethod compares against
         * METHOD_PHONE ignoring case.
         */
        private const val METHOD_EMAIL = "EMAIL"
        private const val METHOD_PHONE = "PHONE"
    }
}
