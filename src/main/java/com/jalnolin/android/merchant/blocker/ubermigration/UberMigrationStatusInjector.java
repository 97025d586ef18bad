/*
 * Assigns the tracker to HelpSupportDialogFragment2's field. This is a different fragment class
 * from the one the call injector writes.
 */
package com.jalnolin.android.merchant.blocker.ubermigration;

import com.jalnolin.android.merchant.analytics.AnalyticsTracker;

public final class UberMigrationStatusInjector {
    public static void injectAnalyticsLogWrapper(HelpSupportDialogFragment2 fragment, AnalyticsTracker analyticsTracker) {
        fragment.analyticsLogWrapper = analyticsTracker;
    }
}
