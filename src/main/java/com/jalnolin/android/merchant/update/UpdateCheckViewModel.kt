/*
 * Runs the startup sequence and reports each outcome to the UI through LiveData holding Event
 * values. loadMetadata starts the chain: it sets the ringer state, then fetches country info. On
 * success, checkForAppUpdate either skips straight to routeAfterUpdateCheck or fetches the update
 * config, which handleUpdateInfo turns into a FORCE or REGULAR event or hands on to routing.
 * Routing posts loginRequired when there is no stored session; otherwise it builds place auth,
 * refreshes the open/close state and loads experiments, then posts experimentsLoaded. The location
 * methods run apart from this chain and report through currentLocation and locationSettings, or
 * only through side effects.
 */
package com.jalnolin.android.merchant.update

import android.app.Application
import android.content.Context
import android.media.AudioManager
import android.os.Build
import android.text.TextUtils
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.location.LocationSettingsResponse
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener
import com.jalnolin.android.merchant.MerchantApplication
import com.jalnolin.android.merchant.analytics.AnalyticsTracker
import com.jalnolin.android.merchant.appcore.CountryInfoRepository
import com.jalnolin.android.merchant.appcore.ExperimentRepository
import com.jalnolin.android.merchant.base.models.deviceinfo.UpdateInfo
import com.jalnolin.android.merchant.jobs.JobStore
import com.jalnolin.android.merchant.location.LocationTrackingManager
import com.jalnolin.android.merchant.location.PlaceLocation
import com.jalnolin.android.merchant.login.LoginManager
import com.jalnolin.android.merchant.network2.PlaceAuth
import com.jalnolin.android.merchant.network2.ResponseObserver
import com.jalnolin.android.merchant.onboard.OnBoardHelper
import com.jalnolin.android.merchant.service.model.experiments.Experiment
import com.jalnolin.android.merchant.service.model.metadata.CountryInformation
import com.jalnolin.android.merchant.service.util.Result
import com.jalnolin.android.merchant.sync.PlaceRepository
import com.jalnolin.android.merchant.sync.SetStoreOpenCloseService
import com.jalnolin.android.merchant.updates.UpdateConfigRepository
import com.jalnolin.android.merchant.util.AppPreferences
import com.jalnolin.android.merchant.util.DeviceInfoHelper
import com.jalnolin.android.merchant.util.Event
import com.jalnolin.android.merchant.util.RingerHelper
import com.jalnolin.android.merchant.util.extensions.setOrPostValue
import javax.inject.Inject

/**
 * Both app and getApplication are used to reach the same Application instance.
 */
class UpdateCheckViewModel(private val app: Application) : AndroidViewModel(app) {

    companion object {
        /**
         * Class name used as the log tag for every Log call below.
         */
        private val TAG: String = UpdateCheckViewModel::class.java.name ?: ""
    }
    /**
     * Only getLocationRequestSettings assigns this, and checkLocationSettings calls it first;
     * reading it earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var locationSettingsRequest: LocationSettingsRequest
    /**
     * Public and mutable, and assigned through value, which LiveData accepts only on the main
     * thread.
     */
    val currentLocation: MutableLiveData<Result<PlaceLocation>> = MutableLiveData()
    private val locationSettingsState: MutableLiveData<Result<Boolean>> = MutableLiveData()
    /**
     * Posted with Event(false) when routeAfterUpdateCheck finds no usable session.
     */
    private val loginRequiredEvent: MutableLiveData<Event<Boolean>> = MutableLiveData()
    private val experimentsLoadedEvent: MutableLiveData<Event<Boolean>> = MutableLiveData()
    private val networkErrorEvent: MutableLiveData<Event<Boolean>> = MutableLiveData()
    /**
     * Receives FORCE or REGULAR from handleUpdateInfo; when either is posted, routing does not run
     * on that path.
     */
    private val updateTypeEvent: MutableLiveData<Event<UpdateType>> = MutableLiveData()
    val loginRequired: LiveData<Event<Boolean>>
        get() = loginRequiredEvent
    val experimentsLoaded: LiveData<Event<Boolean>>
        get() = experimentsLoadedEvent
    val networkError: LiveData<Event<Boolean>>
        get() = networkErrorEvent
    val updateState: LiveData<Event<UpdateType>>
        get() = updateTypeEvent
    /**
     * Unlike the getters above, this one returns the mutable holder itself, and
     * checkLocationSettings writes through it.
     */
    val locationSettings: MutableLiveData<Result<Boolean>>
        get() = this.locationSettingsState

