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
 * For example, injectJobRunner stores a ThrottleRepository in throttleRepository and
 * injectMerchantRepository stores AppPreferences in sharedPreferences.
 */
public final class FirebaseNotificationServiceInjector {
  public static void injectMerchantSession(FirebaseNotificationService instance,
      AnalyticsTracker merchantSession) {
    instance.analyticsLogWrapper = merchantSession;
  }

  public static void injectAppUpdateChecker(FirebaseNotificationService instance,
      UpdateConfigRepository appUpdateChecker) {
    instance.appUpdateRepository = appUpdateChecker;
  }

  public static void injectJobScheduler(FirebaseNotificationService instance,
      JobStore jobScheduler) {
    instance.jobStateController = jobScheduler;
  }

  public static void injectSyncTrigger(FirebaseNotificationService instance,
      JobSyncManager syncTrigger) {
    instance.jobSyncManager = syncTrigger;
  }

  public static void injectNotificationManager(FirebaseNotificationService instance,
      NotificationController notificationManager) {
    instance.notificationRepository = notificationManager;
  }

  public static void injectSyncCoordinator(FirebaseNotificationService instance,
      PlaceRepository syncCoordinator) {
    instance.placeManager = syncCoordinator;
  }

  public static void injectPrinterManager(FirebaseNotificationService instance,
      PrinterManager printerManager) {
    instance.printerManager = printerManager;
  }

  public static void injectMerchantRepository(FirebaseNotificationService instance,
      AppPreferences merchantRepository) {
    instance.sharedPreferences = merchantRepository;
  }

  public static void injectStoreMenuController(FirebaseNotificationService instance,
      StoreMenuRepository storeMenuController) {
    instance.storeMenuRepository = storeMenuController;
  }

  public static void injectSyncManager(FirebaseNotificationService instance,
      DeviceInfoReporter syncManager) {
    instance.telemetryManager = syncManager;
  }

  public static void injectJobRunner(FirebaseNotificationService instance,
      ThrottleRepository jobRunner) {
    instance.throttleRepository = jobRunner;
  }

  /**
   * messageHandler receives a TokenRegistrar, the type that NotificationHandlerFactory builds.
   */
  public static void injectMessageHandler(FirebaseNotificationService instance,
      TokenRegistrar messageHandler) {
    instance.tokenRegistrationManager = messageHandler;
  }
}
