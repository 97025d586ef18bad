/*
 * Stores the analytics tracker on the schedule call activity. Repeating the call replaces the
 * previous reference, and nothing else is touched.
 */
package com.jalnolin.android.merchant.blocker.ubermigration;

import com.jalnolin.android.merchant.analytics.AnalyticsTracker;

public final class UberScheduleCallActivityInjector {
    public static void injectAnalyticsLogWrapper(UberScheduleCallActivity activity, AnalyticsTracker analyticsTracker) {
        activity.analyticsLogWrapper = analyticsTracker;
    }
}
