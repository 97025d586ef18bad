package com.jalnolin.android.merchant.receiver;

import android.content.Context;
import android.content.Intent;

import com.jalnolin.android.merchant.MerchantApplication;
import com.jalnolin.android.merchant.sync.JobSyncHeartbeatService;
import com.jalnolin.android.merchant.util.AppPreferences;

/**
 * Receives the broadcast with the "ALARM" action and starts the JobSyncHeartbeatService,
 * either for the job sync or for the login check.
 */
public class JobSyncAlarmBroadcastReceiver extends androidx.legacy.content.WakefulBroadcastReceiver {

  private static final String TAG = JobSyncAlarmBroadcastReceiver.class.getSimpleName();
  AppPreferences sessionManager;

  @Override public void onReceive(Context context, Intent intent) {
    MerchantApplication application = (MerchantApplication) context.getApplicationContext();
    // Injection must happen before sessionManager is read below, or that field is still null.
    application.getAppComponent().inject(this);

    // Only the action set by buildAlarmIntent is handled; any other action throws, pointing at a
    // mismatched manifest intent filter.
    if ("com.jalnolin.android.merchant.ALARM".equals(intent.getAction())) {
      // If we are logged in, we begin the heartbeat sync.  Otherwise,
      //   we wait for a login signal to start checking for active sessions
      if (sessionManager.isLoggedIn()) {
        startWakefulService(context, JobSyncHeartbeatService.buildIntent(context, "com.jalnolin.android.merchant.JOB_SYNC"));
      } else {
        startWakefulService(context, JobSyncHeartbeatService.buildIntent(context, "com.jalnolin.android.merchant.LOGIN"));
      }
    } else {
      throw new IllegalArgumentException("Cross check Manifest Intent Filter for " + TAG);
    }
  }

  /**
   * Builds the intent that is delivered to this receiver.
   *
   * @param context the application context
   * @return the action to be fired to awake the receiver
   */
  public static Intent buildAlarmIntent(Context context) {
    // This action string must match the one checked in onReceive, or the receiver throws.
    Intent intent = new Intent("com.jalnolin.android.merchant.ALARM");
    // An explicit class sends the intent to this receiver only.
    intent.setClass(context, JobSyncAlarmBroadcastReceiver.class);
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    return intent;
  }
}
