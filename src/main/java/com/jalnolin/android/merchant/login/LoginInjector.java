/*
 * Hands LoginManager its collaborators by writing each argument straight into one field of the
 * given instance. The fields only need package access, since LoginManager shares this package. No
 * method checks for null or reads a field back, so each call overwrites what was there, and the
 * calls may come in any order.
 */
package com.jalnolin.android.merchant.login;

import com.jalnolin.android.merchant.analytics.AnalyticsTracker;
import com.jalnolin.android.merchant.analytics.CrashReporter;
import com.jalnolin.android.merchant.completed.CompletedJobStore;
import com.jalnolin.android.merchant.issues.IssueRepository;
import com.jalnolin.android.merchant.jobs.throttle.ThrottleRepository;
import com.jalnolin.android.merchant.notification.NotificationController;
import com.jalnolin.android.merchant.printer.PrinterManager;
import com.jalnolin.android.merchant.printer.PrinterPreferences;
import com.jalnolin.android.merchant.promos.PromotionRepository;
import com.jalnolin.android.merchant.storemenu.StoreMenuRepository;
import com.jalnolin.android.merchant.storesettings.injection.PrepTimeRepository;
import com.jalnolin.android.merchant.sync.JobSyncManager;
import com.jalnolin.android.merchant.sync.PlaceRepository;
import com.jalnolin.android.merchant.util.AppPreferences;

/**
 * Injects {@link LoginManager}'s dependencies.
 */
public final class LoginInjector {
  public static void injectAnalyticsTracker(LoginManager instance,
      AnalyticsTracker data) {
    instance.analyticsTracker = data;
  }

  public static void injectCompletedOrders(LoginManager instance,
      CompletedJobStore completed) {
    instance.completedOrders = completed;
  }

  public static void injectErrorLogger(LoginManager instance, CrashReporter order) {
    instance.errorLogger = order;
  }

  public static void injectScheduledTasks(LoginManager instance, IssueRepository prompt) {
    instance.scheduledTasks = prompt;
  }

  public static void injectSyncRunner(LoginManager instance, JobSyncManager sync) {
    instance.syncRunner = sync;
  }

  public static void injectServerConfig(LoginManager instance, AppPreferences navigator) {
    instance.serverConfig = navigator;
  }

  public static void injectNotificationController(LoginManager instance,
      NotificationController notificationHelper) {
    instance.notificationController = notificationHelper;
  }

  /**
   * syncCoordinator gets a PlaceRepository, while syncRunner, set by injectSyncRunner, gets a
   * JobSyncManager; the two fields hold objects of different types.
   */
  public static void injectSyncCoordinator(LoginManager instance, PlaceRepository syncManager) {
    instance.syncCoordinator = syncManager;
  }

  public static void injectStoreSettingsManager(LoginManager instance, PrepTimeRepository storeSettings) {
    instance.storeSettingsManager = storeSettings;
  }

  public static void injectPrinterSession(LoginManager instance, PrinterManager printer) {
    instance.printerSession = printer;
  }

  /**
   * Unlike its neighbours this method is named set, and it stores a PrinterPreferences, not the
   * PrinterManager that injectPrinterSession puts in printerSession.
   */
  public static void setPrinterManager(LoginManager instance, PrinterPreferences printerManager) {
    instance.printerManager = printerManager;
  }

  public static void injectPromosManager(LoginManager instance, PromotionRepository promoTracker) {
    instance.promosManager = promoTracker;
  }

  public static void injectStoreMenuManager(LoginManager instance, StoreMenuRepository storeMenu) {
    instance.storeMenuManager = storeMenu;
  }

  public static void injectJobsManager(LoginManager instance, ThrottleRepository jobScheduler) {
    instance.jobsManager = jobScheduler;
  }

  /**
   * Stores a LogoutManager; because its logout method is package-private, LoginManager, in the
   * same package, can call it through this field.
   */
  public static void injectRemoteSync(LoginManager instance, LogoutManager loginSession) {
    instance.remoteSync = loginSession;
  }
}
