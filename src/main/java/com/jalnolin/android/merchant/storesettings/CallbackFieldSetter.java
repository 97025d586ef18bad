/*
 * Writes an analytics tracker directly into a store settings fragment's field.
 */
package com.jalnolin.android.merchant.storesettings;

import com.jalnolin.android.merchant.analytics.AnalyticsTracker;

public final class CallbackFieldSetter {
    public static void injectAnalyticsLogWrapper(StoreSettingsFragment storeSettingsFragment, AnalyticsTracker analyticsTracker) {
        // Replaces any earlier value; null is stored unchecked.
        storeSettingsFragment.analyticsLogWrapper = analyticsTracker;
    }
}
