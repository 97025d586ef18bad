/*
 * Runs a foreground service that polls the onboarding status. A start action sets slowMode,
 * schedules the next alarm through OnBoardStatusBroadcastReceiver, shows the notification and
 * checks at once. Each alarm restarts the service with the same mode, so the cycle repeats.
 * Results are re-sent as local broadcasts, success with the merchant uuid and error with the
 * reason name. The stop action cancels alarm 55552 and stops the foreground service.
 */
package com.jalnolin.android.merchant.onboard

import android.content.Context
import android.content.Intent
import android.os.Build
import android.text.TextUtils
import android.util.Log
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.jalnolin.android.merchant.MerchantApplication
import com.jalnolin.android.merchant.R
import com.jalnolin.android.merchant.base.BaseForegroundService
import com.jalnolin.android.merchant.network2.ResponseObserver
import com.jalnolin.android.merchant.notification.NotificationSound
import com.jalnolin.android.merchant.service.model.error.NetworkError
import com.jalnolin.android.merchant.service.model.onboard.OnBoardStatus
import com.jalnolin.android.merchant.util.NotificationHelper
import java.util.concurrent.TimeUnit
import javax.inject.Inject

class OnBoardStatusService : BaseForegroundService() {

  companion object {

    private val TAG = OnBoardStatusService::class.java.simpleName
    /**
     * The fast poll is every 30000 ms and the slow poll every 120000 ms.
     */
    private val FAST_INTERVAL_MS = TimeUnit.SECONDS.toMillis(30)
    private val SLOW_INTERVAL_MS = TimeUnit.MINUTES.toMillis(2)

    /**
     * The mode is encoded in the action string, and handleAction decodes it back into slowMode.
     */
    fun createStartIntent(fromActivity: Context, slowMode: Boolean): Intent {
      return Intent(fromActivity, OnBoardStatusService::class.java).apply {
        action = when (slowMode) {
          true -> "com.jalnolin.android.merchant.OB_START_SLOW"
          false -> "com.jalnolin.android.merchant.OB_START_FAST"
        }
      }
    }

    fun createStopIntent(fromActivity: Context): Intent {
      return Intent(fromActivity, OnBoardStatusService::class.java).apply {
        action = "com.jalnolin.android.merchant.OB_STOP_CHECK"
      }
    }
  }

  @Inject
  lateinit var onBoardManager: OnBoardRepository

  private var slowMode: Boolean = false

  override fun onCreate() {
    super.onCreate()
    (application as MerchantApplication).getAppComponent().inject(this)
    // On API 26 and later the notification is shown as soon as the service is created, before any
    // action is handled.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      showForegroundNotification()
    }
  }

  /**
   * Generate an event immediately
   */
  private fun checkOnBoardStatus() {
    Log.d(TAG, "Checking on board intent status")
    // A not-found error is turned into a session-invalid status and broadcast. Other network
    // errors are only logged, and the next alarm checks again.
    onBoardManager.observeCachedStatus(object : ResponseObserver<OnBoardStatus>() {
      override fun onNetworkError(networkError: NetworkError) {
        Log.e(TAG, "error: $networkError")
        if (NetworkError.ERROR_CODE_NOT_FOUND == networkError.code) {
          broadcastStatus(OnBoardStatus.createSessionInvalid())
        }
      }

      override fun onSuccess(status: OnBoardStatus) {
        broadcastStatus(status)
      }
    })
  }

  /**
   * Broadcast the event based on status
   */
  private fun broadcastStatus(status: OnBoardStatus) {
    // A status that is neither success nor error leaves event null, so nothing is sent.
    var event: String? = null
    var extra: String? = null
    if (status.isSuccess()) {
      event = "com.jalnolin.android.merchant.service.ON_BOARD_SUCCESS"
      extra = status.merchantUuid
    } else if (status.isError()) {
      event = "com.jalnolin.android.merchant.service.ON_BOARD_ERROR"
      // Send error reason
      extra = status.errorReason().name
    }

    // A success with an empty merchantUuid is also dropped here.
    if (!TextUtils.isEmpty(event) && !TextUtils.isEmpty(extra)) {
      val intent = Intent(event)
      intent.putExtra("ON_BOARD_EVENT_PROPERTY", extra)
      Log.d(TAG, "Broadcasting event [${intent.action}] extra: $extra")
      // LocalBroadcastManager delivers only to receivers registered in this app's process.
      LocalBroadcastManager.getInstance(this).sendBroadcast(intent)
    }
  }

  /**
   * Set up upcoming on Board Status Alarm
   */
  private fun scheduleStatusAlarm() {
    val alarmInterval = when (slowMode) {
      true -> SLOW_INTERVAL_MS
      false -> FAST_INTERVAL_MS
    }
    val alarmIntent = OnBoardStatusBroadcastReceiver.createAlarmIntent(this, slowMode)
    // Request code 55552 is reused by the stop branch, which cancels with an intent built the same
    // way.
    scheduleAlarm(alarmInterval, 55552, alarmIntent)
  }

  /**
   * Construct the foreground notification to show a pending call
   */
  private fun showForegroundNotification() {
    val builder = getDefaultNotificationBuilder()
    // OnBoardActivity's intent is passed to the notification as its content intent.
    val pendingIntent = OnBoardActivity.createIntent(this)

    val notification = NotificationHelper.buildNotification(
        applicationContext,
        builder,
        pendingIntent,
        getString(R.string.ob_info_waiting_for_call),
        getString(R.string.brand_jalnolin),
        NotificationSound.NONE
    )
    // If buildNotification returns null, the service is not promoted; 55551 is the notification
    // id.
    notification?.let { showForegroundNotification(55551, it) }
  }

  /**
   * Both start branches schedule the alarm before checking, so the next poll is queued even if
   * this check fails; a new start re-schedules with the new mode.
   */
  override fun handleAction(action: String) {
    when (action) {
      "com.jalnolin.android.merchant.OB_START_SLOW" -> {
        Log.d(TAG, "Received start command with slow interval check")
        slowMode = true
        scheduleStatusAlarm()
        showForegroundNotification()
        checkOnBoardStatus()
      }
      "com.jalnolin.android.merchant.OB_START_FAST" -> {
        Log.d(TAG, "Received start command with fast interval check")
        slowMode = false
        scheduleStatusAlarm()
        showForegroundNotification()
        checkOnBoardStatus()
      }
      "com.jalnolin.android.merchant.OB_STOP_CHECK" -> {
        Log.d(TAG, "Received Stop Foreground Intent")
        // The intent is rebuilt with the current mode so it matches the one that was scheduled.
        val alarmIntent = OnBoardStatusBroadcastReceiver.createAlarmIntent(this, slowMode)
        cancelAlarm(55552, alarmIntent)
        stopForegroundService()
      }
    }
  }
}
