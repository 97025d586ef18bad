/*
 * Builds a JobStore from a JobsCache and an AnalyticsTracker via AppModule.provideJobStore.
 * JobsCache is the type that JobsCacheFactory in this package yields from a no-argument module
 * call. If the two are wired together directly, each JobStore lookup also runs that call. A null
 * JobStore is rejected with NullPointerException.
 */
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

  private final Provider<com.jalnolin.android.merchant.appcore.JobsCache> jobsCacheProvider;

  /**
   * Second module argument; it is queried only after the JobsCache lookup succeeds.
   */
  private final Provider<com.jalnolin.android.merchant.analytics.AnalyticsTracker> analyticsTrackerProvider;

  public JobStoreFactory(AppModule appModule,
      Provider<com.jalnolin.android.merchant.appcore.JobsCache> jobsCacheProvider,
      Provider<com.jalnolin.android.merchant.analytics.AnalyticsTracker> analyticsTrackerProvider) {
    this.appModule = appModule;
    this.jobsCacheProvider = jobsCacheProvider;
    this.analyticsTrackerProvider = analyticsTrackerProvider;
  }

  /**
   * Resolves nothing; it only builds the factory.
   */
  public static JobStoreFactory create(AppModule appModule,
      Provider<com.jalnolin.android.merchant.appcore.JobsCache> jobsCacheProvider,
      Provider<com.jalnolin.android.merchant.analytics.AnalyticsTracker> analyticsTrackerProvider) {
    return new JobStoreFactory(appModule, jobsCacheProvider, analyticsTrackerProvider);
  }

  @Override
  public com.jalnolin.android.merchant.jobs.JobStore get() {
    // JobsCache is resolved before AnalyticsTracker. Nothing is stored here, so whether the queue
    // is reused depends on the module and the providers. Null throws NullPointerException.
    return Preconditions.checkNotNull(appModule.provideJobStore(jobsCacheProvider.get(), analyticsTrackerProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
