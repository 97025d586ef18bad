/*
 * Assembles an ExperimentRepository by gathering five dependencies from their providers and
 * passing them in a fixed order to AppModule.provideExperimentRepository. Construction only
 * records the module and the providers. All the work happens in get(), which performs the five
 * lookups, calls the module once and rejects a null result. The order of the providers in get()
 * must match the module method's parameter order, so adding or reordering a dependency means
 * editing the fields, the constructor, create and get() together.
 */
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

  /**
   * Source of the ClosedModeApi argument, the first value obtained in get(); if its lookup throws,
   * none of the other four providers is queried for that call.
   */
  private final Provider<com.jalnolin.android.merchant.network.api.ClosedModeApi> closedModeApiProvider;

  private final Provider<com.google.gson.Gson> gsonProvider;

  private final Provider<com.jalnolin.android.merchant.analytics.AnalyticsTracker> analyticsTrackerProvider;

  private final Provider<com.jalnolin.android.merchant.util.AppPreferences> preferencesProvider;

  /**
   * Source of the VariantDao argument, obtained last; a failure in any earlier lookup means it is
   * never requested for that call.
   */
  private final Provider<com.jalnolin.android.merchant.variant.VariantDao> variantDaoProvider;

  public ExperimentRepositoryFactory(AppModule appModule,
      Provider<com.jalnolin.android.merchant.network.api.ClosedModeApi> closedModeApiProvider,
      Provider<com.google.gson.Gson> gsonProvider,
      Provider<com.jalnolin.android.merchant.analytics.AnalyticsTracker> analyticsTrackerProvider,
      Provider<com.jalnolin.android.merchant.util.AppPreferences> preferencesProvider,
      Provider<com.jalnolin.android.merchant.variant.VariantDao> variantDaoProvider) {
    // Stores references only; a null provider passed here is not detected until get() dereferences
    // it and throws NullPointerException.
    this.appModule = appModule;
    this.closedModeApiProvider = closedModeApiProvider;
    this.gsonProvider = gsonProvider;
    this.analyticsTrackerProvider = analyticsTrackerProvider;
    this.preferencesProvider = preferencesProvider;
    this.variantDaoProvider = variantDaoProvider;
  }

  /**
   * Takes the same six arguments in the same order as the constructor, so both must change
   * together.
   */
  public static ExperimentRepositoryFactory create(AppModule appModule,
      Provider<com.jalnolin.android.merchant.network.api.ClosedModeApi> closedModeApiProvider,
      Provider<com.google.gson.Gson> gsonProvider,
      Provider<com.jalnolin.android.merchant.analytics.AnalyticsTracker> analyticsTrackerProvider,
      Provider<com.jalnolin.android.merchant.util.AppPreferences> preferencesProvider,
      Provider<com.jalnolin.android.merchant.variant.VariantDao> variantDaoProvider) {
    return new ExperimentRepositoryFactory(appModule, closedModeApiProvider, gsonProvider, analyticsTrackerProvider, preferencesProvider, variantDaoProvider);
  }

  @Override
  public com.jalnolin.android.merchant.appcore.ExperimentRepository get() {
    // Inputs are resolved left to right, ClosedModeApi first and VariantDao last, on every call.
    // Nothing is cached, so each get() repeats all five lookups and the module call. A null result
    // throws NullPointerException.
    return Preconditions.checkNotNull(appModule.provideExperimentRepository(closedModeApiProvider.get(), gsonProvider.get(), analyticsTrackerProvider.get(), preferencesProvider.get(), variantDaoProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }
}
