/*
 * Writes twelve dependencies into an already constructed FirebaseNotificationService, one static
 * method per field. No method reads a field or depends on another method's result, so the calls
 * may run in any order. Each field holds its injected value only after its own method has run.
 */
package com.jalnolin.android.merchant.firebase;

import com.jalnolin.android.merchant.analytics.AnalyticsTracker;
import com.jalnolin.android.merchant.jobs.JobStore;
import com.jalnolin.android.merchant.jobs.throttle.ThrottleRepository;
import com.jalnolin.android.merchant.notification.NotificationController;
import com.jalnolin.android.merchant.printer.PrinterManager;
import com.jalnolin.android.merchant.storemenu.StoreMenuRepository;
import com.jalnolin.android.merchant.sync.DeviceInfoReporter;
import com.jalnolin.android.merchant.sync.JobSyncManager;
import com.jalnolin.android.merchant.sync.PlaceRepository;
import com.jalnolin.android.merchant.updates.UpdateConfigRepository;
import com.jalnolin.android.merchant.util.AppPreferences;

/**
 * These static setters assign fields directly on an existing FirebaseNotificationService. The
 * fields must therefore stay reachable from this package. Nothing is checked for null, and a later
 * call overwrites an earlier value. Each method writes the injected field of its parameter's type.
 */
public final class FirebaseNotificationServiceInjector {
  public static void injectAnalyticsLogWrapper(FirebaseNotificationService instance,
      AnalyticsTracker merchantSession) {
    // The analyticsLogWrapper field takes an AnalyticsTracker; field, parameter and type names all
    // differ here, so go by the type.
    instance.analyticsLogWrapper = merchantSession;
  }

  public static void injectAppUpdateRepository(FirebaseNotificationService instance,
      UpdateConfigRepository appUpdateChecker) {
    instance.appUpdateRepository = appUpdateChecker;
  }

  public static void injectJobStateController(FirebaseNotificationService instance,
      JobStore jobScheduler) {
    // jobStateController holds a JobStore.
    instance.jobStateController = jobScheduler;
  }

  public static void injectJobSyncManager(FirebaseNotificationService instance,
      JobSyncManager syncTrigger) {
    instance.jobSyncManager = syncTrigger;
  }

  public static void injectNotificationRepository(FirebaseNotificationService instance,
      NotificationController notificationManager) {
    // notificationRepository holds a NotificationController.
    instance.notificationRepository = notificationManager;
  }

  public static void injectPlaceManager(FirebaseNotificationService instance,
      PlaceRepository syncCoordinator) {
    // placeManager holds a PlaceRepository.
    instance.placeManager = syncCoordinator;
  }

  public static void injectPrinterManager(FirebaseNotificationService instance,
      PrinterManager printerManager) {
    instance.printerManager = printerManager;
  }

  public static void injectSharedPreferences(FirebaseNotificationService instance,
      AppPreferences merchantRepository) {
    // sharedPreferences holds an AppPreferences value rather than an Android SharedPreferences.
    instance.sharedPreferences = merchantRepository;
  }

  public static void injectStoreMenuRepository(FirebaseNotificationService instance,
      StoreMenuRepository storeMenuController) {
    instance.storeMenuRepository = storeMenuController;
  }

  public static void injectTelemetryManager(FirebaseNotificationService instance,
      DeviceInfoReporter syncManager) {
    // telemetryManager holds a DeviceInfoReporter.
    instance.telemetryManager = syncManager;
  }

  public static void injectThrottleRepository(FirebaseNotificationService instance,
      ThrottleRepository jobRunner) {
    // throttleRepository receives a ThrottleRepository, whatever the parameter is called.
    instance.throttleRepository = jobRunner;
  }

  /**
   * messageHandler receives a TokenRegistrar, the type that TokenRegistrarFactory builds.
   */
  public static void injectTokenRegistrationManager(FirebaseNotificationService instance,
      TokenRegistrar messageHandler) {
    // Stores the given reference as it is and builds nothing itself.
    instance.tokenRegistrationManager = messageHandler;
  }
}
