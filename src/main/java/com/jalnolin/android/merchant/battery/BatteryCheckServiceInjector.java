package com.jalnolin.android.merchant.battery;

import com.jalnolin.android.merchant.analytics.AnalyticsTracker;

/**
 * Plain field writes with no null check. injectListener fills batteryManager, not a field named
 * after the listener.
 */
public final class BatteryCheckServiceInjector {
    public static void injectRepository(BatteryCheckService service, AnalyticsTracker analyticsTracker) {
        service.analyticsLogWrapper = analyticsTracker;
    }

    public static void injectListener(BatteryCheckService service, BatteryMonitor batteryMonitor) {
        service.batteryManager = batteryMonitor;
    }
}
