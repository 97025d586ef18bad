package com.jalnolin.android.merchant.onboard;

import com.jalnolin.android.merchant.analytics.AnalyticsTracker;
import com.jalnolin.android.merchant.sync.DeviceInfoReporter;

/**
 * Two static setters store an AnalyticsTracker and a DeviceInfoReporter into OnBoardActivity
 * fields. Each writes one field directly, so they work in either order, and a repeat call
 * overwrites.
 */
public final class OnBoardActivityInjector {
    public static void injectAnalyticsLogWrapper(OnBoardActivity target, AnalyticsTracker analyticsLogWrapper) {
        target.analyticsLogWrapper = analyticsLogWrapper;
    }

    public static void injectTelemetryManager(OnBoardActivity target, DeviceInfoReporter telemetryManager) {
        target.telemetryManager = telemetryManager;
    }

}
