package com.jalnolin.android.merchant;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Supplies JobStore from AppModule.provideJobStore, which takes a JobsCache and an
 * AnalyticsTracker.
 */
public final class JobStoreFactory implements Factory<com.jalnolin.android.merchant.jobs.JobStore> {
  private final AppModule appModule;

  private final Provider<com.jalnolin.android.merchant.appcore.JobsCache> databaseProvider;

  private final Provider<com.jalnolin.android.merchant.analytics.AnalyticsTracker> preferenceStoreProvider;

  public JobStoreFactory(AppModule appModule,
      Provider<com.jalnolin.android.merchant.appcore.JobsCache> databaseProvider,
      Provider<com.jalnolin.android.merchant.analytics.AnalyticsTracker> preferenceStoreProvider) {
    this.appModule = appModule;
    this.databaseProvider = databaseProvider;
    this.preferenceStoreProvider = preferenceStoreProvider;
  }

  public static JobStoreFactory create(AppModule appModule,
      Provider<com.jalnolin.android.merchant.appcore.JobsCache> databaseProvider,
      Provider<com.jalnolin.android.merchant.analytics.AnalyticsTracker> preferenceStoreProvider) {
    return new JobStoreFactory(appModule, databaseProvider, preferenceStoreProvider);
  }

  @Override
  public com.jalnolin.android.merchant.jobs.JobStore get() {
    // JobsCache is resolved before AnalyticsTracker. Nothing is stored here, so whether the queue
    // is reused depends on the module and the providers. Null throws NullPointerException.
    return Preconditions.checkNotNull(appModule.provideJobStore(databaseProvider.get(), preferenceStoreProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
