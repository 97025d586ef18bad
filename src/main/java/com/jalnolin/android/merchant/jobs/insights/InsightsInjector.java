/*
 * Each static setter writes one of the fragment's package-private fields, tracker or
 * settingsStore, directly.
 */
package com.jalnolin.android.merchant.jobs.insights;

import com.jalnolin.android.merchant.analytics.AnalyticsTracker;
import com.jalnolin.android.merchant.util.AppPreferences;

/**
 * Sets the dependencies of {@link InsightsFragment}.
 */
public final class InsightsInjector {

    public static void setTracker(InsightsFragment fragment, AnalyticsTracker tracker) {
        fragment.tracker = tracker;
    }

    public static void setSettingsStore(InsightsFragment fragment, AppPreferences store) {
        fragment.settingsStore = store;
    }
}
