/*
 * Writes dependencies straight into a JobManifestFragment's fields: the AnalyticsTracker into
 * analyticsLogWrapper and the JobStore into jobManager, each through its own static method.
 */
package com.jalnolin.android.merchant.jobs.manifest;

import com.jalnolin.android.merchant.analytics.AnalyticsTracker;
import com.jalnolin.android.merchant.jobs.JobStore;

public final class ManifestFieldSetters {
    public static void injectAnalyticsLogWrapper(JobManifestFragment fragment, AnalyticsTracker requestCallback) {
        fragment.analyticsLogWrapper = requestCallback;
    }

    public static void injectJobManager(JobManifestFragment fragment, JobStore jobData) {
        fragment.jobManager = jobData;
    }
}
