/*
 * Assembles a NotificationController from seven collaborators through
 * AppModule.provideNotificationController. The constructor and create only record the module and
 * one provider per collaborator. get() then resolves all seven in argument order, passes them to
 * the module in one call and rejects a null result. Every provider is queried on each get(), so
 * each provider's own binding, not this factory, decides whether two controllers share a
 * collaborator.
 */
package com.jalnolin.android.merchant;

import com.jalnolin.android.merchant.jobs.JobStore;
import com.jalnolin.android.merchant.network.api.AuthRepository;
import com.jalnolin.android.merchant.network.api.NotificationService;
import com.jalnolin.android.merchant.notification.NotificationController;
import com.jalnolin.android.merchant.notification.NotificationFactory;
import com.jalnolin.android.merchant.printer.PrinterManager;
import com.jalnolin.android.merchant.sync.PlaceRepository;
import com.jalnolin.android.merchant.util.AppPreferences;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Supplies NotificationController from AppModule.provideNotificationController, which needs seven
 * dependencies.
 */
public final class NotificationControllerFactory implements Factory<NotificationController> {
  private final AppModule module;

  /**
   * Resolved first in get(), so an exception from the auth binding stops the call before the other
   * six providers are touched.
   */
  private final Provider<AuthRepository> authRepositoryProvider;

  /**
   * The JobStore is handed to the controller as-is; whether other consumers see the same store
   * depends on the scope of this binding.
   */
  private final Provider<JobStore> jobsProvider;

  private final Provider<NotificationFactory> notificationFactoryProvider;

  private final Provider<NotificationService> serviceProvider;

  private final Provider<PrinterManager> printerProvider;

  private final Provider<AppPreferences> preferencesProvider;

  /**
   * Resolved last, so a failure here comes only after the other six collaborators have already
   * been obtained.
   */
  private final Provider<PlaceRepository> placeRepositoryProvider;

  /**
   * Only stores the seven providers. None of them is resolved until get() runs, so constructing
   * this factory creates nothing.
   */
  public NotificationControllerFactory(AppModule module,
      Provider<AuthRepository> authRepositoryProvider, Provider<JobStore> jobsProvider,
      Provider<NotificationFactory> notificationFactoryProvider,
      Provider<NotificationService> serviceProvider, Provider<PrinterManager> printerProvider,
      Provider<AppPreferences> preferencesProvider, Provider<PlaceRepository> placeRepositoryProvider) {
    // These are plain assignments with no null checks, so a missing provider only surfaces as a
    // NullPointerException when get() calls it.
    this.module = module;
    this.authRepositoryProvider = authRepositoryProvider;
    this.jobsProvider = jobsProvider;
    this.notificationFactoryProvider = notificationFactoryProvider;
    this.serviceProvider = serviceProvider;
    this.printerProvider = printerProvider;
    this.preferencesProvider = preferencesProvider;
    this.placeRepositoryProvider = placeRepositoryProvider;
  }

  @Override
  public NotificationController get() {
    // Arguments resolve left to right: AuthRepository, JobStore, NotificationFactory,
    // NotificationService, PrinterManager, AppPreferences, PlaceRepository. Reordering them
    // changes which dependency is created first. A null result throws NullPointerException.
    return Preconditions.checkNotNull(module.provideNotificationController(authRepositoryProvider.get(), jobsProvider.get(), notificationFactoryProvider.get(), serviceProvider.get(), printerProvider.get(), preferencesProvider.get(), placeRepositoryProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Static entry point equivalent to the constructor, taking the same providers in the same order.
   */
  public static NotificationControllerFactory create(AppModule module,
      Provider<AuthRepository> authRepositoryProvider, Provider<JobStore> jobsProvider,
      Provider<NotificationFactory> notificationFactoryProvider,
      Provider<NotificationService> serviceProvider, Provider<PrinterManager> printerProvider,
      Provider<AppPreferences> preferencesProvider, Provider<PlaceRepository> placeRepositoryProvider) {
    // Passes the providers straight through in the constructor's order. All seven provider types
    // differ, so the compiler rejects a call with two arguments swapped.
    return new NotificationControllerFactory(module, authRepositoryProvider, jobsProvider, notificationFactoryProvider, serviceProvider, printerProvider, preferencesProvider, placeRepositoryProvider);
  }
}
