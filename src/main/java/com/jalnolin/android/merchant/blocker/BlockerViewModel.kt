/*
 * Drives the blocker screens: it decides which blocker variant to show, asks the backend to
 * throttle the place, and loads migration content for the views through LiveData. Dagger fills the
 * injected fields in init before the printer helper is built and the view model registers as a job
 * listener. loadInitialPlace is shared by the migration loaders. It resolves the place and then
 * fetches its migration details, so every loader gets both together. Skip counters in
 * AppPreferences are compared with Remote Config thresholds to choose the aggressive variants, and
 * dismissEvent is the common fallback when data is missing or a call fails.
 */
package com.jalnolin.android.merchant.blocker

import android.app.Activity
import android.app.Application
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.jalnolin.android.merchant.MerchantApplication
import com.jalnolin.android.merchant.R
import com.jalnolin.android.merchant.util.extensions.setOrPostValue
import com.jalnolin.android.merchant.appcore.ExperimentRepository
import com.jalnolin.android.merchant.blocker.ubermigration.MigrationState
import com.jalnolin.android.merchant.blocker.ubermigration.UberMigrationCarouselData
import com.jalnolin.android.merchant.blocker.ubermigration.UberMigrationIntroData
import com.jalnolin.android.merchant.blocker.ubermigration.UberMigrationTextUtils
import com.jalnolin.android.merchant.jobs.JobStore
import com.jalnolin.android.merchant.network2.PlaceAuth
import com.jalnolin.android.merchant.network2.ResponseObserver
import com.jalnolin.android.merchant.notification.NotificationController
import com.jalnolin.android.merchant.printer.PrinterManager
import com.jalnolin.android.merchant.printer.PrinterViewModel
import com.jalnolin.android.merchant.printers.PrintResult
import com.jalnolin.android.merchant.service.model.Job
import com.jalnolin.android.merchant.service.model.PlaceBlockConditions
import com.jalnolin.android.merchant.service.model.ThrottleReason
import com.jalnolin.android.merchant.service.model.ThrottleStatus
import com.jalnolin.android.merchant.service.model.exception.MerchantApiException
import com.jalnolin.android.merchant.service.model.experiments.UberMigrationDetails
import com.jalnolin.android.merchant.service.model.insights.KioskRoute
import com.jalnolin.android.merchant.service.model.insights.newsfeed.NewsFeedItem
import com.jalnolin.android.merchant.service.model.place.Place
import com.jalnolin.android.merchant.service.util.Result
import com.jalnolin.android.merchant.sync.PlaceRepository
import com.jalnolin.android.merchant.updates.UpdateConfigRepository
import com.jalnolin.android.merchant.util.AppPreferences
import com.jalnolin.android.merchant.util.Event
import com.jalnolin.android.merchant.util.SingleLiveEvent
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.BiFunction
import javax.inject.Inject

class BlockerViewModel(val app: Application): AndroidViewModel(app), JobStore.JobListener {
    companion object {
        val TAG = BlockerViewModel::class.java.name
    }

    /**
     * Set by appComponent.inject in init; reading any of these before injection throws
     * UninitializedPropertyAccessException.
     */
    @Inject lateinit var appUpdateRepository: UpdateConfigRepository
    @Inject lateinit var sharedPrefs: AppPreferences
    @Inject lateinit var placeManager: PlaceRepository
    @Inject lateinit var jobStateController: JobStore
    @Inject lateinit var experimentsManager: ExperimentRepository
    @Inject lateinit var printerManager: PrinterManager
    @Inject lateinit var notificationRepository: NotificationController

    /**
     * Fetched only on first use, which is the first threshold check in showAppUpdateBlocker or
     * checkDndAccess.
     */
    private val remoteConfig: FirebaseRemoteConfig by lazy { FirebaseRemoteConfig.getInstance() }
    private val disposables = CompositeDisposable()
    private val printerController: PrinterViewModel

    val dndAccessEvent = SingleLiveEvent<BlockerUseCase>()
    val appUpdateEvent = SingleLiveEvent<BlockerUseCase>()
    val blockerEvent = SingleLiveEvent<BlockerUseCase>()
    val jobsRefreshEvent = SingleLiveEvent<Void>()
    val dismissEvent = SingleLiveEvent<Unit>()

