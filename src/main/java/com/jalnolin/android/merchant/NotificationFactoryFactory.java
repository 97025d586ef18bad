/*
 * Exposes AppModule.provideNotificationFactory as a Dagger factory whose only input is the module
 * itself. get() calls the module and null-checks the result.
 */
package com.jalnolin.android.merchant;

import com.jalnolin.android.merchant.notification.NotificationFactory;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Supplies NotificationFactory from AppModule.provideNotificationFactory, which takes no
 * dependencies.
 */
public final class NotificationFactoryFactory implements Factory<NotificationFactory> {
  /**
   * The only state; with no providers involved, the module alone decides whether repeated get()
   * calls return one object or new ones.
   */
  private final AppModule module;

  public NotificationFactoryFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public NotificationFactory get() {
    // Each call invokes the module again. A null result throws NullPointerException.
    return Preconditions.checkNotNull(module.provideNotificationFactory(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static NotificationFactoryFactory create(AppModule module) {
    return new NotificationFactoryFactory(module);
  }
}
