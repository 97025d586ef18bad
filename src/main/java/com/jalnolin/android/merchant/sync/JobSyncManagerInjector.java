/*
 * Static setters that fill each dependency field JobSyncManager reads during a sync, one unchecked
 * assignment each. JobSyncManager.start runs component injection and then calls requestSync at
 * once. requestSync reaches isCacheValid, fetchJobs and the success or failure handlers, which all
 * use these fields, so they must hold values before that call.
 */
package com.jalnolin.android.merchant.sync;

import com.jalnolin.android.merchant.analytics.AnalyticsTracker;
import com.jalnolin.android.merchant.issues.IssueRepository;
import com.jalnolin.android.merchant.jobs.JobRepository;
import com.jalnolin.android.merchant.jobs.JobStore;
import com.jalnolin.android.merchant.login.LoginManager;
import com.jalnolin.android.merchant.appcore.KinesisReporter;
import com.jalnolin.android.merchant.network.api.JobService;
import com.jalnolin.android.merchant.storemenu.StoreMenuRepository;
import com.jalnolin.android.merchant.util.AppPreferences;

public final class JobSyncManagerInjector {
    public static void injectJobUpdates(JobSyncManager jobSyncManager, AnalyticsTracker jobUpdates) {
        jobSyncManager.jobUpdates = jobUpdates;
    }

    public static void injectIssueTypeRepository(JobSyncManager jobSyncManager, IssueRepository issueTypeRepository) {
        jobSyncManager.issueTypeRepository = issueTypeRepository;
    }

    public static void injectJobsApi(JobSyncManager jobSyncManager, JobService jobsApi) {
        jobSyncManager.jobsApi = jobsApi;
    }

    public static void injectJobRepository(JobSyncManager jobSyncManager, JobStore jobRepository) {
        // The JobStore lands in jobRepository, which JobSyncManager uses for category lookups,
        // category updates, job removal and active-job counts.
        jobSyncManager.jobRepository = jobRepository;
    }

    public static void injectJobActions(JobSyncManager jobSyncManager, JobRepository jobActions) {
        // The JobRepository lands in jobActions, which issues the markOrderReady and
        // markOrderPickedUp requests.
        jobSyncManager.jobActions = jobActions;
    }

    public static void injectAnalytics(JobSyncManager jobSyncManager, KinesisReporter analytics) {
        jobSyncManager.analytics = analytics;
    }

    public static void injectLoginManager(JobSyncManager jobSyncManager, LoginManager loginManager) {
        // Used to log out when a sync fails with unauthorized or not found.
        jobSyncManager.loginManager = loginManager;
    }

    public static void injectStorePreferences(JobSyncManager jobSyncManager, AppPreferences storePreferences) {
        // storePreferences keeps the last job sync timestamp that isCacheValid compares against.
        jobSyncManager.storePreferences = storePreferences;
    }

    public static void injectStoreHoursManager(JobSyncManager jobSyncManager, PlaceRepository storeHoursManager) {
        jobSyncManager.storeHoursManager = storeHoursManager;
    }

    public static void injectStoreMenuRepository(JobSyncManager jobSyncManager, StoreMenuRepository storeMenuRepository) {
        jobSyncManager.storeMenuRepository = storeMenuRepository;
    }
}
