/*
 * Decides which blocker the merchant app should show next and publishes it to observers through a
 * LiveData of events. The closed-store and open-store checks each gather four single-value streams
 * for Uber migration, Knox unenroll, do-not-disturb and app update. They zip these into an ordered
 * list that replaces a shared insertion-ordered queue. Push notifications and direct calls add to
 * that same queue instead of replacing it. Every queue change happens under a lock on the queue
 * itself and ends by publishing its head. Removing a blocker drops its whole kind, which reveals
 * the next one.
 */
package com.jalnolin.android.merchant.updates

import android.app.Application
import android.content.Context
import android.media.AudioManager
import android.os.Build
import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.jalnolin.android.merchant.util.extensions.setOrPostValue
import com.jalnolin.android.merchant.analytics.AnalyticsTracker
import com.jalnolin.android.merchant.appcore.ExperimentRepository
import com.jalnolin.android.merchant.base.BaseViewModel
import com.jalnolin.android.merchant.base.models.deviceinfo.DeployTarget
import com.jalnolin.android.merchant.blocker.BlockerUseCase
import com.jalnolin.android.merchant.blocker.isAppUpdate
import com.jalnolin.android.merchant.blocker.isDoNotDisturb
import com.jalnolin.android.merchant.blocker.isKnoxUnenrollGuide
import com.jalnolin.android.merchant.blocker.isPrinter
import com.jalnolin.android.merchant.blocker.isUberMigrationGuide
import com.jalnolin.android.merchant.blocker.ubermigration.MigrationState
import com.jalnolin.android.merchant.blocker.ubermigration.UberMigrationAnalyticsEvent
import com.jalnolin.android.merchant.blocker.ubermigration.UberMigrationTextUtils
import com.jalnolin.android.merchant.network2.PlaceAuth
import com.jalnolin.android.merchant.network2.ResponseObserver
import com.jalnolin.android.merchant.service.model.experiments.UberMigrationDetails
import com.jalnolin.android.merchant.service.util.Result
import com.jalnolin.android.merchant.sync.DeviceInfoReporter
import com.jalnolin.android.merchant.sync.PlaceRepository
import com.jalnolin.android.merchant.util.AppPreferences
import com.jalnolin.android.merchant.util.DeviceInfoHelper
import com.jalnolin.android.merchant.util.Event
import com.jalnolin.android.merchant.util.RingerHelper
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Function
import io.reactivex.functions.Function4
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

/**
 * Holds the blocker queue for its own lifetime. Subscriptions made by the subscribe methods are
 * added to the injected CompositeDisposable, so the owner of that composite decides when they
 * stop.
 */
