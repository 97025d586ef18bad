package com.jalnolin.android.merchant.location

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.os.Looper
import android.util.Log
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.jalnolin.android.merchant.analytics.AnalyticsTracker
import com.jalnolin.android.merchant.curbside.util.LocaleUtils
import com.jalnolin.android.merchant.network2.ResponseObserver
import com.jalnolin.android.merchant.service.util.Result
import com.jalnolin.android.merchant.util.AppPreferences
import com.jalnolin.android.merchant.util.DeviceInfoHelper
import io.reactivex.Observable
import java.util.concurrent.TimeUnit

/**
 * Main point for requesting and processing location requests through GooglePlayServices
 * Also performs reverse GeoLocation to translate coordinates to addresses
 */
class LocationTrackingManager(
  private val fusedLocationClient: FusedLocationProviderClient,
  private val sharedPrefs: AppPreferences,
  private val analyticsLogWrapper: AnalyticsTracker
) {
  /**
   * Set only by updateLastLocation, and only for a location that has coordinates.
   */
  private var lastLocation: Result<PlaceLocation>? = null
  /**
   * Shared by the one-shot update and the last-location fallback, so whichever completes first can
   * remove the other's pending request.
   */
  private var locationCallback: LocationCallback? = null
  /**
   * Keeps the periodic pending intent from being registered twice.
   */
  private var isTracking = false

  companion object {
    const val ACTION_PROCESS_UPDATES = "com.jalnolin.android.merchant.ACTION_LOCATION_UPDATE"
    private val TAG = LocationTrackingManager::class.java.simpleName
    private val LONG_INTERVAL_MILLIS = TimeUnit.HOURS.toMillis(12)
    private val SHORT_INTERVAL_MILLIS = TimeUnit.HOURS.toMillis(4)
    /**
     * 24 hours, twice the 12-hour long interval.
     */
    private val EXPIRATION_MILLIS = LONG_INTERVAL_MILLIS * 2
    private val FAST_INTERVAL_MILLIS = TimeUnit.SECONDS.toMillis(3)
    private val SLOW_INTERVAL_MILLIS = TimeUnit.SECONDS.toMillis(5)
    /**
     * The same 3000 ms as FAST_INTERVAL_MILLIS.
     */
    private val FASTEST_INTERVAL_MILLIS = FAST_INTERVAL_MILLIS

    fun createLocationRequest(): LocationRequest {
      return LocationRequest.create().apply {
        setInterval(LONG_INTERVAL_MILLIS)
        setFastestInterval(SHORT_INTERVAL_MILLIS)
        setExpirationDuration(EXPIRATION_MILLIS)
        setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY)
      }
    }

    fun createBackgroundLocationRequest(): LocationRequest {
      return LocationRequest.create().apply {
        setInterval(FAST_INTERVAL_MILLIS)
        setFastestInterval(SLOW_INTERVAL_MILLIS)
        setExpirationDuration(FASTEST_INTERVAL_MILLIS)
        setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY)
      }
    }
  }

  /**
   * Returns null when no geocoder exists, when nothing matches, or when the lookup throws. The
   * caller still builds a PlaceLocation from the raw location.
   */
  private fun geocodeLocation(context: Context, location: Location): Address? {
    if (!Geocoder.isPresent()) {
      Log.e(TAG, "Geocoder is not available")
      return null
    }

    val geocoder = Geocoder(context, LocaleUtils.getCurrentLocale())

    try {
      // At most one result is requested, so index 0 is the only candidate.
      val locationData = geocoder.getFromLocation(
        location.getLatitude(),
        location.getLongitude(),
        1
      )

      if (!shared.common.android.util.collection.CollectionUtils.isEmpty(locationData)) {
        return locationData[0]
      }
    } catch (e: Exception) {
      Log.e(TAG, "Error retrieving Location Address data:", e)
    }

    return null
  }

  /**
   * Request code 0 and FLAG_UPDATE_CURRENT give the same PendingIntent identity on every call.
   * removeLocationUpdates can therefore build a fresh one and still cancel the registration made
   * in startLocationUpdates.
   */
  private fun createLocationUpdatePendingIntent(context: Context): PendingIntent {
    val locationIntent = Intent(context, LocationUpdatesReceiver::class.java)
    locationIntent.action = LocationTrackingManager.ACTION_PROCESS_UPDATES
    return PendingIntent.getBroadcast(
      context,
      0,
      locationIntent,
      PendingIntent.FLAG_UPDATE_CURRENT
    )
  }

  @SuppressLint("MissingPermission")
  private fun createLocationObservable(context: Context): Observable<Result<PlaceLocation>> {
    return Observable.create { emitter ->
      locationCallback = object : LocationCallback() {
        override fun onLocationResult(locationResult: LocationResult?) {
          Log.d(TAG, "Received location result [$locationResult]")
          Log.d(TAG, "Removing location callback")
          // Removed on the first result, which makes this a single-shot request.
          fusedLocationClient.removeLocationUpdates(this)
          if (locationResult == null || shared.common.android.util.collection.CollectionUtils.isEmpty(locationResult.locations)) {
            emitter.onNext(Result.error(Exception("No Location Received"), null))
            emitter.onComplete()
            return
          }

          // Only the first delivered location is used.
          val parsedLocation = locationResult.locations[0]
          Log.d(TAG, "Found nearest location: $parsedLocation")
          val wasLocationUpdated = updateLastLocation(context, parsedLocation)
          if (wasLocationUpdated) {
            lastLocation?.let { emitter.onNext(it) }
          } else {
            // Reached when the location has no coordinates, so the cache is unchanged.
            emitter.onNext(Result.error(Exception("Unknown error"), null))
          }
          locationCallback = null
          emitter.onComplete()
        }
      }
      // Callbacks are delivered on the main looper.
      fusedLocationClient.requestLocationUpdates(
          createBackgroundLocationRequest(),
          locationCallback,
          Looper.getMainLooper()
      )
    }
  }

  private fun removeLocationUpdates(context: Context) {
    fusedLocationClient.removeLocationUpdates(createLocationUpdatePendingIntent(context))
    isTracking = false
  }

  /**
   * Last known country code for the device. Defaults to US country code.
   */
  fun getCountryCode(): String {
    // Falls back from the in-memory result to the persisted country code, then to "US".
    return lastLocation?.data?.countryCode
        ?: sharedPrefs.lastKnownCountryCode
        ?: "US"
  }

  /**
   * Updates our locally cached place location and sends analytics tracking event.
   *
   * @param ctx Android [Context]
   * @param location [Location] to use to create a [PlaceLocation] instance
   * @return `boolean` that indicates if we updated our location data
   */
  fun updateLastLocation(ctx: Context, location: Location?): Boolean {
    if (location == null) return false

    val selectedLocation =
      PlaceLocation(location, geocodeLocation(ctx, location))

    // A location without coordinates changes nothing: no cache update, no analytics event and no
    // stored country code.
    if (selectedLocation.hasCoordinates) {
      Log.d(TAG, "Updated Last known location: $selectedLocation")
      lastLocation = Result.success(selectedLocation)
      analyticsLogWrapper.trackDeviceLocation(selectedLocation)
      // Persisted so that getCountryCode still has a value when lastLocation is null.
      sharedPrefs.lastKnownCountryCode = selectedLocation.countryCode
      return true
    }
    return false
  }

  /**
   * Initiates a request for the [ctx]'s device location. Will request the last known location,
   * and a single request for it. Pass the available location to the given subscriber observer.
   *
   * @param ctx Android [Context]
   * @param observer Results [ResponseObserver] to be notified when a location has been received.
   */
  @SuppressLint("MissingPermission")
  fun requestCurrentLocation(
    ctx: Context,
    observer: ResponseObserver<Result<PlaceLocation>>
  ) {
    if (!DeviceInfoHelper.hasPermission(ctx, Manifest.permission.ACCESS_FINE_LOCATION)) {
      observer.onError(SecurityException("Need location permission to get current location"))
      return
    }

    // Attempt to get the last known location from the location manager
    val lastLocationObservable = Observable.create<Result<PlaceLocation>> { emitter ->
      Log.d(TAG, "requesting last location")
      val lastPlaceLocationTask = fusedLocationClient.lastLocation
      // The completion listener is scoped to an Activity, so ctx must be one here.
      lastPlaceLocationTask.addOnCompleteListener(ctx as Activity, object : OnCompleteListener<Location> {
        override fun onComplete(task: Task<Location>) {
          Log.d(TAG, "Using the last location after location update timeout")
          // Cancels the outstanding fresh request so it cannot also deliver after this fallback.
          locationCallback?.let {
            fusedLocationClient.removeLocationUpdates(it)
            locationCallback = null
          }
          if (task.isSuccessful && updateLastLocation(ctx, task.result)) {
            lastLocation?.let {
              emitter.onNext(it)
              emitter.onComplete()
            }
          } else {
            val err = task.exception
            val reason = (err?.message) ?: "Unknown"
            Log.w(TAG, "No valid location - reason: $reason")
            emitter.onError(task.exception ?: Throwable("No valid location"))
          }
        }
      })
    }

    /*
     * Merge a fresh location request with a fallback to the last known location (which may be less
     * accurate) that starts after 15 seconds, and take whichever location arrives first.
     */
    val locationUpdateObservable = createLocationObservable(ctx).subscribeOn(io.reactivex.schedulers.Schedulers.io())
    Observable.merge(
      locationUpdateObservable,
      Observable.just(1)
          .delay(15, TimeUnit.SECONDS)
          .flatMap { lastLocationObservable }.subscribeOn(io.reactivex.schedulers.Schedulers.io())
    )
        .take(1)
        .subscribeOn(io.reactivex.schedulers.Schedulers.io())
        .subscribe(observer)
  }

  /**
   * Initiates a single request for the [ctx]'s device location. Pass the available location
   * to the given subscriber observer.
   *
   * @param ctx Android [Context]
   * @param callback [ResponseObserver] callback that will be notified when a location has been
   * received.
   */
  @SuppressLint("MissingPermission")
  fun requestSingleLocation(
    ctx: Context,
    callback: ResponseObserver<Result<PlaceLocation>>
  ) {
    // An Activity is required because the completion listener below is scoped to it.
    if (ctx !is Activity) {
      callback.onError(IllegalArgumentException("Need ActivityContext to get current location"))
      return
    } else if (!DeviceInfoHelper.hasPermission(ctx, Manifest.permission.ACCESS_FINE_LOCATION)) {
      callback.onError(SecurityException("Need location permission to get current location"))
      return
    }

    fusedLocationClient
      .lastLocation
      .addOnCompleteListener(ctx, object : OnCompleteListener<Location> {
        override fun onComplete(task: Task<Location>) {
          if (task.isSuccessful && updateLastLocation(ctx, task.result)) {
            lastLocation?.let { callback.onNext(it) }
          } else {
            val err = task.exception
            val reason = (err?.message) ?: "Unknown"
            Log.w(TAG, "Could not receive location - reason: $reason")
            callback.onError(task.exception ?: Throwable("Could not receive location"))
          }
        }
      })
  }

  /**
   * Requests periodic location updates that are delivered to [LocationUpdatesReceiver]
   *
   * @param ctx Android [Context] used to request location via
   * @param restart `boolean` value indicating if we must restart location updates
   */
  @SuppressLint("MissingPermission")
  fun startLocationUpdates(
    ctx: Context,
    restart: Boolean
  ) {
    // Removes the existing pending-intent registration so the new request replaces it.
    if (restart) {
      removeLocationUpdates(ctx)
      isTracking = false
    }

    if (isTracking) {
      Log.d(TAG, "Already Tracking Location Updates")
      return
    }
    // Without permission it returns quietly with isTracking still false, so a later call will try
    // again.
    if (!DeviceInfoHelper.hasPermission(ctx, Manifest.permission.ACCESS_FINE_LOCATION)) {
      return
    }

    Log.d(TAG, "Requesting Location Updates")
    fusedLocationClient.requestLocationUpdates(createLocationRequest(), createLocationUpdatePendingIntent(ctx))
    isTracking = true
  }
}
