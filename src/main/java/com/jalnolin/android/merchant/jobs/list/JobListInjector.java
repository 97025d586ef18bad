/*
 * Static helpers that store an issue repository, a jobs cache and a prep time repository into the
 * matching fields of a JobListViewModel, one field per method.
 */
package com.jalnolin.android.merchant.jobs.list;

import com.jalnolin.android.merchant.appcore.JobsCache;
import com.jalnolin.android.merchant.issues.IssueRepository;
import com.jalnolin.android.merchant.storesettings.injection.PrepTimeRepository;

public final class JobListInjector {
  /**
   * Each method assigns its argument as given, with no null check, and a later call replaces the
   * earlier value.
   */
  public static void injectIssuesRepository(JobListViewModel instance,
      IssueRepository sessionManager) {
    instance.issuesRepository = sessionManager;
  }

  public static void injectJobsRepository(JobListViewModel instance, JobsCache analytics) {
    instance.jobsRepository = analytics;
  }

  public static void injectPrepTimeManager(JobListViewModel instance,
      PrepTimeRepository storeSettings) {
    instance.prepTimeManager = storeSettings;
  }
}
