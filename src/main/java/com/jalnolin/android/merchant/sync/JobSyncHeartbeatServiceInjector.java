/*
 * Static setters that each write one dependency straight into a JobSyncHeartbeatService field.
 * Each is a single unchecked assignment, so they can run in any order. A repeated call replaces
 * the earlier value, and a null argument leaves that field null. Nothing here checks that all of
 * them were called.
 */
package com.jalnolin.android.merchant.sync;

import android.media.AudioManager;

import com.jalnolin.android.merchant.jobs.JobStore;
import com.jalnolin.android.merchant.appcore.ExperimentRepository;
import com.jalnolin.android.merchant.appcore.OpenPromptManager;
import com.jalnolin.android.merchant.notification.AlertSoundPlayer;
import com.jalnolin.android.merchant.printer.PrinterManager;
import com.jalnolin.android.merchant.updates.UpdateConfigRepository;
import com.jalnolin.android.merchant.util.AppPreferences;

public final class JobSyncHeartbeatServiceInjector {
    public static void injectUpdateManager(JobSyncHeartbeatService jobSyncHeartbeatService, UpdateConfigRepository updateManager) {
        jobSyncHeartbeatService.updateManager = updateManager;
    }

    public static void injectAudioManager(JobSyncHeartbeatService jobSyncHeartbeatService, AudioManager audioManager) {
        jobSyncHeartbeatService.audioManager = audioManager;
    }

    public static void injectAudioNotification(JobSyncHeartbeatService jobSyncHeartbeatService, AlertSoundPlayer notificationHelper) {
        // The parameter named notificationHelper is an AlertSoundPlayer and is stored as
        // audioNotification.
        jobSyncHeartbeatService.audioNotification = notificationHelper;
    }

    public static void injectStoreStatus(JobSyncHeartbeatService jobSyncHeartbeatService, ExperimentRepository keyValueStore) {
        // An ExperimentRepository, passed as keyValueStore, fills the field called storeStatus.
        jobSyncHeartbeatService.storeStatus = keyValueStore;
    }

    public static void injectJobStateController(JobSyncHeartbeatService jobSyncHeartbeatService, JobStore jobRepository) {
        // The JobStore argument goes into jobStateController.
        jobSyncHeartbeatService.jobStateController = jobRepository;
    }

    public static void injectJobSyncManager(JobSyncHeartbeatService jobSyncHeartbeatService, JobSyncManager jobSyncManager) {
        // JobSyncManager instances come from its static create factory; this setter only stores
        // whichever one it is given.
        jobSyncHeartbeatService.jobSyncManager = jobSyncManager;
    }

    public static void injectMerchantOpenPromptRepository(JobSyncHeartbeatService jobSyncHeartbeatService, OpenPromptManager networkStatus) {
        // The OpenPromptManager, passed under the name networkStatus, is stored as
        // merchantOpenPromptRepository.
        jobSyncHeartbeatService.merchantOpenPromptRepository = networkStatus;
    }

    public static void injectPlaceManager(JobSyncHeartbeatService jobSyncHeartbeatService, PlaceRepository storeHoursManager) {
        // The PlaceRepository, named storeHoursManager here, fills placeManager.
        jobSyncHeartbeatService.placeManager = storeHoursManager;
    }

    public static void injectPrinterManager(JobSyncHeartbeatService jobSyncHeartbeatService, PrinterManager printerManager) {
        jobSyncHeartbeatService.printerManager = printerManager;
    }

    public static void injectSharedPrefs(JobSyncHeartbeatService jobSyncHeartbeatService, AppPreferences storePreferences) {
        jobSyncHeartbeatService.sharedPrefs = storePreferences;
    }
}
