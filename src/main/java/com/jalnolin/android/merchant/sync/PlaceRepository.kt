/*
 * Holds the selected merchant place and its open or close state, using a place service for network
 * calls, app preferences for the stored place UUID and refresh timestamp, and a variant DAO for
 * feature flags. Network work is wrapped in RxJava observables that run on the io scheduler.
 * Successful place fetches go through updatePlace, which writes the in-memory place, the
 * preferences copy, an analytics event and the derived variants. getPlace serves the cached place
 * for six hours after the stored refresh timestamp, and the open or close answer is cached for 55
 * minutes. Place and open-state changes are also pushed through two PublishSubjects.
 */
package com.jalnolin.android.merchant.sync

import android.util.Log
import android.util.Pair
import com.jalnolin.android.merchant.analytics.AnalyticsTracker
import com.jalnolin.android.merchant.analytics.CrashReporter
import com.jalnolin.android.merchant.location.PlaceLocation
import com.jalnolin.android.merchant.network.api.PlaceService
import com.jalnolin.android.merchant.network2.ResponseObserver
import com.jalnolin.android.merchant.service.model.PlaceBlockConditions
import com.jalnolin.android.merchant.service.model.ThrottleReason
import com.jalnolin.android.merchant.service.model.ThrottleStatus
import com.jalnolin.android.merchant.service.model.exception.MerchantApiException
import com.jalnolin.android.merchant.service.model.place.HandoffType
import com.jalnolin.android.merchant.service.model.place.OpenCloseResponse
import com.jalnolin.android.merchant.service.model.place.Place
import com.jalnolin.android.merchant.service.model.place.PlacePatch
import com.jalnolin.android.merchant.service.util.Result
import com.jalnolin.android.merchant.util.AppPreferences
import com.jalnolin.android.merchant.util.ExpiringCache
import com.jalnolin.android.merchant.variant.VariantDao
import com.jalnolin.android.merchant.variant.VariantDefaults
import com.jalnolin.android.merchant.variant.VariantEntity
import com.jalnolin.android.merchant.variant.VariantName
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject
import java.util.Date
import java.util.concurrent.TimeUnit

/**
 * The cache fields below live only in this instance, so callers only see each other's cached place
 * and open state if they share the same repository.
 */
