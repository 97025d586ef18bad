/*
 * One static setter stores the given AnalyticsTracker in a JobSyncStarterService's
 * analyticsLogWrapper field, unchecked, replacing any earlier value.
 */
package com.jalnolin.android.merchant.sync;

import com.jalnolin.android.merchant.analytics.AnalyticsTracker;

public final class JobSyncStarterServiceInjector {
    public static void injectAnalyticsLogWrapper(JobSyncStarterService jobSyncStarterService, AnalyticsTracker jobUpdates) {
        jobSyncStarterService.analyticsLogWrapper = jobUpdates;
    }
}
