/*
 * Hands the carousel fragment its analytics tracker by writing the field directly, so that field
 * must be visible within this package.
 */
package com.jalnolin.android.merchant.blocker.ubermigration;

import com.jalnolin.android.merchant.analytics.AnalyticsTracker;

public final class UberMigrationViewInjector {
    public static void injectAnalyticsLogWrapper(UberMigrationCarouselFragment carouselFragment, AnalyticsTracker analyticsTracker) {
        carouselFragment.analyticsLogWrapper = analyticsTracker;
    }
}
