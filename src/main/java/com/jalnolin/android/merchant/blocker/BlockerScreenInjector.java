package com.jalnolin.android.merchant.blocker;

import com.jalnolin.android.merchant.appcore.ExperimentRepository;
import com.jalnolin.android.merchant.jobs.JobStore;
import com.jalnolin.android.merchant.notification.NotificationController;
import com.jalnolin.android.merchant.printer.PrinterManager;
import com.jalnolin.android.merchant.sync.PlaceRepository;
import com.jalnolin.android.merchant.updates.UpdateConfigRepository;
import com.jalnolin.android.merchant.util.AppPreferences;

/**
 * Each method overwrites one view model field with no null check, so a null argument is stored as
 * is. Calls are independent of each other. Go by the body, not the method name:
 * injectSettingsStore sets experimentsManager, injectJobScheduler sets jobStateController, and
 * injectSyncManager sets placeManager.
 */
public final class BlockerScreenInjector {
    public static void injectUpdateChecker(BlockerViewModel viewModel, UpdateConfigRepository updateConfigRepository) {
        viewModel.appUpdateRepository = updateConfigRepository;
    }

    public static void injectSettingsStore(BlockerViewModel viewModel, ExperimentRepository experimentRepository) {
        viewModel.experimentsManager = experimentRepository;
    }

    public static void injectJobScheduler(BlockerViewModel viewModel, JobStore jobStore) {
        viewModel.jobStateController = jobStore;
    }

    public static void injectNotificationHelper(BlockerViewModel viewModel, NotificationController notificationController) {
        viewModel.notificationRepository = notificationController;
    }

    public static void injectSyncManager(BlockerViewModel viewModel, PlaceRepository placeRepository) {
        viewModel.placeManager = placeRepository;
    }

    public static void injectPrinterManager(BlockerViewModel viewModel, PrinterManager printerManager) {
        viewModel.printerManager = printerManager;
    }

    public static void injectPreferences(BlockerViewModel viewModel, AppPreferences appPreferences) {
        viewModel.sharedPrefs = appPreferences;
    }
}
