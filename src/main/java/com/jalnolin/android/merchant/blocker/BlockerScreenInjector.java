/*
 * Supplies a BlockerViewModel with its seven collaborators: update configuration, experiments, job
 * state, notifications, places, printers and preferences. Each static method writes one field
 * directly. This works only because those fields are visible within this package, so making any of
 * them private would break these writers.
 */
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
 * is. Calls are independent of each other.
 */
public final class BlockerScreenInjector {
    /**
     * The field is named appUpdateRepository but receives an UpdateConfigRepository, so its
     * declared type must accept that class. A type change on either side breaks this assignment at
     * compile time.
     */
    public static void injectAppUpdateRepository(BlockerViewModel viewModel, UpdateConfigRepository updateConfigRepository) {
        viewModel.appUpdateRepository = updateConfigRepository;
    }

    public static void injectExperimentsManager(BlockerViewModel viewModel, ExperimentRepository experimentRepository) {
        viewModel.experimentsManager = experimentRepository;
    }

    /**
     * Same pattern: the field jobStateController must be declared with a type that a JobStore can
     * be assigned to.
     */
    public static void injectJobStateController(BlockerViewModel viewModel, JobStore jobStore) {
        viewModel.jobStateController = jobStore;
    }

    public static void injectNotificationRepository(BlockerViewModel viewModel, NotificationController notificationController) {
        viewModel.notificationRepository = notificationController;
    }

    public static void injectPlaceManager(BlockerViewModel viewModel, PlaceRepository placeRepository) {
        viewModel.placeManager = placeRepository;
    }

    public static void injectPrinterManager(BlockerViewModel viewModel, PrinterManager printerManager) {
        viewModel.printerManager = printerManager;
    }

    /**
     * The view model names this field sharedPrefs, while BlockerActivity stores the same
     * AppPreferences type in a field named sharedPreferences.
     */
    public static void injectSharedPrefs(BlockerViewModel viewModel, AppPreferences appPreferences) {
        viewModel.sharedPrefs = appPreferences;
    }
}
