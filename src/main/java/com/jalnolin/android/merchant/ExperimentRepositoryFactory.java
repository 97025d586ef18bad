package com.jalnolin.android.merchant;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Supplies ExperimentRepository from AppModule.provideExperimentRepository. It needs five inputs:
 * ClosedModeApi, Gson, AnalyticsTracker, AppPreferences and VariantDao.
 */
public final class ExperimentRepositoryFactory implements Factory<com.jalnolin.android.merchant.appcore.ExperimentRepository> {
  private final AppModule appModule;

  private final Provider<com.jalnolin.android.merchant.network.api.ClosedModeApi> cartRepositoryProvider;

  private final Provider<com.google.gson.Gson> gsonProvider;

  private final Provider<com.jalnolin.android.merchant.analytics.AnalyticsTracker> preferenceStoreProvider;

  private final Provider<com.jalnolin.android.merchant.util.AppPreferences> sessionProvider;

  private final Provider<com.jalnolin.android.merchant.variant.VariantDao> analyticsProvider;

  public ExperimentRepositoryFactory(AppModule appModule,
      Provider<com.jalnolin.android.merchant.network.api.ClosedModeApi> cartRepositoryProvider,
      Provider<com.google.gson.Gson> gsonProvider,
      Provider<com.jalnolin.android.merchant.analytics.AnalyticsTracker> preferenceStoreProvider,
      Provider<com.jalnolin.android.merchant.util.AppPreferences> sessionProvider,
      Provider<com.jalnolin.android.merchant.variant.VariantDao> analyticsProvider) {
    this.appModule = appModule;
    this.cartRepositoryProvider = cartRepositoryProvider;
    this.gsonProvider = gsonProvider;
    this.preferenceStoreProvider = preferenceStoreProvider;
    this.sessionProvider = sessionProvider;
    this.analyticsProvider = analyticsProvider;
  }

  /**
   * Takes the same six arguments in the same order as the constructor, so both must change
   * together.
   */
  public static ExperimentRepositoryFactory create(AppModule appModule,
      Provider<com.jalnolin.android.merchant.network.api.ClosedModeApi> cartRepositoryProvider,
      Provider<com.google.gson.Gson> gsonProvider,
      Provider<com.jalnolin.android.merchant.analytics.AnalyticsTracker> preferenceStoreProvider,
      Provider<com.jalnolin.android.merchant.util.AppPreferences> sessionProvider,
      Provider<com.jalnolin.android.merchant.variant.VariantDao> analyticsProvider) {
    return new ExperimentRepositoryFactory(appModule, cartRepositoryProvider, gsonProvider, preferenceStoreProvider, sessionProvider, analyticsProvider);
  }

  @Override
  public com.jalnolin.android.merchant.appcore.ExperimentRepository get() {
    // Inputs are resolved left to right, ClosedModeApi first and VariantDao last, on every call.
    // Nothing is cached, so each get() repeats all five lookups and the module call. A null result
    // throws NullPointerException.
    return Preconditions.checkNotNull(appModule.provideExperimentRepository(cartRepositoryProvider.get(), gsonProvider.get(), preferenceStoreProvider.get(), sessionProvider.get(), analyticsProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }
}