class PlaceRepository(
    private val placesService: PlaceService,
    private val sharedPrefs: AppPreferences,
    private val analyticsLogWrapper: AnalyticsTracker,
    private val variantDao: VariantDao
) {

    companion object {
        private val TAG: String = PlaceRepository::class.java.name ?: ""
        /**
         * Six hours is 21,600,000 ms. isPlaceCacheValid adds it to the refresh timestamp stored in
         * preferences, not to the time cachedPlace was set.
         */
        private val PLACE_CACHE_TTL_MS = TimeUnit.HOURS.toMillis(6)
        /**
         * 55 minutes is 3,300,000 ms. It is used only as the expiry of openCloseCache in
         * checkOpenStatus.
         */
        private val SHORT_CACHE_MS = TimeUnit.MINUTES.toMillis(55)
    }

    /** The most-recently fetched [Place] from the network. */
    private var cachedPlace: Place? = null
    /** The most-recently fetched [OpenCloseResponse] from the network. */
    private var openCloseCache: Pair<Long, OpenCloseResponse>? = null
    /** The most-recent place open status. */
    private var openOverride: Boolean? = null
    /** Date of when store opens next. */
    private var opensNextAt: Date? = null

    /**
     * A PublishSubject replays nothing, so an observer that subscribes after a fetch misses that
     * place. Only network fetches in getPlace emit here; updatePlace calls from fetchPlacesNearby
     * or patchPlace do not.
     */
    private val placeSubject = PublishSubject.create<Place>()
    /**
     * Emits every value given to setOpenStatus, including repeats of the current one.
     * updateOpenStatus and checkOpenStatus both reach it.
     */
    private val kioskModeSubject = PublishSubject.create<Boolean>()

    /**
     * Emits the whole list to the observer on the main thread, or onError with a
     * MerchantApiException. As a side effect, it makes the place matching the stored UUID the
     * cached one.
     */
    fun fetchPlacesNearby(
        observer: ResponseObserver<List<Place>>,
        location: PlaceLocation?
    ) {
        // Observable.just evaluates its argument immediately, so PlaceLocation.createMock() runs
        // on the calling thread, not on the io scheduler.
        Observable.just(location ?: PlaceLocation.createMock())
            .map { currentLocation ->
                val lat = currentLocation.latitude.toString()
                val lng = currentLocation.longitude.toString()
                Log.d(TAG, "Requesting GET places with Lat:[$lat], Lng: [$lng].")

                // Blocking call; it runs on an io thread because of the subscribeOn below.
                val response = placesService.getPlaces(lat, lng)
                if (!response.isSuccessful) {
                    throw MerchantApiException("Invalid response for get places.")
                }

                val places = response.body()?.payload
                // A null body, a null payload and an empty list all reach observer.onError as the
                // same 404 exception.
                if (places.isNullOrEmpty()) throw MerchantApiException("No places for merchant!", 404)

                // A place replaces the cache only when its UUID equals the stored one. If none
                // match, cachedPlace keeps its old value; if several match, the last one wins.
                places.forEach { place -> if (place.uuid == sharedPrefs.placeUuid) updatePlace(place) }
                return@map places
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(observer)
    }

    /**
     * Update the cached [Place] to a new value, e.g. after fetching a new place from [placesService].
     */
    fun updatePlace(place: Place?) {
        Log.d(TAG, "Updating place with UUID = [${place?.uuid}]")

        // Passing null clears both the memory copy and the preferences copy; clearCache relies on
        // this.
        cachedPlace = place
        sharedPrefs.selectedPlace = place

        // A null place or a null country leaves the last known country code as it was, so it
        // survives clearCache.
        place?.merchantCountry?.let { sharedPrefs.lastKnownCountryCode = it }

        // Track allows auto confirm when place is updated
        // (null counted as "false")
        analyticsLogWrapper.trackIsAllowAutoConfirmed(place?.allowsKioskAutoConfirm() ?: false)

        // Update the feature flags
        updateFeatureFlags(place)
    }

    /**
     * Returns this so calls can be chained. It emits even when isOpen equals the current value.
     */
    fun setOpenStatus(isOpen: Boolean): PlaceRepository {
        openOverride = isOpen
        kioskModeSubject.onNext(isOpen)
        return this
    }

    /**
     * Emits only when the value changes. A null openOverride counts as different, so the first
     * call after clearCache always emits.
     */
    fun updateOpenStatus(isOpen: Boolean, opensAt: Date?) {
        if (isOpen != openOverride) setOpenStatus(isOpen)
        if (opensNextAt != opensAt) opensNextAt = opensAt
    }

    /* Network requests */

    /** Enable kiosk mode for the given place, or for the stored place if none is given. */
    fun enableKioskMode(placeUuid: String?): Observable<Boolean> =
        Observable.just(placeUuid ?: sharedPrefs.placeUuid)
            .map { placeId ->
                require(placeId.isNotEmpty()) {
                    "Invalid Place ID"
                }
                // The map body runs only on subscription, and each subscription repeats the
                // request. The placeId is fixed when this method is called.
                Log.d(TAG, "Enabling Kiosk Mode for $placeId")
                val response = placesService.enableKioskMode(placeId)
                if (response.isSuccessful) {
                    true
                } else {
                    // errorBody().string() reads the body, so this message is the only place the
                    // server's error text survives.
                    val errorMessage = "Error enabling kiosk mode: ${response.errorBody()?.string()}"
                    Log.e(TAG, errorMessage)
                    CrashReporter.recordException(IllegalStateException(errorMessage))
                    // A failure both reports to CrashReporter and ends the stream with onError
                    // carrying the HTTP code; success emits true only.
                    throw MerchantApiException(errorMessage, response.code())
                }
            }.subscribeOn(Schedulers.io())

    /** Action: Patch an existing store with a subset of values. */
    fun patchPlace(
        kioskMode: Boolean? = null,
        posPushEnabled: Boolean? = null,
        handoffTypes: List<HandoffType>? = null,
        optionalHandoffTypes: List<HandoffType>? = null,
        accessibilityText: String? = null,
        additionalText: String? = null
    ): Observable<Place> =
        getPlace(true)
            .map { result ->
                val place = result.data ?: throw IllegalArgumentException("Invalid or Unknown Place")
                // getPlace(true) can hand back the cached place without a network call, so the
                // patch targets the UUID of that cached place. A failed Result has null data and
                // throws above, ending the stream with onError.
                val placeUuid = place.uuid
                require(placeUuid.isNotEmpty()) {
                    "Invalid Place ID"
                }
                val placeData = PlacePatch(
                    kioskMode,
                    posPushEnabled,
                    handoffTypes,
                    optionalHandoffTypes,
                    accessibilityText,
                    additionalText
                )
                // Runs on the io thread inherited from getPlace's subscribeOn, because map
                // executes on whichever thread emits upstream.
                val updateResponse = placesService.updatePlace(placeUuid, placeData)
                if (!updateResponse.isSuccessful || updateResponse.body() == null) {
                    val errorMessage = "Error patching: ${updateResponse.errorBody()?.string()}"
                    Log.e(TAG, errorMessage)
                    CrashReporter.recordException(IllegalStateException(errorMessage))
                    throw MerchantApiException(errorMessage, updateResponse.code())
                }
                // The place returned by the server replaces the cache, the preferences copy and
                // the feature flags before it is emitted.
                updatePlace(updateResponse.body())
                return@map updateResponse.body()!!
            }

    /**
     * Only logs. true means the variants were derived from a place; false means the base defaults
     * were written because the place was null.
     */
    class FeatureFlagsObserver : ResponseObserver<Boolean>() {
        fun handleFeatureFlags(value: Boolean) {
            if (value) {
                Log.d(TAG, "Updated place feature flags")
            } else {
                Log.d(TAG, "Reset place feature flags because place was null")
            }
        }

        override fun onNext(value: Boolean) {
            handleFeatureFlags(value)
        }

        override fun onError(e: Throwable) {
            Log.e(TAG, "Failed to update FeatureFlags for place", e)
        }
    }

    /**
     * Keeps only the throwable's message. The exception type and stack trace are dropped, so
     * getPlace reports failures as a Result and never through onError.
     */
    object ThrowableToErrorResult : Function<Throwable, Result<Place>> {
        override fun apply(it: Throwable): Result<Place> = Result.error(MerchantApiException(it.message))
    }

    /**
     * The subscription is not kept, and the write runs on io, so it may finish after updatePlace
     * returns. For a non-null place, a base variant whose name matches none of the branches is
     * left out of the list passed to updateVariants.
     */
    private fun updateFeatureFlags(place: Place?) {
        Observable.fromCallable {
            if (place != null) {
                val variants = mutableListOf<VariantEntity>()
                for (variant in VariantDefaults.getBaseVariants()) {
                    when (variant.name) {
                        VariantName.VARIANT_ALLOWS_AUTO_CONFIRM.keyName -> {
                            variants.add(
                                VariantEntity(
                                    name = variant.name,
                                    boolValue = place.allowsKioskAutoConfirm()
                                )
                            )
                        }

                        VariantName.VARIANT_ALLOWS_POS_PUSH.keyName -> {
                            variants.add(
                                VariantEntity(
                                    name = variant.name,
                                    boolValue = place.allowsPosPush()
                                )
                            )
                        }

                        VariantName.VARIANT_ALLOWS_AUTO_CONFIRM_PRINTER_NOT_REQUIRED.keyName -> {
                            variants.add(
                                VariantEntity(
                                    name = variant.name,
                                    boolValue = place.allowsAutoConfirmPrinterNotRequired()
                                )
                            )
                        }

                        VariantName.VARIANT_ALLOWS_MERCHANT_BUYER_COMMS.keyName -> {
                            // only enable chat for non legacy places
                            val allowChats = !place.isLegacyPlace && place.allowsMerchantBuyerComms()
                            variants.add(
                                VariantEntity(
                                    name = variant.name,
                                    boolValue = allowChats
                                )
                            )
                        }
                        VariantName.VARIANT_PLACE_ON_CATALOG_API.keyName -> {
                            variants.add(
                                VariantEntity(
                                    name = variant.name,
                                    boolValue = place.isOnCatalogApi
                                )
                            )
                        }

                        VariantName.VARIANT_CHIME_WITH_AUTO_CONFIRM.keyName -> {
                            variants.add(
                                VariantEntity(
                                    name = variant.name,
                                    boolValue = place.chimeWithAutoConfirm()
                                )
                            )
                        }

                        VariantName.VARIANT_PLACE_FULFILLS_OWN_DELIVERIES.keyName -> {
                            variants.add(
                                VariantEntity(
                                    name = variant.name,
                                    boolValue = place.fulfillsOwnDeliveries()
                                )
                            )
                        }

                        VariantName.VARIANT_CURBSIDE_HANDOFF_NOTIFICATION_BUFFER.keyName -> {
                            // Default to 1 when the place has no curbside configuration
                            val intValue: Int = place.curbsideHandoffConfiguration?.notificationBuffer ?: 1
                            variants.add(
                                VariantEntity(
                                    name = variant.name,
                                    intValue = intValue
                                )
                            )
                        }
                    }
                }
                // Each entity carries only the bool or int value set in its branch.
                variantDao.updateVariants(variants)
            } else {
                // No place, so pass in all default values
                variantDao.updateVariants(VariantDefaults.getBaseVariants())
            }
            (place != null)
        }
            .subscribeOn(Schedulers.io())
            .subscribe(FeatureFlagsObserver())
    }

    /**
     * Throws when the Result has no data. Because of that, isKioskAutoConfirmEnabled ends with
     * onError instead of emitting false when the place can't be loaded.
     */
    object AutoConfirmMapper : Function<Result<out Place>, Boolean> {
        override fun apply(it: Result<out Place>) = mapToAutoConfirm(it)
        private fun mapToAutoConfirm(it: Result<out Place>): Boolean {
            return it.data?.isKioskAutoConfirmEnabled ?: throw IllegalArgumentException("Invalid or Unknown Place")
        }
    }

    /**
     * Fetch current [Place] for this user. If results are cached and still valid, returns immediately.
     */
    fun getPlace(useCache: Boolean = true): Observable<Result<Place>> =
        Observable.fromCallable {
            // Immediately return the cached value if we have recently fetched the place data.
            if (useCache && isPlaceCacheValid()) {
                // When useCache is true but the cache has expired, or cachedPlace is null, this is
                // skipped and the request goes to the network.
                cachedPlace?.let {
                    Log.d(TAG, "Returning cached place ${it.uuid}")
                    return@fromCallable Result.success(it)
                }
            }

            // request the place again.
            sharedPrefs.placeUuid?.let {
                Log.d(TAG, "Requesting place from network")
                placesService.getPlace(it).apply {
                    val place = body()
                    // A failed or empty response returns an error but leaves cachedPlace as it
                    // was, so an older place can still be served later.
                    return@fromCallable if (isSuccessful && (place != null)) {
                        // This emits before updatePlace runs. Subscribers that receive on this
                        // thread therefore see the new place while cachedPlace, preferences and
                        // flags still hold the old one.
                        placeSubject.onNext(place)
                        updatePlace(place)
                        Result.success(place)
                    } else {
                        Result.error(MerchantApiException("Error requesting place details"))
                    }
                }
            }
            // Reached only when the stored place UUID is null, because the block above returns in
            // every other case.
            return@fromCallable Result.error(MerchantApiException("Error - no place exists"))
        }
            .onErrorReturn(ThrowableToErrorResult)
            .subscribeOn(Schedulers.io())

    /**
     * [getPlace] for callers that name whether the cache must be skipped.
     */
    fun getPlace2(invalidateCache: Boolean = false): Observable<Result<Place>> = getPlace(!invalidateCache)

    /**
     * Get the currency code of the cached place, defaulting to USD.
     */
    fun getPlaceCurrencyCode(): String = cachedPlace?.getPlaceCurrencyCode() ?: "USD"

    fun getOpensNextAt() = opensNextAt
    /**
     * Upcast to Observable so callers get a read-only view of the subject.
     */
    fun getKioskModeObservable(): Observable<Boolean> = kioskModeSubject
    fun getPlaceObservable(): Observable<Place> = placeSubject

    /** Action: Get the throttle state of the current place. */
    fun getThrottleConfig(): Observable<Result<ThrottleStatus>> {
        // The UUID is read when this method is called, not on subscription. An Observable built
        // earlier keeps using the old ID even if preferences change.
        val placeId = sharedPrefs.placeUuid
        return Observable.fromCallable {
            if (placeId.isNullOrEmpty()) {
                Result.error(IllegalArgumentException("Invalid Place ID"))
            } else {
                val throttleStatusResponse = placesService.getThrottleStatus(placeId)
                val throttleStatus = throttleStatusResponse.body()
                if (throttleStatus != null && throttleStatusResponse.isSuccessful) {
                    Result.success(throttleStatus)
                } else {
                    Result.error(MerchantApiException("Could not fetch throttle config"))
                }
            }
        }.subscribeOn(Schedulers.io())
    }

    /** Action: Enable or disable (with reason) throttle */
    fun getThrottleStatus(
        isThrottled: Boolean,
        duration: Int,
        throttleReason: ThrottleReason
    ): Observable<Result<ThrottleStatus>> {
        val placeId = sharedPrefs.placeUuid
        return Observable.fromCallable {
            if (placeId.isNullOrEmpty()) {
                Result.error(IllegalArgumentException("Invalid Place ID"))
            } else {
                // Despite the method name, this sends the desired throttle state and returns the
                // status the server answers with.
                val throttleStatusResponse =
                    placesService.setThrottleStatus(placeId, ThrottleStatus(isThrottled, duration, throttleReason))
                val throttleStatus = throttleStatusResponse.body()
                if (throttleStatusResponse.isSuccessful && throttleStatus != null) {
                    Result.success(throttleStatus)
                } else {
                    Result.error(MerchantApiException("Could not fetch throttle config"))
                }
            }
        }.subscribeOn(Schedulers.io())
    }

    /** Action: Block place. */
    fun blockPlace(blockConditions: PlaceBlockConditions): Observable<Result<ThrottleStatus>> {
        // Same ID capture as getThrottleConfig: the UUID is read now, not on subscription.
        val placeId = sharedPrefs.placeUuid
        return Observable.fromCallable {
            if (placeId.isNullOrEmpty()) {
                Result.error(IllegalArgumentException("Invalid Place ID"))
            } else {
                val blockPlaceResponse = placesService.blockPlace(placeId, blockConditions)
                val throttleStatus = blockPlaceResponse.body()
                if (blockPlaceResponse.isSuccessful && throttleStatus != null) {
                    Result.success(throttleStatus)
                } else {
                    Result.error(MerchantApiException("Could not block place"))
                }
            }
        }.subscribeOn(Schedulers.io())
    }

    /**
     * Fetch current open or close status for this user.
     * @param useCache whether a still valid cached [OpenCloseResponse] may be returned instead of
     * calling the API again.
     *
     * Emits: the result paired with whether it was taken from the cache.
     */
    fun checkOpenStatus(useCache: Boolean = true): Observable<Pair<Result<OpenCloseResponse>, Boolean>> {
        val placeId = sharedPrefs.placeUuid
        return Observable.fromCallable {
            val cached = openCloseCache
            // A cache hit needs useCache, a non-null entry, and ExpiringCache reporting it valid.
            // The second Pair element is true only on this branch. Example: with a value cached at
            // time T, a call at T plus 30 minutes returns it without emitting on kioskModeSubject.
            if (useCache && ExpiringCache.isValidAt(cached) && cached != null) {
                Log.d(TAG, "Returning cached open close status: ${cached.second}")
                Pair(Result.success(cached.second), true)
            } else if (placeId.isNullOrEmpty()) {
                // A cache hit is checked before the ID, so a missing UUID only fails when the
                // cache can't be used.
                Pair(Result.error(IllegalArgumentException("Invalid Place ID")), false)
            } else {
                val response = placesService.getOpenClose(placeId)
                val status = response.body()
                if (response.isSuccessful && status != null) {
                    // cache the new value.
                    openCloseCache = ExpiringCache.withExpiry(SHORT_CACHE_MS, status)
                    // Set open status doesn't need to be updated if response fails
                    setOpenStatus(status.isOpen)
                    // This is assigned even when null, whereas setOpenStatus above emits on
                    // kioskModeSubject after every successful fetch, changed or not.
                    opensNextAt = status.opensNextAt
                    Pair(Result.success(status), false)
                } else {
                    Pair(Result.error(IllegalArgumentException("Could not check store open status")), false)
                }
            }
        }.subscribeOn(Schedulers.io())
    }

    /** Action: Check if auto confirm is enabled for this user. */
    fun isKioskAutoConfirmEnabled(): Observable<Boolean> {
        // getPlace itself never errors because of onErrorReturn; errors here come only from
        // AutoConfirmMapper throwing on an error Result.
        return getPlace(true).map(AutoConfirmMapper).subscribeOn(Schedulers.io())
    }

    /**
     * Determines the current [openOverride] status. Defaults to open (true) if no data exists.
     */
    fun isOpen(): Boolean = openOverride ?: true

    /**
     * Example: with a stored refresh timestamp T, the cache is valid while the current time is
     * below T + 21,600,000 ms and cachedPlace is non-null. invalidatePlace makes this false no
     * matter the timestamp.
     */
    private fun isPlaceCacheValid() = ((cachedPlace != null) && sharedPrefs.lastPlaceRefreshTs + PLACE_CACHE_TTL_MS > System.currentTimeMillis())

    fun clearOpenCloseCache() {
        // The next checkOpenStatus then calls the network even when useCache is true.
        openCloseCache = null
    }

    /**
     * The next getPlace asks the server again; the stored place stays until the answer replaces it.
     */
    fun invalidatePlace() {
        // Only the memory copy is dropped. sharedPrefs.selectedPlace, the variants and
        // openOverride keep their values.
        cachedPlace = null
    }

    fun clearCache() {
        Log.d(TAG, "Clearing cached place data")
        // This clears the preferences copy, writes the default variants and tracks auto-confirm as
        // false.
        updatePlace(null)
        clearOpenCloseCache()
        // After this, isOpen() returns true again until a new status arrives, and the next
        // updateOpenStatus call emits.
        openOverride = null
        opensNextAt = null
    }
}
