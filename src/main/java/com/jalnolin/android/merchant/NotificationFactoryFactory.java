package com.jalnolin.android.merchant;

import com.jalnolin.android.merchant.notification.NotificationFactory;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Supplies NotificationFactory from AppModule.provideNotificationFactory, which takes no
 * dependencies.
 */
public final class NotificationFactoryFactory implements Factory<NotificationFactory> {
  private final AppModule component;

  public NotificationFactoryFactory(AppModule component) {
    this.component = component;
  }

  @Override
  public NotificationFactory get() {
    // Each call invokes the module again. A null result throws NullPointerException.
    return Preconditions.checkNotNull(component.provideNotificationFactory(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static NotificationFactoryFactory create(AppModule component) {
    return new NotificationFactoryFactory(component);
  }
}
