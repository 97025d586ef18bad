package com.jalnolin.android.merchant.jobs.list;

import com.jalnolin.android.merchant.appcore.JobsCache;
import com.jalnolin.android.merchant.issues.IssueRepository;
import com.jalnolin.android.merchant.storesettings.injection.PrepTimeRepository;

/**
 * Each method sets one field directly. The parameter named analytics fills jobsRepository,
 * sessionManager fills issuesRepository, and storeSettings fills prepTimeManager.
 */
public final class JobListInjector {
  public static void injectSessionManager(JobListViewModel instance,
      IssueRepository sessionManager) {
    instance.issuesRepository = sessionManager;
  }

  public static void injectAnalytics(JobListViewModel instance, JobsCache analytics) {
    instance.jobsRepository = analytics;
  }

  public static void injectStoreSettings(JobListViewModel instance,
      PrepTimeRepository storeSettings) {
    instance.prepTimeManager = storeSettings;
  }
}
