/*
 * Keeps the order screens' state across configuration changes as an AndroidViewModel. Dependencies
 * are injected by the constructor, and helper managers and view models are built lazily by the
 * private accessors on first use, some of them sharing the disposables container so their
 * subscriptions end in onCleared. Getters that need a stream subscribe to it once, guarded by
 * boolean flags, and publish through post, which suits the calling thread. Loads of the place,
 * throttle status and notifications subscribe on the io scheduler and write their results into
 * LiveData from there.
 */
package com.jalnolin.android.merchant.base;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.media.AudioManager;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.jalnolin.android.merchant.MerchantApplication;
import com.jalnolin.android.merchant.analytics.AnalyticsTracker;
import com.jalnolin.android.merchant.appcore.ExperimentRepository;
import com.jalnolin.android.merchant.appcore.KinesisReporter;
import com.jalnolin.android.merchant.appcore.OpenPromptManager;
import com.jalnolin.android.merchant.autoconfirm.AutoConfirmState;
import com.jalnolin.android.merchant.autoconfirm.AutoConfirmViewModel;
import com.jalnolin.android.merchant.battery.BatteryMonitor;
import com.jalnolin.android.merchant.base.models.preptime.PrepTimeDetails;
import com.jalnolin.android.merchant.blocker.BlockerType;
import com.jalnolin.android.merchant.blocker.ubermigration.UberMigrationStatusColor;
import com.jalnolin.android.merchant.blocker.ubermigration.UberMigrationTextUtils;
import com.jalnolin.android.merchant.foodfight.FoodFightRepository;
import com.jalnolin.android.merchant.jobs.ArrivalTypeWrapper;
import com.jalnolin.android.merchant.jobs.JobEvent;
import com.jalnolin.android.merchant.jobs.JobRepository;
import com.jalnolin.android.merchant.jobs.JobStore;
import com.jalnolin.android.merchant.jobs.JobTaskManager;
import com.jalnolin.android.merchant.jobs.throttle.ThrottleRepository;
import com.jalnolin.android.merchant.login.LoginManager;
import com.jalnolin.android.merchant.notification.NotificationController;
import com.jalnolin.android.merchant.notification.NotificationDispatcher;
import com.jalnolin.android.merchant.notification.NotificationUpdate;
import com.jalnolin.android.merchant.printer.PrinterManager;
import com.jalnolin.android.merchant.printer.PrinterViewModel;
import com.jalnolin.android.merchant.printers.PrintResult;
import com.jalnolin.android.merchant.printers.Printer;
import com.jalnolin.android.merchant.printers.PrinterConfig;
import com.jalnolin.android.merchant.printers.PrinterStatus;
import com.jalnolin.android.merchant.service.model.Job;
import com.jalnolin.android.merchant.service.model.jobs.ResolutionType;
import com.jalnolin.android.merchant.service.model.place.Place;
import com.jalnolin.android.merchant.service.util.Result;
import com.jalnolin.android.merchant.storemenu.StoreMenuRepository;
import com.jalnolin.android.merchant.sync.DeviceInfoReporter;
import com.jalnolin.android.merchant.sync.PlaceRepository;
import com.jalnolin.android.merchant.toolbar.BannerConfig;
import com.jalnolin.android.merchant.toolbar.NotificationCounts;
import com.jalnolin.android.merchant.updates.UpdateBlockerManager;
import com.jalnolin.android.merchant.updates.UpdateConfigRepository;
import com.jalnolin.android.merchant.util.AppPreferences;
import com.jalnolin.android.merchant.util.ErrorType;
import com.jalnolin.android.merchant.util.IntentHelper;
import com.jalnolin.android.merchant.util.Event;
import com.jalnolin.android.merchant.v2.PosSyncViewModel;

import java.util.Set;
import java.util.List;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

/**
 * The view model shared by the order screens: it joins the auto-confirm and auto-print task queue
 * (JobTaskManager), the auto-confirm status, the sign-out checks (StoreStatusViewModel), the
 * curbside and courier arrivals, the blockers, the open prompt, the printer and the notification
 * summary, and hands their results to OrdersBaseActivity and the nav menu as LiveData. The fields
 * below are filled by injection when the view model is created.
 */
public class DashboardViewModel extends AndroidViewModel {
    /**
     * getName gives the fully qualified class name, so log lines carry the package as well.
     */
    private static final String TAG = DashboardViewModel.class.getName();