    /**
     * Carries the use case that asked for the load along with the derived state, so the observer
     * can tell the intro from the carousel.
     */
    private val _carouselLiveData = MutableLiveData<Event<Pair<BlockerUseCase, MigrationState>>>()
    private val _introLiveData = MutableLiveData<UberMigrationIntroData>()
    private val _carouselIntroLiveData = MutableLiveData<UberMigrationCarouselData>()
    private val _calendlyUrlLiveData = MutableLiveData<Event<String>>()
    private val _versionLiveData = MutableLiveData<Event<String>>()

    val carouselLiveData: LiveData<Event<Pair<BlockerUseCase, MigrationState>>> get() = _carouselLiveData
    /**
     * These three delegate to printerController, so they are only usable after init has built it.
     */
    val printResults: LiveData<Result<PrintResult>> get() = printerController.getPrintResult()
    val printerStatus: LiveData<Result<PrintResult>> get() = printerController.getAutoConfirmResult()
    val printerDone: LiveData<Unit> get() = printerController.getPrinterReadyEvent()
    val versionLiveData: LiveData<Event<String>> get() = _versionLiveData
    val introLiveData: LiveData<UberMigrationIntroData> get() = _introLiveData
    val carouselIntroLiveData: LiveData<UberMigrationCarouselData> get() = _carouselIntroLiveData
    val calendlyUrlLiveData: LiveData<Event<String>> get() = _calendlyUrlLiveData

    init {
        (app as MerchantApplication).appComponent.inject(this)

        // Must run after inject, because it reads printerManager and notificationRepository.
        printerController = PrinterViewModel(app, printerManager, notificationRepository)

        // Paired with removeListener in onCleared so the store does not keep calling a cleared
        // view model.
        jobStateController.addListener(this)
    }

    /**
     * a private method to load and return initial place and migration details response.
     */
    private fun loadInitialPlace(): Observable<Pair<Place, Result<UberMigrationDetails>>> {
        // flatMap fetches details for the place from the auth state and pairs them with that
        // place. An error from either step ends the stream in the subscriber's onError.
        return PlaceAuth
                .createWithoutHeader(placeManager)
                .flatMap { state ->
                    experimentsManager
                            .getUberMigrationDetails(state.place)
                            .map { Pair(state.place, it) }
                }
    }

    /**
     * a private method to call the place throttling API.
     */
    private fun requestPlaceBlock(
            forceBlock: Boolean = false,
            isAggressive: Boolean = false,
            onResult: (Result<ThrottleStatus>) -> Unit = { },
            onFailure: () -> Unit = { }) {
        if (sharedPrefs.isLoggedIn) {
            // Both flags come straight from the caller. Callers leave them false unless they are
            // forcing or escalating the block.
            placeManager.blockPlace(PlaceBlockConditions(60219, forceBlock, isAggressive))
                    .subscribe(object : ResponseObserver<Result<ThrottleStatus>>() {
                        override fun onError(e: Throwable) {
                            Log.e(TAG, "Failed to call blocking place", e)
                            onFailure()
                        }

                        override fun onSuccess(throttle: Result<ThrottleStatus>) {
                            Log.d(TAG, "Throttle status is ${throttle.data}")
                            onResult(throttle)
                        }
                    })
        } else {
            // When logged out no request is made, onFailure is never called, and onResult gets a
            // success built locally, so callers such as checkPlaceThrottle still finish.
            onResult.invoke(
                    Result.success(
                            ThrottleStatus(false, -1, ThrottleReason.STATUS_MERCHANT_KIOSK_MANUAL_SET_AT_CAPACITY))
            )
        }
    }

    /**
     * Publishes carousel state only for the two migration guide use cases with a successful,
     * non-null result. Any other use case, missing data or error fires dismissEvent instead.
     */
    fun loadMigrationDetails(from: BlockerUseCase) {
        loadInitialPlace().subscribe(object : ResponseObserver<Pair<Place, Result<UberMigrationDetails>>>() {
            override fun onError(e: Throwable) {
                super.onError(e)
                dismissEvent.value = Unit
            }

            override fun onSuccess(result: Pair<Place, Result<UberMigrationDetails>>) {
                val details = result.second
                val toLoadDetails = details.data
                when(from) {
                    BlockerUseCase.UBER_MIGRATION_GUIDE_INTRO,
                    BlockerUseCase.UBER_MIGRATION_GUIDE_CAROUSEL -> {
                        // A SUCCESS status alone is not enough; data may still be null.
                        if (details.status == Result.Status.SUCCESS && toLoadDetails != null) {
                            _carouselLiveData.setOrPostValue(
                                Event(
                                    Pair(from, UberMigrationTextUtils.toMigrationState(toLoadDetails))
                                )
                            )
                        } else {
                            dismissEvent.value = Unit
                        }
                    }
                    else -> dismissEvent.value = Unit
                }
            }
        })
    }

