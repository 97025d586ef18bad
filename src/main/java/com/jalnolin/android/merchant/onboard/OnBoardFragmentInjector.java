package com.jalnolin.android.merchant.onboard;

import com.jalnolin.android.merchant.analytics.AnalyticsTracker;
import com.jalnolin.android.merchant.util.AppPreferences;

/**
 * Two static setters store an AnalyticsTracker and AppPreferences into an OnBoardFragment's
 * fields. Each is a single unchecked assignment, independent of the other.
 */
public final class OnBoardFragmentInjector {
    public static void injectAnalyticsLogWrapper(OnBoardFragment target, AnalyticsTracker analyticsLogWrapper) {
        target.analyticsLogWrapper = analyticsLogWrapper;
    }

    public static void injectSharedPrefs(OnBoardFragment target, AppPreferences sharedPrefs) {
        target.sharedPrefs = sharedPrefs;
    }

}
