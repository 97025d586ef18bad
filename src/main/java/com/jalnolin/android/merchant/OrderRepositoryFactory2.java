package com.jalnolin.android.merchant;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Supplies GraphqlApi by delegating to AppModule.provideGraphqlApi. This class stores no
 * instance, so each get() fetches AppPreferences and calls the module again.
 */
public final class OrderRepositoryFactory2 implements Factory<com.jalnolin.android.merchant.network.api.GraphqlApi> {
  private final AppModule appModule;

  private final Provider<com.jalnolin.android.merchant.util.AppPreferences> sessionProvider;

  public OrderRepositoryFactory2(AppModule appModule,
      Provider<com.jalnolin.android.merchant.util.AppPreferences> sessionProvider) {
    this.appModule = appModule;
    this.sessionProvider = sessionProvider;
  }

  public static OrderRepositoryFactory2 create(AppModule appModule,
      Provider<com.jalnolin.android.merchant.util.AppPreferences> sessionProvider) {
    return new OrderRepositoryFactory2(appModule, sessionProvider);
  }

  @Override
  public com.jalnolin.android.merchant.network.api.GraphqlApi get() {
    // Throws NullPointerException with the message below if the module returns null.
    return Preconditions.checkNotNull(appModule.provideGraphqlApi(sessionProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