    /**
     * Increments the counter that showAppUpdateBlocker compares with app_update_skip_count.
     */
    fun resetBlockerPrefs() {
        sharedPrefs.incrementAuSkiperCount()
    }

    /**
     * Increments the counter checkDndAccess compares with dnd_access_skip_count and stores the
     * current time as blockSkipTimestamp.
     */
    fun markBlockerShown() {
        sharedPrefs.incrementDndSkiperCount()
        sharedPrefs.blockSkipTimestamp = System.currentTimeMillis()
    }

    /**
     * The forced update also sends a plain throttle request whose result is ignored. Other updates
     * become aggressive only once the skip count is strictly above the configured value. For
     * example, a count of 3 against a value of 2 is aggressive, and 2 against 2 is not.
     */
    fun showAppUpdateBlocker(type: BlockerUseCase) {
        if (type == BlockerUseCase.FORCED_APP_UPDATE) {
            requestPlaceBlock()
            appUpdateEvent.value = BlockerUseCase.FORCED_APP_UPDATE
        } else {
            // Remote Config returns 0 for a missing key, so without that key a single recorded
            // skip already makes this aggressive.
            val toShowAggressive = sharedPrefs.auSkiperCount > remoteConfig.getLong("app_update_skip_count")
            appUpdateEvent.value =
                    if (toShowAggressive) BlockerUseCase.REGULAR_APP_UPDATE_AGGRESSIVE
                    else BlockerUseCase.REGULAR_APP_UPDATE
        }
    }

    /**
     * Any new-jobs callback, even with a null list, triggers a refresh. The other two listener
     * callbacks do nothing.
     */
    override fun onNewJobs(jobs: MutableList<Job>?) {
        jobsRefreshEvent.call()
    }

    override fun onJobChanged(uuid: String?) = Unit

    override fun onJobsChanged() = Unit

    fun connectPrinter(activity: Activity, autoConfirm: Boolean = false) {
        printerController.printAutoConfirm(activity, autoConfirm)
    }

    fun postBlockerEvent(type: BlockerUseCase) {
        // postValue lets this be called off the main thread; observers receive the value later on
        // the main thread.
        blockerEvent.postValue(type)
    }

    fun checkDndAccess() {
        // Same strictly-greater comparison as the app update check, using the DND skip counter.
        val toShowAggressive = sharedPrefs.dndSkiperCount > remoteConfig.getLong("dnd_access_skip_count")

        if (toShowAggressive) {
            // While jobs are active the screen escalates without blocking the place. With no
            // active jobs a logged-in place is blocked aggressively first and then the forced
            // variant is shown.
            if (jobStateController.countActiveJobs() > 0) {
                dndAccessEvent.value =  BlockerUseCase.DND_ACCESS_AGGRESSIVE
            } else {
                if (sharedPrefs.isLoggedIn) {
                    requestPlaceBlock(isAggressive = true)
                }
                dndAccessEvent.value =  BlockerUseCase.DND_ACCESS_FORCED
            }
        } else {
            dndAccessEvent.value =  BlockerUseCase.DND_ACCESS
        }
    }

    fun loadVersionInfo() {
        // Whatever getDeviceModel returns is emitted as the version event.
        _versionLiveData.setOrPostValue(Event(appUpdateRepository.getDeviceModel()))
    }

    fun postCalendlyUrl() {
        _calendlyUrlLiveData.setOrPostValue(Event("https://calendly.com/example-onboarding"))
    }

    fun resetPrinterState() {
        printerController.startPrinterMonitoring()
    }

