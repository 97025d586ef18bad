/*
 * Writes the given AnalyticsTracker into a BootCompletedReceiver's analyticsLogWrapper field,
 * replacing any earlier value.
 */
package com.jalnolin.android.merchant.receiver;

import com.jalnolin.android.merchant.analytics.AnalyticsTracker;

public final class BootCompletedReceiverInjector {

  public static void injectAnalyticsLogWrapper(BootCompletedReceiver instance, AnalyticsTracker bootHelper) {
    instance.analyticsLogWrapper = bootHelper;
  }
}
