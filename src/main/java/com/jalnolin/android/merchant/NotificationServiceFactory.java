/*
 * Wraps AppModule.provideNotificationService as a Dagger Factory that takes a NotificationsApi and
 * returns the NotificationService from the network.api package, two types from different packages.
 */
package com.jalnolin.android.merchant;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Supplies NotificationService from AppModule.provideNotificationService. The NotificationsApi input
 * is fetched from its Provider on every get(), not at construction.
 */
public final class NotificationServiceFactory implements Factory<com.jalnolin.android.merchant.network.api.NotificationService> {
  private final AppModule appModule;

  /**
   * Supplies the NotificationsApi passed to provideNotificationService; its get() runs once per
   * get() of this factory.
   */
  private final Provider<com.jalnolin.android.merchant.api.NotificationsApi> orderApiProvider;

  public NotificationServiceFactory(AppModule appModule,
      Provider<com.jalnolin.android.merchant.api.NotificationsApi> orderApiProvider) {
    this.appModule = appModule;
    this.orderApiProvider = orderApiProvider;
  }

  /**
   * Does the same as the constructor; create adds no caching or scoping, so any such wrapping is
   * left to its caller.
   */
  public static NotificationServiceFactory create(AppModule appModule,
      Provider<com.jalnolin.android.merchant.api.NotificationsApi> orderApiProvider) {
    return new NotificationServiceFactory(appModule, orderApiProvider);
  }

  @Override
  public com.jalnolin.android.merchant.network.api.NotificationService get() {
    return Preconditions.checkNotNull(appModule.provideNotificationService(orderApiProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
