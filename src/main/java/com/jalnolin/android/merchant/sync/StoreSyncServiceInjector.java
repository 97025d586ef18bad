/*
 * Static setters that write each dependency into a StoreSyncService field, including a
 * PrepTimeRepository, the same type StoreSettingsInjector assigns to PrepTimeViewModel. Every
 * setter is a single unchecked assignment, so they may run in any order. A repeated call
 * overwrites the field, and a null argument is stored as is.
 */
package com.jalnolin.android.merchant.sync;

import com.jalnolin.android.merchant.analytics.AnalyticsTracker;
import com.jalnolin.android.merchant.datastore.SyncDelegateTimestampRepository;
import com.jalnolin.android.merchant.appcore.ExperimentRepository;
import com.jalnolin.android.merchant.storesettings.injection.PrepTimeRepository;
import com.jalnolin.android.merchant.updates.UpdateConfigRepository;
import com.jalnolin.android.merchant.util.AppPreferences;

public final class StoreSyncServiceInjector {
    public static void injectAnalyticsLogWrapper(StoreSyncService storeSyncService, AnalyticsTracker analyticsLogWrapper) {
        storeSyncService.analyticsLogWrapper = analyticsLogWrapper;
    }

    public static void injectAppUpdateRepository(StoreSyncService storeSyncService, UpdateConfigRepository appUpdateRepository) {
        storeSyncService.appUpdateRepository = appUpdateRepository;
    }

    public static void injectSyncManager(StoreSyncService storeSyncService, ExperimentRepository syncManager) {
        // The ExperimentRepository is stored under the field name syncManager.
        storeSyncService.syncManager = syncManager;
    }

    public static void injectPlaceManager(StoreSyncService storeSyncService, PlaceRepository placeManager) {
        storeSyncService.placeManager = placeManager;
    }

    public static void injectPrepTimeManager(StoreSyncService storeSyncService, PrepTimeRepository prepTimeManager) {
        storeSyncService.prepTimeManager = prepTimeManager;
    }

    public static void injectSharedPreferences(StoreSyncService storeSyncService, AppPreferences sharedPreferences) {
        // AppPreferences is the same type JobSyncManager uses to keep its last job sync timestamp.
        storeSyncService.sharedPreferences = sharedPreferences;
    }

    public static void injectSyncTimeRepository(StoreSyncService storeSyncService, SyncDelegateTimestampRepository syncTimeRepository) {
        storeSyncService.syncTimeRepository = syncTimeRepository;
    }

    /**
     * The DeviceInfoReporter stored here is the type DeviceInfoReporterFactory builds.
     */
    public static void injectTelemetryManager(StoreSyncService storeSyncService, DeviceInfoReporter telemetryManager) {
        // Like the other setters, this stores the reporter as given, without wrapping or checks.
        storeSyncService.telemetryManager = telemetryManager;
    }
}
