/*
 * Sets the two dependency fields of a BatteryCheckService by direct assignment. Each call replaces
 * whatever the field held before, and the two calls can run in either order.
 */
package com.jalnolin.android.merchant.battery;

import com.jalnolin.android.merchant.analytics.AnalyticsTracker;

/**
 * Plain field writes with no null check.
 */
public final class BatteryCheckServiceInjector {
    public static void injectAnalyticsLogWrapper(BatteryCheckService service, AnalyticsTracker analyticsTracker) {
        service.analyticsLogWrapper = analyticsTracker;
    }

    public static void injectBatteryManager(BatteryCheckService service, BatteryMonitor batteryMonitor) {
        service.batteryManager = batteryMonitor;
    }
}
