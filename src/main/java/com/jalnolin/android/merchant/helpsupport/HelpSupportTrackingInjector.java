/*
 * Assigns the analytics tracker and the preferences store onto a HelpSupportDialog, one field per
 * method, storing whatever reference is passed, null included.
 */
package com.jalnolin.android.merchant.helpsupport;

import com.jalnolin.android.merchant.analytics.AnalyticsTracker;
import com.jalnolin.android.merchant.util.AppPreferences;

public final class HelpSupportTrackingInjector {
  public static void injectAnalyticsLogWrapper(HelpSupportDialog instance, AnalyticsTracker analyticsLogWrapper) {
    instance.analyticsLogWrapper = analyticsLogWrapper;
  }

  public static void injectSharedPrefs(HelpSupportDialog instance, AppPreferences sharedPrefs) {
    instance.sharedPrefs = sharedPrefs;
  }
}