    fun checkPlaceThrottle() {
        // Both the result and the failure callbacks dismiss, so the throttle status content is
        // never inspected here.
        requestPlaceBlock(false, false,
                { dismissEvent.setOrPostValue(Unit) },
                { dismissEvent.setOrPostValue(Unit) })
    }

    override fun onCleared() {
        super.onCleared()
        jobStateController.removeListener(this)
        // Also stop listening to the job store, as registered in init.
        disposables.dispose()
    }

    fun forceBlockPlace() {
        // Forces the block and ignores the outcome; when logged out nothing is sent.
        requestPlaceBlock(forceBlock = true)
    }

    /** Migration carousel intro **/
    fun loadCarouselIntro() {
        // Unlike loadMigrationDetails, this loader dismisses only on a stream error.
        loadInitialPlace().subscribe(object : ResponseObserver<Pair<Place, Result<UberMigrationDetails>>>() {
            override fun onError(e: Throwable) {
                dismissEvent.setValue(Unit)
            }

            override fun onSuccess(result: Pair<Place, Result<UberMigrationDetails>>) {
                val (place, migrationDetailsRes) = result
                // A failed status or missing data returns without publishing or dismissing, so the
                // screen keeps its current content.
                if (migrationDetailsRes.status != Result.Status.SUCCESS || migrationDetailsRes.data == null) {
                    return
                }
                val details = migrationDetailsRes.data
                details?.let {
                    // The credential fields are null when the place has no login info.
                    val carouselIntro = UberMigrationCarouselData(
                            uberMigrationState = UberMigrationTextUtils.toMigrationState(it),
                            introTitle = it.carouselIntroTitle,
                            introMessage = it.carouselIntroMessage,
                            credentialsEmail = place.uberEatsLoginInfo?.email,
                            credentialsString = place.uberEatsLoginInfo?.credentialsText
                    )
                    _carouselIntroLiveData.setOrPostValue(carouselIntro)
                }
            }
        })
    }

    /** Migration intro **/
    fun loadIntroData() {
        // Zips the place/details stream with an announcements stream from a second, separate auth
        // call. It pairs their first emissions, so it publishes only when both succeed.
        loadInitialPlace()
            .zipWith(PlaceAuth.createWithoutHeader(placeManager)
                .flatMap { experimentsManager.getAnnouncements(it.place) },
                BiFunction { initialPlace: Pair<Place, Result<UberMigrationDetails>>, announcements: Result<List<NewsFeedItem>> ->
                    val feeds = announcements.data
                    // Empty defaults make the check below fail unless a matching announcement
                    // supplies both a headline and a body.
                    var title = ""
                    var body = ""
                    var ctaText = app.getString(R.string.literal_continue)

                    // Find the proper feed to display based on kiosk route
                    if (announcements.status == Result.Status.SUCCESS && feeds != null) {
                        // find takes the first feed item with valid button info routed to the
                        // migration screen. Later matches are ignored.
                        feeds.find {
                            it.isButtonInfoValid && it.buttonInfo?.getKioskRoute() == KioskRoute.UBER_MIGRATION
                        }?.apply {
                            title = headline
                            body = bodyText
                            // Keeps the literal_continue text when the button has no text of its
                            // own.
                            ctaText = buttonInfo?.text ?: ctaText
                        }
                    }

                    val details = initialPlace.second.data
                    // For example, successful details with a matching announcement whose bodyText
                    // is empty still throw, so nothing is published.
                    if (initialPlace.second.status != Result.Status.SUCCESS || details == null ||
                        title.isEmpty() || body.isEmpty()) {
                        // An exception thrown inside the zip function becomes an error of the
                        // zipped Observable, so introLiveData is left unset when there are no usable
                        // details or no matching announcement with a non-empty headline and body.
                        throw MerchantApiException("Failed to process data")
                    } else {
                        UberMigrationIntroData(
                            uberMigrationState = UberMigrationTextUtils.toMigrationState(details),
                            introTitle = title,
                            introMessage = body,
                            introButtonText = ctaText
                        )
                    }
                })
            .subscribe(object : ResponseObserver<UberMigrationIntroData>() {
                // Only success is handled here; errors go to ResponseObserver's own onError, and
                // introLiveData stays unchanged.
                override fun onSuccess(result: UberMigrationIntroData) {
                    _introLiveData.setOrPostValue(result)
                }
            })
    }
}