    /**
     * Used by routeAfterUpdateCheck as the Context for scheduling the open/close service.
     */
    val appInstance: Application
        get() = app

    /**
     * Every injected field is filled by the init block, so none can be read until construction has
     * finished.
     */
    @Inject
    lateinit var loginSessionUtil: LoginManager

    @Inject
    lateinit var experimentsManager: ExperimentRepository

    @Inject
    lateinit var metadataInfoManager: CountryInfoRepository

    @Inject
    lateinit var placeManager: PlaceRepository

    @Inject
    lateinit var locationTrackingManager: LocationTrackingManager

    @Inject
    lateinit var sharedPrefs: AppPreferences

    @Inject
    lateinit var analyticsLogWrapper: AnalyticsTracker

    @Inject
    lateinit var audioManager: AudioManager

    @Inject
    lateinit var appUpdateRepository: UpdateConfigRepository

    @Inject
    lateinit var jobStateController: JobStore

    /**
     * The cast throws ClassCastException unless the Application is a MerchantApplication.
     */
    init {
        (this.app as MerchantApplication)
                .appComponent
                .inject(this)
    }

    /**
     * Posts a force update event when one is required and there are no active jobs, or a regular
     * update event when an update is available. Otherwise continues with the session routing.
     *
     * @param info update state returned from the server, may be null
     * @return the given info
     */
    private fun handleUpdateInfo(info: UpdateInfo?): UpdateInfo? {
        // A null info posts no event and goes straight to routeAfterUpdateCheck.
        info?.apply {
            // A force update with active jobs does not return here but falls through to the
            // regular check, e.g. force required, 2 active jobs and an update available posts
            // REGULAR.
            if (isForceUpdateRequired) {
                if (jobStateController.countActiveJobs() == 0) {
                    Log.d(TAG, "Force Update is required, current version: 60219 " +
                            "and min supported version ${minSupportedVersion}")
                    updateTypeEvent.setOrPostValue(Event(UpdateType.FORCE))

                    // Returning here means no routing follows a FORCE event.
                    return this
                }
            }
            // An available update posts REGULAR and does not route; routing runs only when neither
            // event is posted.
            if (isUpdateAvailable) {
                Log.d(TAG, "Regular Update is available, current version: 60219 " +
                        "and latest version ${minRegularUpdateVersion}")
                updateTypeEvent.setOrPostValue(Event(UpdateType.REGULAR))
            } else {
                routeAfterUpdateCheck()
            }
        } ?: routeAfterUpdateCheck()

        return info
    }

    /**
     * Shared by both failure paths of loadMetadata: a thrown error and a non-success result.
     */
    private fun handleConnectionError(reason: String?) {
        Log.d(TAG, "Could not connect to internet, reason: $reason")
        networkErrorEvent.setOrPostValue(Event(true))
        // A null reason is tracked as "Unknown Error".
        analyticsLogWrapper.trackSplashNoInternetDialogShown(reason ?: "Unknown Error")
    }

