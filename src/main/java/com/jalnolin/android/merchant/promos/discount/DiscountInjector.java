/*
 * Static helper that gives a SetPromoTypeFragment its AnalyticsTracker by assigning it directly to
 * the fragment's analyticsLogWrapper field.
 */
package com.jalnolin.android.merchant.promos.discount;

import com.jalnolin.android.merchant.analytics.AnalyticsTracker;

public final class DiscountInjector {
    public static void injectAnalyticsLogWrapper(SetPromoTypeFragment setPromoTypeFragment, AnalyticsTracker analyticsTracker) {
        setPromoTypeFragment.analyticsLogWrapper = analyticsTracker;
    }
}
