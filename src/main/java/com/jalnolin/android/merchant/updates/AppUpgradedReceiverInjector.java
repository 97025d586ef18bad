package com.jalnolin.android.merchant.updates;

import com.jalnolin.android.merchant.analytics.AnalyticsTracker;

/**
 * Sets the injected fields of an {@link AppUpgradedReceiver}.
 */
public final class AppUpgradedReceiverInjector {

    /**
     * Sets analyticsLogWrapper directly; the receiver has the tracker only after this runs.
     */
    public static void injectUpdateTracker(final AppUpgradedReceiver instance, final AnalyticsTracker value) {
        instance.analyticsLogWrapper = value;
    }
}
