/*
 * Sets two fields of a HelpSupportDialogFragment straight from the arguments, with no checks, so a
 * later call replaces the earlier value.
 */
package com.jalnolin.android.merchant.dialog;

import com.jalnolin.android.merchant.analytics.AnalyticsTracker;
import com.jalnolin.android.merchant.util.AppPreferences;

/**
 * Injects {@link HelpSupportDialogFragment}'s dependencies.
 */
public final class ViewModelInjector {
  public static void injectAnalyticsLogWrapper(HelpSupportDialogFragment instance,
      AnalyticsTracker primary) {
    instance.analyticsLogWrapper = primary;
  }

  public static void injectSharedPrefs(HelpSupportDialogFragment instance,
      AppPreferences secondary) {
    instance.sharedPrefs = secondary;
  }
}