    /**
     * These fields are public and assignable; each lazy helper keeps whatever instance was set
     * when it was first built.
     */
    public AnalyticsTracker analyticsLogWrapper;
    public UpdateConfigRepository appUpdateRepository;
    public AudioManager audioManager;
    public BatteryMonitor batteryNotificationManager;
    public ExperimentRepository experimentsManager;
    public FoodFightRepository foodFightRepository;
    public JobStore jobStateController;
    public JobRepository jobStateManager;
    public KinesisReporter kinesisManager;
    public LoginManager loginSessionUtil;
    public OpenPromptManager merchantOpenPromptRepository;
    public NotificationController notificationRepository;
    public PlaceRepository placeManager;
    public PrinterManager printerManager;
    public AppPreferences sharedPrefs;
    public StoreMenuRepository storeMenuRepository;
    public DeviceInfoReporter telemetryManager;
    public ThrottleRepository throttleRepository;

    /**
     * Subscriptions made here and in subclasses; disposed in onCleared.
     */
    protected final CompositeDisposable disposables = new CompositeDisposable();

    /**
     * Each helper is null until its accessor is first called, then built once and reused for the
     * rest of the view model's life.
     */
    private JobTaskManager jobTaskManager;
    private AutoConfirmViewModel autoConfirmViewModel;
    private StoreStatusViewModel storeStatusViewModel;
    private CurbsideArrivalManager curbsideArrivalManager;
    private UpdateBlockerManager updateBlockerManager;
    private PrinterViewModel printerViewModel;
    private PosSyncViewModel posSyncViewModel;

    /**
     * Only checkThrottle posts here.
     */
    private final MutableLiveData<Event<EscalatedNotificationRequest>> navigationEvents = new MutableLiveData<>();
    private final MutableLiveData<Event<String>> promptLiveData = new MutableLiveData<>();
    private final MutableLiveData<Event<kotlin.Unit>> blockerEvents = new MutableLiveData<>();
    /**
     * Empty until loadDrawerMenu runs.
     */
    private final MutableLiveData<NavDrawerMenuVisibilities> drawerState = new MutableLiveData<>();
    /**
     * Empty until syncPlace finds a place.
     */
    private final MutableLiveData<Place> placeState = new MutableLiveData<>();
    private final MutableLiveData<NotificationCounts> toolbarState = new MutableLiveData<>();
    private final MutableLiveData<Event<BannerConfig>> banner = new MutableLiveData<>();

    /**
     * Each flag makes its getter subscribe once per view model, however often the screen calls it
     * after a rotation. None is ever reset, and the subscriptions end only in onCleared.
     */
    private boolean promptEventsSubscribed = false;
    private boolean blockerEventsSubscribed = false;
    private boolean courierArrivalsSubscribed = false;
    private boolean blockerStateSubscribed = false;
    private boolean orderStatusLoaded = false;
    private boolean bannerSubscribed = false;
    /**
     * True while auto-confirm runs with a working printer; see setNotificationFlag.
     */
    private boolean notificationFlag = false;
    /**
     * Set once the unthrottle check was asked for the current pause, so it is asked once a pause.
     */
    private boolean unthrottleCheckPosted = false;

    /**
     * Kept only for the badge getters; nothing here derives them from the job lists.
     */
    private int ordersBadgeCount = 0;
    private int alertsBadgeCount = 0;
    private int cancelledBadgeCount = 0;

    /**
     * Told by the notification controller when its list changes (a pushed message, a cancellation,
     * an error shown or cleared): the summary is loaded again.
     */
    private final NotificationDispatcher notificationDispatcher = () -> fetchNotifications(false);

    /**
     * The application must be a MerchantApplication or the cast throws. Injection has to come
     * before addListener, since notificationRepository is null until then.
     */
    public DashboardViewModel(@NonNull Application application) {
        super(application);
        ((MerchantApplication) application).getAppComponent().inject(this);
        // The dispatcher is a field so the same instance can be removed in onCleared.
        notificationRepository.addListener(notificationDispatcher);
    }

    /**
     * The analytics tracker under the name the screens' view models use.
     */
    public AnalyticsTracker getAnalyticsLogger() {
        return analyticsLogWrapper;
    }

    /**
     * Every job-task getter goes through here, so all observers share one queue and one set of
     * result LiveData, whichever getter runs first.
     */
    private JobTaskManager jobTasks() {
        if (jobTaskManager == null) {
            jobTaskManager = new JobTaskManager(getApplication(), jobStateController, jobStateManager,
                    placeManager, printerManager, notificationRepository, analyticsLogWrapper);
        }
        return jobTaskManager;
    }

