/*
 * Supplies a DashboardViewModel with its collaborators: analytics, update config, audio, battery,
 * experiments, food fight data, two job components, Kinesis reporting, login, open prompts,
 * notifications, places, printer, preferences, store menu, device info and throttling. A caller
 * runs these static setters against one target object. Until a given setter runs, that field holds
 * whatever DashboardViewModel itself set, and a second call simply replaces the earlier reference.
 */
package com.jalnolin.android.merchant.base;

import android.media.AudioManager;
import com.jalnolin.android.merchant.analytics.AnalyticsTracker;
import com.jalnolin.android.merchant.appcore.ExperimentRepository;
import com.jalnolin.android.merchant.appcore.KinesisReporter;
import com.jalnolin.android.merchant.appcore.OpenPromptManager;
import com.jalnolin.android.merchant.battery.BatteryMonitor;
import com.jalnolin.android.merchant.foodfight.FoodFightRepository;
import com.jalnolin.android.merchant.jobs.JobRepository;
import com.jalnolin.android.merchant.jobs.JobStore;
import com.jalnolin.android.merchant.jobs.throttle.ThrottleRepository;
import com.jalnolin.android.merchant.login.LoginManager;
import com.jalnolin.android.merchant.notification.NotificationController;
import com.jalnolin.android.merchant.printer.PrinterManager;
import com.jalnolin.android.merchant.storemenu.StoreMenuRepository;
import com.jalnolin.android.merchant.sync.DeviceInfoReporter;
import com.jalnolin.android.merchant.sync.PlaceRepository;
import com.jalnolin.android.merchant.updates.UpdateConfigRepository;
import com.jalnolin.android.merchant.util.AppPreferences;

/**
 * Eighteen setters, one per DashboardViewModel field. Each stores its argument as given, with no
 * null check. Since each touches only its own field, they can run in any order.
 */
public final class QueueInjector {
    public static void injectAnalyticsLogWrapper(DashboardViewModel target, AnalyticsTracker analyticsLogWrapper) {
        target.analyticsLogWrapper = analyticsLogWrapper;
    }

    /**
     * The field appUpdateRepository holds an UpdateConfigRepository.
     */
    public static void injectAppUpdateRepository(DashboardViewModel target, UpdateConfigRepository appUpdateRepository) {
        target.appUpdateRepository = appUpdateRepository;
    }

    /**
     * AudioManager is the Android system audio service class.
     */
    public static void injectAudioManager(DashboardViewModel target, AudioManager audioManager) {
        target.audioManager = audioManager;
    }

    /**
     * batteryNotificationManager holds a BatteryMonitor.
     */
    public static void injectBatteryNotificationManager(DashboardViewModel target, BatteryMonitor batteryNotificationManager) {
        target.batteryNotificationManager = batteryNotificationManager;
    }

    /**
     * experimentsManager holds an ExperimentRepository.
     */
    public static void injectExperimentsManager(DashboardViewModel target, ExperimentRepository experimentsManager) {
        target.experimentsManager = experimentsManager;
    }

    public static void injectFoodFightRepository(DashboardViewModel target,
        FoodFightRepository foodFightRepository) {
        target.foodFightRepository = foodFightRepository;
    }

    /**
     * jobStateController takes the JobStore, while jobStateManager, set next, takes a
     * JobRepository; the two fields are distinct and neither setter fills the other.
     */
    public static void injectJobStateController(DashboardViewModel target, JobStore jobStateController) {
        target.jobStateController = jobStateController;
    }

    public static void injectJobStateManager(DashboardViewModel target, JobRepository jobStateManager) {
        target.jobStateManager = jobStateManager;
    }

    /**
     * kinesisManager holds a KinesisReporter.
     */
    public static void injectKinesisManager(DashboardViewModel target, KinesisReporter kinesisManager) {
        target.kinesisManager = kinesisManager;
    }

    /**
     * loginSessionUtil holds a LoginManager.
     */
    public static void injectLoginSessionUtil(DashboardViewModel target, LoginManager loginSessionUtil) {
        target.loginSessionUtil = loginSessionUtil;
    }

    /**
     * merchantOpenPromptRepository holds an OpenPromptManager.
     */
    public static void injectMerchantOpenPromptRepository(DashboardViewModel target, OpenPromptManager merchantOpenPromptRepository) {
        target.merchantOpenPromptRepository = merchantOpenPromptRepository;
    }

    /**
     * notificationRepository holds a NotificationController.
     */
    public static void injectNotificationRepository(DashboardViewModel target, NotificationController notificationRepository) {
        target.notificationRepository = notificationRepository;
    }

    public static void injectPlaceManager(DashboardViewModel target, PlaceRepository placeManager) {
        target.placeManager = placeManager;
    }

    public static void injectPrinterManager(DashboardViewModel target, PrinterManager printerManager) {
        target.printerManager = printerManager;
    }

    public static void injectSharedPrefs(DashboardViewModel target, AppPreferences sharedPrefs) {
        target.sharedPrefs = sharedPrefs;
    }

    public static void injectStoreMenuRepository(DashboardViewModel target, StoreMenuRepository storeMenuRepository) {
        target.storeMenuRepository = storeMenuRepository;
    }

    /**
     * telemetryManager holds a DeviceInfoReporter, the same type NotifierInjector puts into
     * OrdersBaseActivity's field of that name.
     */
    public static void injectTelemetryManager(DashboardViewModel target, DeviceInfoReporter telemetryManager) {
        target.telemetryManager = telemetryManager;
    }

    public static void injectThrottleRepository(DashboardViewModel target, ThrottleRepository throttleRepository) {
        target.throttleRepository = throttleRepository;
    }

}
