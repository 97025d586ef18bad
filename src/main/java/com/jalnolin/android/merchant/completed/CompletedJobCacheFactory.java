/*
 * Dagger factory that passes a JobsApi, a CompletedJobStore and AppPreferences from their
 * providers to the CompletedJobCache constructor. The constructor and create() only keep the
 * providers.
 */
package com.jalnolin.android.merchant.completed;

import com.jalnolin.android.merchant.api.JobsApi;
import com.jalnolin.android.merchant.util.AppPreferences;

public final class CompletedJobCacheFactory implements dagger.internal.Factory<CompletedJobCache> {
  /**
   * Supplies the JobsApi, the cache's first constructor argument.
   */
  private final javax.inject.Provider<JobsApi> jobRepository;

  /**
   * Supplies the CompletedJobStore, the second argument.
   */
  private final javax.inject.Provider<CompletedJobStore> jobsSource;

  /**
   * Supplies the AppPreferences, the third argument.
   */
  private final javax.inject.Provider<AppPreferences> sessionManager;

  public CompletedJobCacheFactory(javax.inject.Provider<JobsApi> jobRepository,
      javax.inject.Provider<CompletedJobStore> jobsSource, javax.inject.Provider<AppPreferences> sessionManager) {
    // Providers are stored as given; a null one fails only when get() calls it.
    this.jobRepository = jobRepository;
    this.jobsSource = jobsSource;
    this.sessionManager = sessionManager;
  }

  /**
   * The three sources are resolved on every get() call, not in the constructor, so each call
   * builds a new CompletedJobCache.
   */
  @Override
  public CompletedJobCache get() {
    // The argument order JobsApi, CompletedJobStore, AppPreferences must match the
    // CompletedJobCache constructor.
    return new CompletedJobCache(jobRepository.get(), jobsSource.get(), sessionManager.get());
  }

  /**
   * Same as the constructor, with the same parameter order; it fetches nothing from the providers.
   */
  public static CompletedJobCacheFactory create(javax.inject.Provider<JobsApi> jobRepository,
      javax.inject.Provider<CompletedJobStore> jobsSource, javax.inject.Provider<AppPreferences> sessionManager) {
    return new CompletedJobCacheFactory(jobRepository, jobsSource, sessionManager);
  }
}