    private AutoConfirmViewModel autoConfirm() {
        if (autoConfirmViewModel == null) {
            autoConfirmViewModel = new AutoConfirmViewModel(placeManager, printerManager, disposables);
            // Called only once, right after creation; its subscription goes into the shared
            // disposables.
            autoConfirmViewModel.observePrinterStatus();
        }
        return autoConfirmViewModel;
    }

    private StoreStatusViewModel storeStatus() {
        if (storeStatusViewModel == null) {
            // Not given the disposables container, unlike the auto-confirm and blocker helpers.
            storeStatusViewModel = new StoreStatusViewModel(jobStateController, placeManager,
                    loginSessionUtil, throttleRepository);
        }
        return storeStatusViewModel;
    }

    private CurbsideArrivalManager curbsideArrivals() {
        if (curbsideArrivalManager == null) {
            curbsideArrivalManager = new CurbsideArrivalManager(jobStateController, jobStateManager,
                    notificationRepository, placeManager);
        }
        return curbsideArrivalManager;
    }

    private UpdateBlockerManager blockers() {
        if (updateBlockerManager == null) {
            updateBlockerManager = new UpdateBlockerManager(getApplication(), analyticsLogWrapper,
                    appUpdateRepository, placeManager, disposables, sharedPrefs, telemetryManager,
                    experimentsManager);
        }
        return updateBlockerManager;
    }

    private PrinterViewModel printerModel() {
        if (printerViewModel == null) {
            printerViewModel = new PrinterViewModel(getApplication(), printerManager, notificationRepository);
        }
        return printerViewModel;
    }

    private PosSyncViewModel posSync() {
        if (posSyncViewModel == null) {
            posSyncViewModel = new PosSyncViewModel(analyticsLogWrapper, placeManager);
        }
        return posSyncViewModel;
    }

