/*
 * Turns the ExperimentsApi into a ClosedModeApi by passing it to the module on each get() call and
 * rejecting a null result. The factory holds only the module and the provider, so it keeps no
 * state between calls. Any sharing of the ExperimentsApi is up to the provider.
 */
package com.jalnolin.android.merchant;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Supplies ClosedModeApi from AppModule.provideClosedModeApi, taking the ExperimentsApi binding
 * as input.
 */
public final class ClosedModeApiFactory implements Factory<com.jalnolin.android.merchant.network.api.ClosedModeApi> {
  private final AppModule appModule;

  private final Provider<com.jalnolin.android.merchant.api.ExperimentsApi> experimentsApiProvider;

  public ClosedModeApiFactory(AppModule appModule,
      Provider<com.jalnolin.android.merchant.api.ExperimentsApi> experimentsApiProvider) {
    this.appModule = appModule;
    this.experimentsApiProvider = experimentsApiProvider;
  }

  /**
   * Static creator equivalent to the constructor; the provider is not queried until get().
   */
  public static ClosedModeApiFactory create(AppModule appModule,
      Provider<com.jalnolin.android.merchant.api.ExperimentsApi> experimentsApiProvider) {
    return new ClosedModeApiFactory(appModule, experimentsApiProvider);
  }

  @Override
  public com.jalnolin.android.merchant.network.api.ClosedModeApi get() {
    // The ExperimentsApi is fetched on every call. A null module result throws
    // NullPointerException with this message.
    return Preconditions.checkNotNull(appModule.provideClosedModeApi(experimentsApiProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
