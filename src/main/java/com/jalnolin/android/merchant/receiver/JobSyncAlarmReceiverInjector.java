/*
 * Stores the given AppPreferences in a JobSyncAlarmBroadcastReceiver's sessionManager field, which
 * onReceive queries for login state.
 */
package com.jalnolin.android.merchant.receiver;

import com.jalnolin.android.merchant.util.AppPreferences;

public final class JobSyncAlarmReceiverInjector {

  public static void setSessionManager(JobSyncAlarmBroadcastReceiver instance,
      AppPreferences bootHelper) {
    instance.sessionManager = bootHelper;
  }
}
