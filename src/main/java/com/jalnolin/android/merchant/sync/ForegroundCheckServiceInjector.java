/*
 * One static setter writes the given AnalyticsTracker into a ForegroundCheckService's
 * analyticsLogWrapper field, unchecked, replacing any earlier value.
 */
package com.jalnolin.android.merchant.sync;

import com.jalnolin.android.merchant.analytics.AnalyticsTracker;

public final class ForegroundCheckServiceInjector {
    public static void injectAnalyticsLogWrapper(ForegroundCheckService foregroundCheckService, AnalyticsTracker jobUpdates) {
        foregroundCheckService.analyticsLogWrapper = jobUpdates;
    }
}