    /**
     * Sets the ringer volume to maximum and logs the do-not-disturb access and mode states.
     * Below Android N, or when [RingerHelper.isDoNotDisturbOn] is true, both are logged as not required.
     */
    private fun logPermissionState() {
        // The guarded branch runs only on N and above when do-not-disturb is reported off.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            val context = getApplication<Application>()
            if (!RingerHelper.isDoNotDisturbOn(context)) {
                // The access label follows the boolean returned by enableDoNotDisturb.
                if (RingerHelper.enableDoNotDisturb(context)) {
                    analyticsLogWrapper.trackDoNotDisturbAccess("Granted")
                } else {
                    analyticsLogWrapper.trackDoNotDisturbAccess("Not Granted")
                }
                // A true result from setting the volume is tracked as mode "Inactive", false as
                // "Active".
                if (RingerHelper.setVolumePercent(audioManager, 100f)) {
                    analyticsLogWrapper.trackDoNotDisturbMode("Inactive")
                } else {
                    analyticsLogWrapper.trackDoNotDisturbMode("Active")
                }
                // Returning here skips the second volume call and the "Not Required" labels below.
                return
            }
        }
        // Every other case also sets the volume to 100 and tracks both states as "Not Required".
        RingerHelper.setVolumePercent(audioManager, 100f)
        analyticsLogWrapper.trackDoNotDisturbAccess("Not Required")
        analyticsLogWrapper.trackDoNotDisturbMode("Not Required")
    }

    /**
     * Skips the update check when the app runs on an MDM device or has active jobs and continues
     * with the session routing. Otherwise fetches the update config.
     */
    private fun checkForAppUpdate() {
        // Only the MDM check decides the skip; on such devices no update event is ever posted.
        if (DeviceInfoHelper.isMdmDevice(getApplication<Application>())) {
            Log.d(TAG, "App is currently using MDM or has active jobs, skipping update check")
            routeAfterUpdateCheck()
            return
        }

        // No scheduler is set on this stream, so the callbacks run on whatever thread the
        // repository emits on.
        appUpdateRepository.fetchUpdateConfig()
                .subscribe(object : ResponseObserver<Result<UpdateInfo>>() {
                    override fun onNext(resource: Result<UpdateInfo>) {
                        if (resource.isSuccess) {
                            handleUpdateInfo(resource.data)
                        } else {
                            // A non-success result is routed into onError, so bad results and
                            // thrown errors take the same path.
                            onError(IllegalStateException("Ended up in an invalid state for Update Config"))
                        }
                    }

                    override fun onError(e: Throwable) {
                        Log.e(TAG, "Update check failed, proceeding to login", e)
                        // A failed update check never blocks startup; it always goes on to session
                        // routing.
                        routeAfterUpdateCheck()
                    }
                })
    }

    fun fetchExperimentsWithLocation(context: Context) {
        locationTrackingManager.requestSingleLocation(context,
                object : ResponseObserver<Result<PlaceLocation>>() {
                    override fun onNext(resource: Result<PlaceLocation>) {
                        // Fixed default coordinates, replaced only when the result succeeds and
                        // carries a location.
                        var latitude = 37.791437
                        var longitude = -122.398419
                        val location = resource.data
                        if (resource.isSuccess && location != null) {
                            Log.d(TAG, "override default lat/long experiments with lat:${location.latitude} " +
                                    "and long:${location.longitude}")
                            latitude = location.latitude
                            longitude = location.longitude
                        }
                        // The empty observer discards the experiments, so only what
                        // requestExperiments does while running has any effect.
                        experimentsManager.requestExperiments(latitude, longitude).subscribe(object : ResponseObserver<List<Experiment>>() {})
                    }

                    override fun onError(e: Throwable) {
                        Log.d(TAG, "No location; use default lat/long for experiments")
                        // Same default coordinates as onNext when no location is delivered.
                        experimentsManager.requestExperiments(37.791437, -122.398419).subscribe(object : ResponseObserver<List<Experiment>>() {})
                    }
                })
    }

    fun startBackgroundLocationTracking(context: Context) {
        Log.d(TAG, "Starting location tracking in background")
        // Passes the application context, so the tracker does not keep hold of the caller's
        // Context.
        locationTrackingManager.startLocationUpdates(context.applicationContext, true)
    }

    fun loadMetadata() {
        logPermissionState()
        // Observing on the main thread means checkForAppUpdate and the error handling start there.
        metadataInfoManager.fetchCountryInfo()
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(object : ResponseObserver<Result<CountryInformation>>() {
                    override fun onError(e: Throwable) {
                        handleConnectionError(e.message)
                    }

                    override fun onNext(resource: Result<CountryInformation>) {
                        when (resource.status) {
                            // Any status other than SUCCESS is treated as a connection error and
                            // stops the chain.
                            Result.Status.SUCCESS -> checkForAppUpdate()
                            else -> handleConnectionError(resource.error?.message)
                        }
                    }
                })
    }

    fun checkLocationSettings(context: Context) {
        // Must run before the next lines, because it assigns the lateinit request they read.
        getLocationRequestSettings()
        val locationClient = client(context)
        val locationSettingsTask = locationClient.checkLocationSettings(locationSettingsRequest)
        locationSettingsTask.addOnSuccessListener(object : OnSuccessListener<LocationSettingsResponse> {
            override fun onSuccess(response: LocationSettingsResponse?) {
                Log.d(TAG, "Location Settings look good")
                // Play services calls Task listeners added without an executor on the main thread,
                // which setValue requires.
                locationSettings.setValue(Result.FACTORY.success(true))
            }
        })
        locationSettingsTask.addOnFailureListener(object : OnFailureListener {
            override fun onFailure(e: Exception) {
                // The resolvable exception is kept as it is so the observer can still start its
                // resolution; any other failure is wrapped, and its resolution data is lost.
                if (e is ResolvableApiException) {
                    // Location settings are not satisfied, but this can be fixed by showing the
                    // user a dialog.
                    locationSettings.setValue(Result.FACTORY.error(e, null))
                } else {
                    // Location settings are not satisfied and cannot be resolved.
                    locationSettings.setValue(Result.FACTORY.error(Exception("Location Settings Failed: ${e.message}"), null))
                }
            }
        })
    }

    private fun getLocationRequestSettings() {
        // A fresh request is built on every call, so the check always uses the current request
        // settings.
        val locationRequest = LocationTrackingManager.createLocationRequest()
        val builder = LocationSettingsRequest.Builder()
        builder.addLocationRequest(locationRequest)
        locationSettingsRequest = builder.build()
    }

    /**
     * A new settings client is created on each call.
     */
    private fun client(context: Context) = LocationServices.getSettingsClient(context)

    /**
     * Reached from the update check, from MDM skips, from update failures and from
     * handleUpdateInfo; it is also public.
     */
    fun routeAfterUpdateCheck() {
        // Read before the default below is applied, so an empty value here triggers the "EMAIL"
        // fallback.
        val method = sharedPrefs.lastLoginMethod
        // Check if session exists, else logout
        if (!sharedPrefs.isLoggedIn || TextUtils.isEmpty(sharedPrefs.placeUuid)) {
            // TextUtils.isEmpty also treats a null placeUuid as missing, so clearing the caches
            // covers both cases.
            loginSessionUtil.clearSessionCaches()
            loginRequiredEvent.setOrPostValue(Event(false))
            return
        }
        if (TextUtils.isEmpty(method)) sharedPrefs.lastLoginMethod = "EMAIL"
        // Re-reads the preference after the default has been applied, so the elvis fallback
        // matters only if the read returns null.
        OnBoardHelper.storeSeedIfAbsent(sharedPrefs, sharedPrefs.lastLoginMethod ?: "EMAIL")
        /* 1. Create the place auth data
         * 2. Read latest open/close state from server
         * 3. Fetch latest experiments for the place location
         */
        PlaceAuth.createWithoutHeader(placeManager)
                .flatMap { preData ->
                    Log.d(TAG, "Checking update to place open status")
                    // Schedules the open/close service only when the pair's second flag is false,
                    // its first result succeeded and that result has data; the trailing map passes
                    // the auth data on unchanged.
                    placeManager.checkOpenStatus(true).map { result ->
                        if (!result.second && result.first.isSuccess) {
                            result.first.data?.let { data ->
                                SetStoreOpenCloseService.schedule(appInstance, data, TAG)
                            }
                        }
                    }.map { preData }
                }
                .flatMap { preData ->
                    experimentsManager.clearCacheTimestamp()
                    // Experiments are requested for the place's stored coordinates, not for the
                    // device location.
                    val place = preData.place
                    experimentsManager.requestExperiments(place.getLatitude(), place.getLongitude())
                }
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(object : ResponseObserver<List<Experiment>>() {
                    // The experiment list itself is ignored; each emission just posts Event(true).
                    override fun onNext(experiments: List<Experiment>) {
                        experimentsLoadedEvent.setOrPostValue(Event(true))
                    }

                    override fun onError(e: Throwable) {
                        // A failure at any step, whether place auth, the open status check or
                        // experiments, posts Event(false).
                        experimentsLoadedEvent.setOrPostValue(Event(false))
                    }
                })
    }

    /**
     * Reports each location result or failure through currentLocation.
     */
    fun requestCurrentLocation(context: Context) {
        Log.d(TAG, "Requesting current location")
        locationTrackingManager.requestCurrentLocation(context, object : ResponseObserver<Result<PlaceLocation>>() {
            override fun onError(e: Throwable) {
                currentLocation.value = Result.FACTORY.error(Exception("Unable to get location: ${e.message}"), null)
            }

            override fun onNext(resource: Result<PlaceLocation>) {
                // Any result that carries data is passed through as it is, whatever its status.
                resource.data?.let {
                    currentLocation.value = resource
                } ?: run {
                    // A result without data becomes an error, so observers never receive a success
                    // with no location.
                    currentLocation.value = Result.FACTORY.error(Exception("No Location Data"), null)
                }
            }
        })
    }
}
