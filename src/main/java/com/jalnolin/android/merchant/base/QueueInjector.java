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
 * null check. Since each touches only its own field, they can run in any order. Go by the field,
 * not the method name: injectArrivalJob sets jobStateController, injectJobRunner sets
 * jobStateManager, injectStoreModel sets kinesisManager, and injectShiftModel sets
 * merchantOpenPromptRepository.
 */
public final class QueueInjector {
    public static void injectRepository(DashboardViewModel target, AnalyticsTracker analyticsLogWrapper) {
        target.analyticsLogWrapper = analyticsLogWrapper;
    }

    public static void injectUpdateManager(DashboardViewModel target, UpdateConfigRepository appUpdateRepository) {
        target.appUpdateRepository = appUpdateRepository;
    }

    public static void injectAudioManager(DashboardViewModel target, AudioManager audioManager) {
        target.audioManager = audioManager;
    }

    public static void injectBatteryMonitor(DashboardViewModel target, BatteryMonitor batteryNotificationManager) {
        target.batteryNotificationManager = batteryNotificationManager;
    }

    public static void injectFeatureFlags(DashboardViewModel target, ExperimentRepository experimentsManager) {
        target.experimentsManager = experimentsManager;
    }

    public static void injectFoodFightManager(DashboardViewModel target,
        FoodFightRepository foodFightRepository) {
        target.foodFightRepository = foodFightRepository;
    }

    public static void injectArrivalJob(DashboardViewModel target, JobStore jobStateController) {
        target.jobStateController = jobStateController;
    }

    public static void injectJobRunner(DashboardViewModel target, JobRepository jobStateManager) {
        target.jobStateManager = jobStateManager;
    }

    /**
     * Stores the KinesisReporter in kinesisManager.
     */
    public static void injectStoreModel(DashboardViewModel target, KinesisReporter kinesisManager) {
        target.kinesisManager = kinesisManager;
    }

    public static void injectLoginManager(DashboardViewModel target, LoginManager loginSessionUtil) {
        target.loginSessionUtil = loginSessionUtil;
    }

    public static void injectShiftModel(DashboardViewModel target, OpenPromptManager merchantOpenPromptRepository) {
        target.merchantOpenPromptRepository = merchantOpenPromptRepository;
    }

    public static void injectNotificationChannel(DashboardViewModel target, NotificationController notificationRepository) {
        target.notificationRepository = notificationRepository;
    }

    /**
     * Stores the PlaceRepository in placeManager.
     */
    public static void injectSyncManager(DashboardViewModel target, PlaceRepository placeManager) {
        target.placeManager = placeManager;
    }

    public static void injectPrinterConnector(DashboardViewModel target, PrinterManager printerManager) {
        target.printerManager = printerManager;
    }

    public static void injectSettings(DashboardViewModel target, AppPreferences sharedPrefs) {
        target.sharedPrefs = sharedPrefs;
    }

    public static void injectStoreMenu(DashboardViewModel target, StoreMenuRepository storeMenuRepository) {
        target.storeMenuRepository = storeMenuRepository;
    }

    public static void injectSyncQueue(DashboardViewModel target, DeviceInfoReporter telemetryManager) {
        target.telemetryManager = telemetryManager;
    }

    public static void injectJobTracker(DashboardViewModel target, ThrottleRepository throttleRepository) {
        target.throttleRepository = throttleRepository;
    }

}
