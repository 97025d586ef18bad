/*
 * Receives the onboarding status alarm and hands it to OnBoardStatusService under a wake lock. The
 * alarm intent carries the slow-mode flag, which onReceive forwards into the service's start
 * intent to choose its polling interval.
 */
package com.jalnolin.android.merchant.onboard

import android.content.Context
import android.content.Intent
import androidx.legacy.content.WakefulBroadcastReceiver

/**
 * Broadcast receiver responsible for handling alarm for [OnBoardStatusService]
 */
class OnBoardStatusBroadcastReceiver : WakefulBroadcastReceiver() {

  companion object {

    fun createAlarmIntent(context: Context, isSlowMode: Boolean): Intent {
      return Intent("com.jalnolin.android.merchant.ACTION_ON_BOARD_STATUS_CHECK_ALARM").apply {
        setClass(context, OnBoardStatusBroadcastReceiver::class.java)
        addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        putExtra("EXTRA_IS_SLOW_MODE", isSlowMode)
      }
    }
  }

  override fun onReceive(ctx: Context, intent: Intent?) {
    // A null intent or any other action is ignored, so no service is started.
    if ("com.jalnolin.android.merchant.ACTION_ON_BOARD_STATUS_CHECK_ALARM" == intent?.action) {
      val isSlowMode = intent.getBooleanExtra("EXTRA_IS_SLOW_MODE", false)
      WakefulBroadcastReceiver.startWakefulService(ctx,
          OnBoardStatusService.createStartIntent(ctx, isSlowMode))
    }
  }
}
