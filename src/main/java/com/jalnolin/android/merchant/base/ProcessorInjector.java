/*
 * One static setter stores an AnalyticsTracker into BaseActivity's logger field, without a null
 * check.
 */
package com.jalnolin.android.merchant.base;

import com.jalnolin.android.merchant.analytics.AnalyticsTracker;

public final class ProcessorInjector {
    public static void injectLogger(BaseActivity target, AnalyticsTracker logger) {
        target.logger = logger;
    }

}
