/*
 * Two static setters write an AnalyticsTracker and a JobStore straight into an
 * AutoConfirmBlockerFragment's fields, as given and unchecked; each touches one field, so they can
 * run in either order.
 */
package com.jalnolin.android.merchant.autoconfirm;

import com.jalnolin.android.merchant.analytics.AnalyticsTracker;
import com.jalnolin.android.merchant.jobs.JobStore;

public final class FieldInjector {
    public static void injectAnalyticsLogWrapper(AutoConfirmBlockerFragment target, AnalyticsTracker analyticsLogWrapper) {
        target.analyticsLogWrapper = analyticsLogWrapper;
    }

    public static void injectJobManager(AutoConfirmBlockerFragment target, JobStore jobManager) {
        target.jobManager = jobManager;
    }

}