    /**
     * On the main thread setValue delivers at once. Elsewhere setValue would throw, so postValue
     * is used, and several posts made before the main thread runs keep only the last value.
     */
    private static <T> void post(MutableLiveData<T> liveData, T value) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            liveData.setValue(value);
        } else {
            liveData.postValue(value);
        }
    }

    /*
     * LiveData for the order screens
     */

    /**
     * Sign-out and pause dialogs to show.
     */
    public LiveData<Event<ErrorType>> getSessionState() {
        return storeStatus().getStatusLiveData();
    }

    public LiveData<Event<EscalatedNotificationRequest>> getNavigationEvents() {
        return navigationEvents;
    }

    /**
     * New jobs waiting to be confirmed automatically.
     */
    public LiveData<Event<JobTaskManager.JobTask>> getJobTasks() {
        return jobTasks().getAutoConfirmTasks();
    }

    /**
     * Jobs waiting to be printed automatically.
     */
    public LiveData<Event<JobTaskManager.JobTask>> getCompletedJobTasks() {
        return jobTasks().getAutoPrintTasks();
    }

    /**
     * Returns the same LiveData as getConfirmedJobLiveData. Likewise getAcceptedJobLiveData and
     * getConfirmResult share one stream, as do the ready and the pickup-complete pairs, so
     * observing both names of a pair delivers each event twice.
     */
    public LiveData<Event<Result<Job>>> getJobTaskStatus() {
        return jobTasks().getAutoConfirmResult();
    }

    public LiveData<Event<Result<PrintResult>>> getPrintTaskResults() {
        return jobTasks().getAutoPrintResult();
    }

    /**
     * Emits when a ticket could not be printed, so the auto-confirm state is checked again.
     */
    public LiveData<kotlin.Unit> getJobDismissals() {
        return jobTasks().getPrinterErrors();
    }

    /**
     * Jobs handed to the printer queue (cancelled orders among them).
     */
    public LiveData<Job> getQueuedJobLiveData() {
        return jobTasks().getJobUpdates();
    }

    /**
     * Results of manually confirming a job.
     */
    public LiveData<Event<Result<Job>>> getAcceptedJobLiveData() {
        return jobTasks().getConfirmResult();
    }

    /**
     * Results of confirming a job automatically.
     */
    public LiveData<Event<Result<Job>>> getConfirmedJobLiveData() {
        return jobTasks().getAutoConfirmResult();
    }

    /**
     * Results of marking a job ready.
     */
    public LiveData<Event<Result<Job>>> getReadyJobLiveData() {
        return jobTasks().getMarkReadyResult();
    }

    /**
     * Results of completing a job's pickup.
     */
    public LiveData<Event<Result<Job>>> getUpdatedJobLiveData() {
        return jobTasks().getPickupCompleteResult();
    }

    /**
     * Jobs waiting to be confirmed by hand.
     */
    public LiveData<Event<JobTaskManager.JobTask>> getConfirmTasks() {
        return jobTasks().getConfirmTasks();
    }

    public LiveData<Event<Result<Job>>> getConfirmResult() {
        return jobTasks().getConfirmResult();
    }

    /**
     * The tasks finished in a run, once the queue is empty.
     */
    public LiveData<Event<Set<JobTaskManager.JobTask>>> getTasksCleared() {
        return jobTasks().getTasksCleared();
    }

    /**
     * Jobs waiting to be printed by hand.
     */
    public LiveData<Event<JobTaskManager.JobTask>> getPrintTasks() {
        return jobTasks().getPrintTasks();
    }

    public LiveData<Event<Result<PrintResult>>> getPrintResult() {
        return jobTasks().getPrintResult();
    }

    public LiveData<Event<Result<Job>>> getMarkReadyResult() {
        return jobTasks().getMarkReadyResult();
    }

    public LiveData<Event<Result<Job>>> getPickupCompleteResult() {
        return jobTasks().getPickupCompleteResult();
    }

    public void markOrderReady(Job job, boolean earlyPickup, ResolutionType resolutionType) {
        jobTasks().markOrderReady(job, earlyPickup, resolutionType);
    }

    public void requestPickupComplete(Job job, ResolutionType resolutionType) {
        jobTasks().requestPickupComplete(job, resolutionType);
    }

    /**
     * Only the first call triggers a load; later loads come from reloadNotifications, refresh and
     * refreshPlaceStatus.
     */
    public LiveData<Result<AutoConfirmState>> getOrderStatus() {
        AutoConfirmViewModel status = autoConfirm();
        if (!orderStatusLoaded) {
            orderStatusLoaded = true;
            status.refreshStatus();
        }
        return status.getStatus();
    }

    /**
     * Results of the auto-confirm ticket printed by printLabel.
     */
    public LiveData<Result<PrintResult>> getPrintJobResults() {
        return printerModel().getAutoConfirmResult();
    }

    /**
     * Emits on each printer retry while the printer is being watched after going offline.
     */
    public LiveData<kotlin.Unit> getPrintCompleteLiveData() {
        return printerModel().getPrinterReadyEvent();
    }

    /**
     * Courier and curbside customer arrivals.
     */
    public LiveData<Event<ArrivalTypeWrapper>> getJobSyncLiveData() {
        // Courier arrivals are observed once; curbside settings are reloaded separately by
        // reloadNotifications.
        CurbsideArrivalManager arrivals = curbsideArrivals();
        if (!courierArrivalsSubscribed) {
            courierArrivalsSubscribed = true;
            arrivals.observeCourierArrivals();
        }
        return arrivals.getArrivalLivedata();
    }

    /**
     * The service day the open prompt asks about.
     */
    public LiveData<Event<String>> getPromptLiveData() {
        // If the stream errors, it ends and is only logged; the flag stays set, so later calls do
        // not subscribe again.
        if (!promptEventsSubscribed) {
            promptEventsSubscribed = true;
            disposables.add(merchantOpenPromptRepository.getShowPromptEvents()
                    .subscribe(date -> post(promptLiveData, new Event<>(date)),
                            error -> Log.e(TAG, "Failed to observe the open prompt", error)));
        }
        return promptLiveData;
    }

    /**
     * Emits when the open prompt window ran out without an answer.
     */
    public LiveData<Event<kotlin.Unit>> getBlockerEvents() {
        if (!blockerEventsSubscribed) {
            blockerEventsSubscribed = true;
            disposables.add(merchantOpenPromptRepository.getTimerEvents()
                    .subscribe(unit -> post(blockerEvents, new Event<>(kotlin.Unit.INSTANCE)),
                            error -> Log.e(TAG, "Failed to observe the open prompt timer", error)));
        }
        return blockerEvents;
    }

    public LiveData<Event<BlockerType>> getBlockerState() {
        UpdateBlockerManager manager = blockers();
        // Besides subscribing, the first call clears the Knox migration state once per view model.
        if (!blockerStateSubscribed) {
            blockerStateSubscribed = true;
            manager.subscribeStoreOpenEvents();
            manager.subscribePushNotifications();
            manager.clearKnoxMigrationState();
        }
        return manager.getBlockerLiveData();
    }

    public LiveData<NavDrawerMenuVisibilities> getDrawerState() {
        return drawerState;
    }

    public LiveData<Place> getPlaceState() {
        return placeState;
    }

    /**
     * The banners (internet, battery, printer and order alerts) the screen shows under its toolbar.
     */
    public LiveData<Event<BannerConfig>> getBanner() {
        if (!bannerSubscribed) {
            bannerSubscribed = true;
            disposables.add(notificationRepository.getToolbarStream()
                    .subscribe(config -> post(banner, new Event<>(config)),
                            error -> Log.e(TAG, "Failed to observe the banners", error)));
        }
        return banner;
    }

    /**
     * The notification summary; refreshed by fetchNotifications.
     */
    public LiveData<NotificationCounts> getToolbarState() {
        return toolbarState;
    }

    /*
     * Place and nav menu
     */

    public void syncPlace() {
        // A missing place leaves placeState at its previous value; errors are only logged.
        disposables.add(placeManager.getPlace(true)
                .subscribeOn(Schedulers.io())
                .subscribe(result -> {
                    Place place = result.getData();
                    if (place != null) {
                        post(placeState, place);
                    }
                }, error -> Log.e(TAG, "Failed to sync the place", error)));
    }

    /**
     * Works out which nav drawer rows the place allows: menu and promotions from the place's
     * catalog, food fight from its eligibility, and the migration guide from the experiments.
     */
    public void loadDrawerMenu() {
        // A default set is posted at once so the drawer draws before the place loads. The same
        // object is then changed and posted again as each source answers, so an observer that kept
        // it sees later changes too. Each call starts its own chain with its own object.
        final NavDrawerMenuVisibilities visibilities = new NavDrawerMenuVisibilities(false, true, true, true, false);
        post(drawerState, visibilities);
        disposables.add(placeManager.getPlace(true)
                .subscribeOn(Schedulers.io())
                .subscribe(result -> {
                    Place place = result.getData();
                    // Without a place the drawer keeps the defaults and the food fight and
                    // migration checks never run.
                    if (place == null) {
                        return;
                    }
                    visibilities.setShowStoreMenuRow(place.canShowMenuOption());
                    visibilities.setShowPromotionRow(place.canShowPromosOption());
                    post(drawerState, visibilities);
                    // Started only after the place has loaded; this request and the migration
                    // request can finish in either order.
                    disposables.add(foodFightRepository.fetchFoodFightDetails(place.uuid, false, false)
                            .subscribe(details -> {
                                visibilities.setShowFoodFightRow(details.isEligible());
                                post(drawerState, visibilities);
                            }, error -> Log.e(TAG, "Failed to load the food fight details", error)));
                    disposables.add(experimentsManager.getUberMigrationDetails(place)
                            .subscribe(details -> {
                                // A failed or empty result leaves the migration row at its
                                // default.
                                if (details.isSuccess() && details.getData() != null) {
                                    visibilities.setShowUberMigration(UberMigrationTextUtils.INSTANCE
                                            .toMigrationState(details.getData()) != UberMigrationStatusColor.UNKNOWN);
                                    post(drawerState, visibilities);
                                }
                            }, error -> Log.e(TAG, "Failed to load the migration details", error)));
                }, error -> Log.e(TAG, "Failed to load the drawer menu", error)));
    }

    /*
     * Sign out
     */

    /**
     * Asks whether signing out is allowed for the current place, answering on getSessionState.
     */
    public void loadPlaceForLogout() {
        // Both an error and a missing place lead to handleNoSavedPlace, so the screen always gets
        // an answer on getSessionState.
        disposables.add(placeManager.getPlace(true)
                .subscribeOn(Schedulers.io())
                .subscribe(result -> {
                    Place place = result.getData();
                    if (place != null) {
                        storeStatus().onPlaceSelected(place);
                    } else {
                        storeStatus().handleNoSavedPlace();
                    }
                }, error -> storeStatus().handleNoSavedPlace()));
    }

    /**
     * Signs out, unless jobs are still active.
     */
    public void refreshSessionState() {
        storeStatus().checkAndPause();
    }

    /*
     * Blockers, updates and prompts
     */

    public void showBlocker(BlockerType blockerUseCase) {
        blockers().enqueueBlocker(blockerUseCase);
    }

    /**
     * Drops every queued blocker of this one's kind.
     */
    public void dismissBlocker(BlockerType blockerUseCase) {
        blockers().removeBlocker(blockerUseCase);
    }

    /**
     * Empties the blocker queue, one kind at a time.
     */
    public void dismissBlockers() {
        // Only these five kinds are removed; any other kind queued, such as the carousel from
        // showUberMigrationGuide, stays.
        UpdateBlockerManager manager = blockers();
        manager.removeBlocker(BlockerType.REGULAR_APP_UPDATE);
        manager.removeBlocker(BlockerType.DND_ACCESS);
        manager.removeBlocker(BlockerType.KNOX_UNENROLL_GUIDE);
        manager.removeBlocker(BlockerType.UBER_MIGRATION_GUIDE_INTRO);
        manager.removeBlocker(BlockerType.PRINTER_OFFLINE);
    }

    public void showUberMigrationGuide() {
        blockers().enqueueBlocker(BlockerType.UBER_MIGRATION_GUIDE_CAROUSEL);
    }

    /**
     * Checks whether today's open prompt is due.
     */
    public void showFirstRunPrompt() {
        merchantOpenPromptRepository.checkOpenPrompt();
    }

    public void dismissOpenPrompt() {
        merchantOpenPromptRepository.cancelTimer();
    }

    /**
     * Runs the blocker checks that apply to the store's current open state.
     */
    public void startUpdateCheck() {
        // The store's open state is read at the moment of the call, not from the last loaded
        // place.
        if (placeManager.isOpen()) {
            blockers().checkOpenStoreBlockers();
        } else {
            blockers().checkClosedStoreBlockers();
        }
    }

    /**
     * The volume went to zero: instead of the update checks, the sound blocker is checked.
     */
    public void stopUpdateChecks() {
        blockers().subscribeDndBlocker();
    }

    /*
     * Throttle
     */

    /**
     * While new orders are paused, asks once per pause whether to take orders again.
     */
    public void checkThrottle() {
        // The callback runs off the main thread, so the flag is only touched there and results go
        // out through post. Example: paused, paused, accepting, paused posts on the first and
        // fourth calls. An error leaves the flag as it was.
        disposables.add(throttleRepository.getThrottleStatusSingle()
                .subscribeOn(Schedulers.io())
                .subscribe(status -> {
                    if (status.isAccepting()) {
                        unthrottleCheckPosted = false;
                    } else if (!unthrottleCheckPosted) {
                        unthrottleCheckPosted = true;
                        post(navigationEvents, new Event<>(new EscalatedNotificationRequest(JobEvent.UNTHROTTLE_PLACE_CHECK)));
                    }
                }, error -> Log.d(TAG, "No throttle status yet")));
    }

    /*
     * Notifications
     */

    /**
     * Loads the notifications and publishes the new summary on getToolbarState.
     */
    public void fetchNotifications(boolean tryRefresh) {
        // Orders cancelled since the last sync become cancellation notifications first.
        notificationRepository.showCancelled(jobStateController.getJobsByCategory(JobStore.JobCategory.CANCELLED), getApplication());
        // Runs after showCancelled, so cancelled orders are already in the list that is loaded.
        disposables.add(notificationRepository.loadNotifications(tryRefresh)
                .subscribeOn(Schedulers.io())
                .subscribe(result -> {
                            // Counts the active notifications and the new jobs, then publishes
                            // them with the escalation flags.
                            notificationRepository.getSummary(new NotificationUpdate(result.getData()),
                                    jobStateController.getJobsByCategory(JobStore.JobCategory.NEW));
                            // The summary published is the one the controller holds after being
                            // updated; on error the last known summary is published, so the
                            // toolbar still gets a value.
                            post(toolbarState, notificationRepository.getSummary());
                        },
                        error -> {
                            Log.e(TAG, "Failed to load notifications", error);
                            post(toolbarState, notificationRepository.getSummary());
                        }));
    }

    public void reloadNotifications() {
        // Passes true, unlike the listener, which reloads with false.
        fetchNotifications(true);
        autoConfirm().refreshStatus();
        curbsideArrivals().syncCurbsideConfig();
    }

    public void clearNotificationsCache() {
        notificationRepository.reset();
    }

    public boolean hasPendingAlerts() {
        return notificationRepository.hasNewPending();
    }

    /**
     * Connected again: the internet error is cleared.
     */
    public void stopNotifications() {
        notificationRepository.showInternetError(getApplication());
    }

    /**
     * Disconnected: the internet error is shown.
     */
    public void startNotifications() {
        notificationRepository.showInternetErrorQueued(getApplication());
    }

    /**
     * Stored as given; callers decide when auto-confirm runs with a working printer.
     */
    public void setNotificationFlag(boolean flag) {
        notificationFlag = flag;
    }

    /**
     * True while auto-confirm runs with a working printer, when no one answers the order alerts.
     */
    public boolean isNotificationsPaused() {
        return notificationFlag;
    }

    /**
     * Stored as given: zero and negative counts are not checked.
     */
    public void showOrdersBadge(int count) {
        ordersBadgeCount = count;
    }

    public void hideOrdersBadge() {
        ordersBadgeCount = 0;
    }

    public void showAlertsBadge(int count) {
        alertsBadgeCount = count;
    }

    public void hideAlertsBadge() {
        alertsBadgeCount = 0;
    }

    public void showCancelledBadge(int count) {
        cancelledBadgeCount = count;
    }

    public void hideCancelledBadge() {
        cancelledBadgeCount = 0;
    }

    public int getOrdersBadgeCount() {
        return ordersBadgeCount;
    }

    public int getAlertsBadgeCount() {
        return alertsBadgeCount;
    }

    public int getCancelledBadgeCount() {
        return cancelledBadgeCount;
    }

    /*
     * Arrivals
     */

    /**
     * A courier waits outside for this job.
     */
    public void queueJob(Job job) {
        curbsideArrivals().markRoverArrived(job);
    }

    /**
     * Records the arrival stage shown for these curbside jobs.
     */
    public void queueJobs(List<String> jobUuids, JobStore.CurbsideArrivalStage category) {
        curbsideArrivals().setHandoffCategory(jobUuids, category);
    }

    public void trackArrivalNotification(int jobCount, JobStore.CurbsideArrivalStage category) {
        // A switch on a null enum throws a NullPointerException, so null returns first; stages
        // other than the three listed are not tracked.
        if (category == null) {
            return;
        }
        switch (category) {
            case FIRST_ARRIVAL_NOTIFICATION:
                analyticsLogWrapper.trackCurbsideHandoffFirstShown(jobCount);
                break;
            case SECOND_ARRIVAL_NOTIFICATION:
                analyticsLogWrapper.trackCurbsideHandoffSecondShown(jobCount);
                break;
            case THIRD_ARRIVAL_NOTIFICATION:
                analyticsLogWrapper.trackCurbsideHandoffThirdShown(jobCount);
                break;
            default:
                break;
        }
    }

    /*
     * Printer
     */

    public Context getAppContext() {
        // Returns the Application, so a caller that keeps it holds no Activity.
        return getApplication();
    }

    /**
     * The Kinesis reporter under the name the settings view model uses.
     */
    public KinesisReporter getKinesis() {
        return kinesisManager;
    }

    /**
     * The printer in use, or null.
     */
    public Printer getPrinter() {
        return printerManager.getCurrentPrinter();
    }

    public PrinterConfig getPrinterConfig() {
        return printerManager.getPrinterConfig();
    }

    public boolean isPrinterConnected() {
        // Only checks that a printer is set, not that it is ready; isPrinterReady reports
        // readiness.
        return printerManager.getCurrentPrinter() != null;
    }

    /**
     * Results of the test and auto-confirm tickets printed from the settings.
     */
    public LiveData<Result<PrintResult>> getPrintResults() {
        return printerModel().getPrintResult();
    }

    /**
     * The printer set-up steps of the settings screens.
     */
    public PrintDelegate getPrintDelegate() {
        // A new delegate each call, but all share the one printer view model, so every delegate's
        // tickets report on getPrintResults.
        return new PrintDelegate(printerModel(), printerManager);
    }

    /**
     * Stops the printer retries, so the queued tickets are not printed again.
     */
    public void clearPrints() {
        printerModel().stopPrinterMonitoring();
    }

    /**
     * Reloads the auto-confirm status and whether the place allows POS sync.
     */
    public void refreshPlaceStatus() {
        autoConfirm().refreshStatus();
        posSync().loadAllowsPosSync();
    }

    /**
     * The place as loaded for the POS sync setting.
     */
    public LiveData<Result<Place>> getPlaceSync() {
        return posSync().getPosSyncData();
    }

    /**
     * Whether POS sync is on, after loading or changing it.
     */
    public LiveData<Event<Result<Boolean>>> getPlaceSyncStatus() {
        return posSync().getPosSyncEnabledData();
    }

    /**
     * Loads and changes the place's POS sync setting.
     */
    public PosSyncViewModel getPlaceSyncHandler() {
        return posSync();
    }

    /**
     * The merchant said the new tablet arrived.
     */
    public void showPromptFlag() {
        sharedPrefs.setUbereatsTabletConfirmed(true);
    }

    /**
     * The merchant said the new tablet has not arrived.
     */
    public void dismissPromptFlag() {
        sharedPrefs.setUbereatsTabletConfirmed(false);
    }

    /**
     * The merchant did not know; nothing is recorded as confirmed.
     */
    public void hidePromptFlag() {
        sharedPrefs.setUbereatsTabletConfirmed(false);
    }

    public PrinterStatus getPrinterStatus() {
        return printerManager.getStatus();
    }

    public boolean isPrinterReady() {
        return printerManager.isReady();
    }

    /**
     * True when a printer is set up but not ready; the printer is then watched until it answers.
     */
    public boolean notifyPrinterOffline() {
        // Example: a printer set and not ready, not retrying, starts monitoring and returns true.
        // A second call while retrying returns true without starting again. With no printer the
        // result is false.
        boolean offline = printerManager.hasPrinter() && !printerManager.isReady();
        if (offline && !printerManager.isAutoRetrying()) {
            printerModel().startPrinterMonitoring();
        }
        return offline;
    }

    /**
     * Prints a cancelled order's ticket.
     */
    public void printJob(Activity activity, Job job, boolean autoPrint) {
        jobTasks().printCancelledOrder(activity, job, autoPrint);
    }

    /**
     * Prints the auto-confirm ticket; the result comes on getPrintJobResults.
     */
    public void printLabel(Activity activity, boolean isAutoConfirmNotification) {
        printerModel().printAutoConfirm(activity, isAutoConfirmNotification);
    }

    /*
     * Auto-confirm task queue
     */

    /**
     * Queues confirming and printing these jobs.
     */
    public void setJobsCompleted(List<String> jobUuids, boolean autoConfirm) {
        jobTasks().enqueueJobs(jobUuids, autoConfirm);
    }

    /**
     * Confirms the task's job with the given prep time.
     */
    public void updatePrepTime(int prepTimeMinutes, PrepTimeDetails prepTimeDetails, JobTaskManager.JobTask task) {
        Job job = jobStateController.getJob(task.getJobUuid());
        // The job is gone from the store, so the task is completed without confirming, and the
        // queue moves on.
        if (job == null) {
            jobTasks().completeTask(task.getJobUuid());
            return;
        }
        jobTasks().acceptOrder(job, prepTimeMinutes, prepTimeDetails, task);
    }

    /**
     * Prints the task's job.
     */
    public void handleJobTask(Activity activity, JobTaskManager.JobTask task) {
        Job job = jobStateController.getJob(task.getJobUuid());
        // Same as updatePrepTime: a missing job completes the task instead of printing.
        if (job == null) {
            jobTasks().completeTask(task.getJobUuid());
            return;
        }
        jobTasks().printTask(activity, job, task);
    }

    /**
     * The job's current task is done; returns whether another task follows.
     */
    public boolean hasJob(String jobUuid) {
        return jobTasks().completeTask(jobUuid);
    }

    /**
     * Drops the queued tasks after a failure and refreshes the screen's jobs.
     */
    public void refreshJobs() {
        // Tasks are cancelled before refresh, and refresh may be overridden, so subclass lists
        // reload as well.
        jobTasks().cancelAll();
        refresh();
    }

    /**
     * Re-reads the state shown on screen; subclasses add their own lists.
     */
    public void refresh() {
        autoConfirm().refreshStatus();
        fetchNotifications(false);
    }

    /**
     * Adds a printer: office printers through the system print settings, others by selecting them.
     * Each step's ticket reports on getPrintResults.
     */
    public static final class PrintDelegate {
        private final PrinterViewModel printerViewModel;
        private final PrinterManager printerManager;

        PrintDelegate(PrinterViewModel printerViewModel, PrinterManager printerManager) {
            this.printerViewModel = printerViewModel;
            this.printerManager = printerManager;
        }

        /**
         * Opens the system print-service settings, where an office printer is set up.
         */
        public void openPrinterSettings(Activity activity) {
            IntentHelper.INSTANCE.openPrintSettings(activity);
        }

        /**
         * Back from the print settings: prints a test ticket through the print service.
         */
        public void closePrinterSettings(Activity activity) {
            printerViewModel.printTestReceipt(activity);
        }

        /**
         * Selects the printer, keeps it for reconnecting, and prints the connection ticket.
         */
        public void addPrinter(Activity activity, Printer printer) {
            // The printer is made current before the connection ticket prints, so that ticket goes
            // to it.
            printerManager.setPrinter(printer);
            printerManager.saveReconnectPrinter(printer);
            printerViewModel.printConnectionSuccess(activity, printer);
        }
    }

    /**
     * The listener is removed before disposing, so a late change cannot start a fetch that adds to
     * a disposed container. Helpers are cleared only if they were built, so clearing never builds
     * one. The auto-confirm and blocker subscriptions end with the disposables.
     */
    @Override
    protected void onCleared() {
        super.onCleared();
        notificationRepository.removeListener(notificationDispatcher);
        disposables.dispose();
        if (jobTaskManager != null) {
            jobTaskManager.clearState();
        }
        if (printerViewModel != null) {
            printerViewModel.clearState();
        }
        if (posSyncViewModel != null) {
            posSyncViewModel.clearState();
        }
    }
}
