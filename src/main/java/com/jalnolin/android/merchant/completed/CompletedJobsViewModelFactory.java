package com.jalnolin.android.merchant.completed;

import com.jalnolin.android.merchant.api.JobsApi;
import com.jalnolin.android.merchant.util.AppPreferences;

public final class CompletedJobsViewModelFactory implements e.a.b_2<CompletedJobCache> {
  private final h.a.a<JobsApi> jobRepository;

  private final h.a.a<CompletedJobStore> jobsSource;

  private final h.a.a<AppPreferences> sessionManager;

  public CompletedJobsViewModelFactory(h.a.a<JobsApi> jobRepository,
      h.a.a<CompletedJobStore> jobsSource, h.a.a<AppPreferences> sessionManager) {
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

  public static CompletedJobsViewModelFactory create(h.a.a<JobsApi> jobRepository,
      h.a.a<CompletedJobStore> jobsSource, h.a.a<AppPreferences> sessionManager) {
    return new CompletedJobsViewModelFactory(jobRepository, jobsSource, sessionManager);
  }
}
