/*
 * Nine static setters fill OrdersBaseActivity's dependency fields: analytics tracker, audio
 * manager and alert sound player, job store, job sync and place repositories, preferences, device
 * info reporter and token registrar. Each assigns one field directly, with no null check, so they
 * can run in any order, and a later call replaces the earlier reference.
 */
package com.jalnolin.android.merchant.base;

import android.media.AudioManager;
import com.jalnolin.android.merchant.analytics.AnalyticsTracker;
import com.jalnolin.android.merchant.firebase.TokenRegistrar;
import com.jalnolin.android.merchant.jobs.JobStore;
import com.jalnolin.android.merchant.notification.AlertSoundPlayer;
import com.jalnolin.android.merchant.sync.DeviceInfoReporter;
import com.jalnolin.android.merchant.sync.JobSyncManager;
import com.jalnolin.android.merchant.sync.PlaceRepository;
import com.jalnolin.android.merchant.util.AppPreferences;

public final class NotifierInjector {
    public static void injectAnalyticsLogWrapper(OrdersBaseActivity target, AnalyticsTracker analyticsLogWrapper) {
        target.analyticsLogWrapper = analyticsLogWrapper;
    }

    /**
     * AudioManager is the Android system audio service; audioNotification, set next, is a separate
     * AlertSoundPlayer field.
     */
    public static void injectAudioManager(OrdersBaseActivity target, AudioManager audioManager) {
        target.audioManager = audioManager;
    }

    public static void injectAudioNotification(OrdersBaseActivity target, AlertSoundPlayer audioNotification) {
        target.audioNotification = audioNotification;
    }

    /**
     * The field is named jobStateController but holds a JobStore.
     */
    public static void injectJobStateController(OrdersBaseActivity target, JobStore jobStateController) {
        target.jobStateController = jobStateController;
    }

    /**
     * Here syncManager holds a JobSyncManager, while KioskActivityInjector puts a PlaceRepository
     * into its own field named syncManager.
     */
    public static void injectSyncManager(OrdersBaseActivity target, JobSyncManager syncManager) {
        target.syncManager = syncManager;
    }

    public static void injectPlaceManager(OrdersBaseActivity target, PlaceRepository placeManager) {
        target.placeManager = placeManager;
    }

    public static void injectSharedPrefs(OrdersBaseActivity target, AppPreferences sharedPrefs) {
        target.sharedPrefs = sharedPrefs;
    }

    /**
     * telemetryManager holds a DeviceInfoReporter.
     */
    public static void injectTelemetryManager(OrdersBaseActivity target, DeviceInfoReporter telemetryManager) {
        target.telemetryManager = telemetryManager;
    }

    public static void injectTokenRegistrationManager(OrdersBaseActivity target, TokenRegistrar tokenRegistrationManager) {
        target.tokenRegistrationManager = tokenRegistrationManager;
    }

}