class UpdateBlockerManager(
    private val app: Application,
    private val analyticsLogWrapper: AnalyticsTracker,
    private val appUpdateRepository: UpdateConfigRepository,
    private val placeManager: PlaceRepository,
    private val disposables: CompositeDisposable,
    private val sharedPrefs: AppPreferences,
    private val telemetryManager: DeviceInfoReporter,
    private val experimentsManager: ExperimentRepository
) : BaseViewModel() {

    /**
     * Insertion-ordered set: a blocker already queued is not added twice, and iteration starts at
     * the oldest entry, which is the one published. Every read and write synchronizes on this
     * object because callbacks that touch it can run on io threads.
     */
    private val blockerActivityQueue = linkedSetOf<BlockerUseCase>()
    /**
     * Each emission wraps the current head of the queue, and the same blocker can be emitted again
     * after any later queue change.
     */
    private val blockerLiveData = MutableLiveData<Event<BlockerUseCase>>()

    private fun checkDndBlocker(): Observable<BlockerUseCase> {
        // Below API 24 this check never asks for anything and emits UNSUPPORTED.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            Log.d(TAG, "Device is running OS below Android Nougat, don't need blocker")
            return Observable.just(BlockerUseCase.UNSUPPORTED)
        }

        // Returns false when the audio service is unavailable; otherwise RingerHelper decides from
        // the ringer state and stored preferences.
        fun needsDndAccess(): Boolean {
            val audioManager = app.getSystemService(Context.AUDIO_SERVICE) as AudioManager?
            return audioManager?.let {
                RingerHelper.shouldWarnSilentVolume(app, sharedPrefs, it)
            } ?: false
        }

        // Emits exactly one value either way, because the zip in combineBlockerStreams waits for
        // one value from each source.
        return if (needsDndAccess()) {
            Log.d(TAG, "Requesting DND access permission...")
            Observable.just(BlockerUseCase.DND_ACCESS)
        } else {
            Observable.just(BlockerUseCase.UNSUPPORTED)
        }
    }

    /**
     * Returns the oldest queued blocker without removing it, or UNSUPPORTED as the empty-queue
     * sentinel, which callers treat as nothing to show.
     */
    private fun peekNextBlocker(): BlockerUseCase {
        synchronized(blockerActivityQueue) {
            if (blockerActivityQueue.isEmpty()) {
                return BlockerUseCase.UNSUPPORTED
            }
            return blockerActivityQueue.iterator().next()
        }
    }

    private fun combineBlockerStreams(
        uberMigration: Observable<BlockerUseCase>,
        knoxUnenroll: Observable<BlockerUseCase>,
        ringer: Observable<BlockerUseCase>,
        appUpdate: Observable<BlockerUseCase>
    ) {
        // Zip pairs the first value of each stream, so one list arrives only after all four have
        // emitted. If any source fails, onNext never runs and the queue keeps its previous
        // contents. The argument order fixes priority, with Uber migration first and app update
        // last.
        Observable.zip(uberMigration, knoxUnenroll, ringer, appUpdate, BlockerListCombiner)
            .subscribe(object :
                ResponseObserver<List<BlockerUseCase>>() {
                override fun onNext(it: List<BlockerUseCase>) {
                    super.onNext(it)
                    synchronized(blockerActivityQueue) {
                        // The zipped list replaces the queue rather than merging with it. Anything
                        // enqueued earlier, such as an intro from checkUberMigrationGuide, is
                        // dropped unless this list contains it too.
                        blockerActivityQueue.clear()
                        blockerActivityQueue.addAll(it)
                        showNextBlocker()
                    }
                }
            })
    }

    private fun showNextBlocker() {
        val next = peekNextBlocker()
        // An empty queue publishes nothing, so the LiveData keeps its last value.
        if (next != BlockerUseCase.UNSUPPORTED) {
            Log.d(TAG, "Showing next blocker: $next")
            blockerLiveData.setOrPostValue(Event(next))
        }
    }

    /**
     * Once a device flagged for the Knox to Play Store migration runs the Play Store build,
     * uploads the device info and clears the migration preferences.
     */
    fun clearKnoxMigrationState() {
        // Acts only when the stored flag equals this exact text and the running build targets the
        // Play Store. Otherwise the preferences are left as they are, so the check repeats on the
        // next call.
        if (sharedPrefs.knoxManagePlayStoreMigrate == "Knox Manage Play Migrate") {
            if (DeviceInfoHelper.getDeployTarget(app) == DeployTarget.PLAY_STORE) {
                telemetryManager.uploadDeviceInfo()

                // Clear preferences
                sharedPrefs.knoxManagePlayStoreMigrate = null
                sharedPrefs.knoxManageUnenrollGuideSeenDate = null
            }
        }
    }

    /**
     * Logs failures of the store-open subscription without the Throwable itself.
     */
    private object OpenCheckErrorLogger : io.reactivex.functions.Consumer<Throwable> {
        override fun accept(t: Throwable) {
            Log.d(TAG, "Failed to notify open")
        }
    }

    fun checkClosedStoreBlockers() {
        // Runs before the open check, so the Uber migration guide is looked up whichever state the
        // store is in.
        checkUberMigrationGuide()

        // Don't enqueue any update blockers if the store is open
        if (placeManager.isOpen()) {
            Log.d(TAG, "Skipping closed checks because store is open")
            return
        }

        val ringer = checkDndBlocker()

        // MDM-managed devices never get an app update blocker from this path.
        val appUpgrade = if (!DeviceInfoHelper.isMdmDevice(app)) {
            val now = System.currentTimeMillis()
            val lastCheck = sharedPrefs.appUpdateViewTimestamp
            // Limits the fetch to once per 30 minutes after the stored timestamp. Example: a
            // lastCheck of 1,000,000 ms plus 1,800,000 gives 2,800,000. At a now of 2,000,000 the
            // check is skipped; at 3,000,000 the config is fetched. This method only reads the
            // timestamp and never writes it.
            if (lastCheck + APP_UPGRADE_CHECK_INTERVAL_MS > now) {
                Observable.just(BlockerUseCase.UNSUPPORTED)
            } else {
                appUpdateRepository.fetchUpdateConfig()
                    .map {
                        if (it.isSuccess) {
                            val config = it.data
                            if (config != null) {
                                analyticsLogWrapper.trackAppUpdateCheckSuccess(config)
                                // A forced update wins over a regular one when both flags are set.
                                if (config.isForceUpdateRequired) {
                                    BlockerUseCase.FORCED_APP_UPDATE
                                } else {
                                    if (config.isUpdateAvailable) {
                                        BlockerUseCase.REGULAR_APP_UPDATE
                                    } else {
                                        BlockerUseCase.UNSUPPORTED
                                    }
                                }
                            } else {
                                BlockerUseCase.UNSUPPORTED
                            }
                        } else {
                            // A failed result that carries an error is rethrown so that
                            // onErrorReturn records it. A failed result with no error becomes
                            // UNSUPPORTED without any tracking.
                            it.error?.let { error ->
                                throw error
                            } ?: BlockerUseCase.UNSUPPORTED
                        }
                    }.onErrorReturn {
                        // Any failure becomes UNSUPPORTED so the zip still gets its app update
                        // value. The message, or Unknown when there is none, goes to analytics.
                        if (it.message != null) {
                            analyticsLogWrapper.trackAppUpdateCheckFailed(it.message!!)

                        } else {
                            analyticsLogWrapper.trackAppUpdateCheckFailed("Unknown")
                        }
                        BlockerUseCase.UNSUPPORTED
                    }
            }
        } else {
            Observable.just(BlockerUseCase.UNSUPPORTED)
        }

        // The Uber migration and Knox slots are fixed to UNSUPPORTED here, so those blockers come
        // only from the open-store path or from direct enqueues.
        combineBlockerStreams(
            uberMigration = Observable.just(BlockerUseCase.UNSUPPORTED),
            knoxUnenroll = Observable.just(BlockerUseCase.UNSUPPORTED),
            ringer = ringer,
            appUpdate = appUpgrade
        )
    }

    /**
     * Counterpart of checkClosedStoreBlockers for an open store: it checks the Uber login guide,
     * Knox unenroll and DND, but never app updates.
     */
    fun checkOpenStoreBlockers() {
        checkUberMigrationGuide()

        // Don't enqueue any update blockers if the store is closed
        if (!placeManager.isOpen()) {
            Log.d(TAG, "Skipping open checks because store is closed")
            return
        }

        // Emits the intro only when the place's Uber Eats login info has an email but the merchant
        // has not logged in yet.
        val uberMigrationObservable = PlaceAuth.createWithoutHeader(placeManager)
            .map { place -> UberMigrationGuideMapper.apply(place) }

        // The repository decides the Knox blocker from the deploy target of the running build.
        val knoxMigration: Observable<BlockerUseCase> =
            appUpdateRepository.resolveBlockerUseCase(DeviceInfoHelper.getDeployTarget(app))

        combineBlockerStreams(
            uberMigration = uberMigrationObservable,
            knoxUnenroll = knoxMigration,
            ringer = checkDndBlocker(),
            appUpdate = Observable.just(BlockerUseCase.UNSUPPORTED)
        )
    }

    /**
     * Enqueues the Uber migration intro when the place's migration state is BLACK.
     */
    fun checkUberMigrationGuide() {
        // Runs apart from the zip in the check methods and enqueues directly. Its intro can
        // therefore arrive before or after a zipped list replaces the queue.
        PlaceAuth.createWithoutHeader(placeManager)
            .flatMap { auth -> experimentsManager.getUberMigrationDetails(auth.place) }
            .subscribeOn(Schedulers.io())
            .subscribe(object : ResponseObserver<Result<UberMigrationDetails>>() {
                override fun onNext(it: Result<UberMigrationDetails>) {
                    // Non-success results and missing details are ignored without logging.
                    if (it.status == Result.Status.SUCCESS) {
                        val details = it.data
                        details?.takeIf {
                            UberMigrationTextUtils.toMigrationState(it) == MigrationState.BLACK
                        }?.let {
                            enqueueBlocker(BlockerUseCase.UBER_MIGRATION_GUIDE_INTRO)
                        }
                    }
                }
            })
    }

    fun subscribeDndBlocker() {
        // Unlike the check methods, this adds the DND blocker to the existing queue instead of
        // replacing it. A DND blocker that is already queued keeps its position.
        disposables.add(checkDndBlocker()
            .subscribe { next ->
                if (next != BlockerUseCase.UNSUPPORTED) {
                    synchronized(blockerActivityQueue) {
                        blockerActivityQueue.add(next)
                        showNextBlocker()
                    }
                }
            })
    }

    fun enqueueBlocker(blockerUseCase: BlockerUseCase) {
        synchronized(blockerActivityQueue) {
            // A duplicate add leaves the queue unchanged but still republishes the head.
            blockerActivityQueue.add(blockerUseCase)
            showNextBlocker()
        }
    }

    fun getBlockerLiveData(): LiveData<Event<BlockerUseCase>> {
        return blockerLiveData
    }

    /**
     * Removal goes by kind, not by exact value: a queued entry is dropped when it and the argument
     * match the same kind predicate. A value outside these five kinds removes nothing, and the
     * head is republished anyway.
     */
    fun removeBlocker(blockerUseCase: BlockerUseCase) {
        synchronized(blockerActivityQueue) {
            // drop every queued blocker of the same kind
            val newQueue = blockerActivityQueue.filterNot {
                (blockerUseCase.isAppUpdate() && it.isAppUpdate())
                        || (blockerUseCase.isDoNotDisturb() && it.isDoNotDisturb())
                        || (blockerUseCase.isKnoxUnenrollGuide() && it.isKnoxUnenrollGuide())
                        || (blockerUseCase.isUberMigrationGuide() && it.isUberMigrationGuide())
                        || (blockerUseCase.isPrinter() && it.isPrinter())
            }
            // Clearing and refilling keeps the surviving entries in their original order. The new
            // head is then published, or nothing if the queue is now empty.
            blockerActivityQueue.clear()
            blockerActivityQueue.addAll(newQueue)
            showNextBlocker()
        }
    }

    companion object {
        val TAG = UpdateBlockerManager::class.java.name
        /**
         * Interval for the app update throttle in checkClosedStoreBlockers: 30 minutes, or
         * 1,800,000 ms.
         */
        private val APP_UPGRADE_CHECK_INTERVAL_MS = TimeUnit.MINUTES.toMillis(30L)
    }

    /**
     * Each emission of the unit subject reruns the open-store checks. Returns the
     * CompositeDisposable add result, which is false when the composite is already disposed; the
     * new subscription is then disposed at once.
     */
    fun subscribeStoreOpenEvents(): Boolean {
        return disposables.add(
            appUpdateRepository.unitSubject
                .subscribeOn(Schedulers.io())
                .subscribe(
                    { checkOpenStoreBlockers() },
                    OpenCheckErrorLogger)
        )
    }


    fun subscribePushNotifications(): Boolean {
        return disposables.add(
            appUpdateRepository.blockerSubject
                .subscribeOn(Schedulers.io())
                .subscribe({
                    // Every pushed blocker is tagged with the push origin, and only the two Uber
                    // migration screens get a type.
                    val builder = UberMigrationAnalyticsEvent.Builder()
                    builder.setOrigin("Push Notification")
                    var result = it
                    when (it) {
                        BlockerUseCase.UBER_MIGRATION_GUIDE_INTRO -> builder.setType(type = "Intro Screen")
                        BlockerUseCase.UBER_MIGRATION_GUIDE_CAROUSEL -> builder.setType(type = "Carousel Screen")
                        else -> {
                            Log.d(TAG, "Failed to log type")
                            // Any other pushed blocker is replaced by the Uber migration intro, so
                            // this path only ever enqueues one of the two guide screens. The event
                            // is still tracked, but without a type.
                            result = BlockerUseCase.UBER_MIGRATION_GUIDE_INTRO
                        }
                    }
                    enqueueBlocker(result)
                    analyticsLogWrapper.trackUberMigrationForceShowNotification(builder.build())
                },
                    ForceShowErrorLogger)
        )
    }


    /**
     * Returns UNSUPPORTED when login info is missing, when the email is null or empty, or when the
     * merchant has already logged in.
     */
    private object UberMigrationGuideMapper : Function<PlaceAuth, BlockerUseCase> {
        override fun apply(it: PlaceAuth): BlockerUseCase {
            return it.place.uberEatsLoginInfo?.takeIf {
                !(it.email.isNullOrEmpty() || it.hasLoggedIn)
            }?.let {
                BlockerUseCase.UBER_MIGRATION_GUIDE_INTRO
            } ?: BlockerUseCase.UNSUPPORTED
        }
    }

    /**
     * Drops UNSUPPORTED placeholders and keeps the argument order as queue priority. Example:
     * (UNSUPPORTED, UNSUPPORTED, DND_ACCESS, REGULAR_APP_UPDATE) yields [DND_ACCESS,
     * REGULAR_APP_UPDATE], so DND is shown first. Four UNSUPPORTED values yield an empty list,
     * which empties the queue.
     */
    private object BlockerListCombiner :
        Function4<BlockerUseCase, BlockerUseCase, BlockerUseCase, BlockerUseCase, List<BlockerUseCase>> {
        override fun apply(
            uberMigration: BlockerUseCase,
            knoxUnenroll: BlockerUseCase,
            ringer: BlockerUseCase,
            appUpdate: BlockerUseCase
        ): List<BlockerUseCase> {
            val list = arrayListOf<BlockerUseCase>()
            if (uberMigration != BlockerUseCase.UNSUPPORTED) {
                list.add(uberMigration)
            }
            if (knoxUnenroll != BlockerUseCase.UNSUPPORTED) {
                list.add(knoxUnenroll)
            }
            if (ringer != BlockerUseCase.UNSUPPORTED) {
                list.add(ringer)
            }
            if (appUpdate != BlockerUseCase.UNSUPPORTED) {
                list.add(appUpdate)
            }
            return list
        }
    }

    /**
     * Logs failures of the push subscription with the Throwable attached.
     */
    private object ForceShowErrorLogger : io.reactivex.functions.Consumer<Throwable> {
        override fun accept(t: Throwable) {
            Log.d(TAG, "Failed to force show", t)
        }

    }
}
