/*
 * Keeps a foreground service running that posts the app's single ongoing notification and drives
 * periodic job syncs. Intent actions reach handleAction, where sync actions re-arm the heartbeat
 * alarm, refresh the notification and start a JobSyncManager run under a wake lock. When the sync
 * completes, the store state and the list of new jobs decide what happens next: a new-order count
 * with a repeating alert, a store-closed message, or no change. After that the wake lock is
 * released. lastTitle and lastMessage hold the last posted strings, so an unchanged notification
 * is not posted again.
 */
package com.jalnolin.android.merchant.sync

import android.annotation.SuppressLint
import android.app.Notification
import android.content.Context
import android.content.Intent
import android.media.AudioManager
import android.os.Build
import android.util.Log
import androidx.core.content.ContextCompat
import com.jalnolin.android.merchant.MerchantApplication
import com.jalnolin.android.merchant.R
import com.jalnolin.android.merchant.SplashActivity
import com.jalnolin.android.merchant.appcore.ExperimentRepository
import com.jalnolin.android.merchant.appcore.OpenPromptManager
import com.jalnolin.android.merchant.base.BaseForegroundService
import com.jalnolin.android.merchant.jobs.JobListActivity
import com.jalnolin.android.merchant.jobs.JobStore
import com.jalnolin.android.merchant.network2.ResponseObserver
import com.jalnolin.android.merchant.notification.AlertSoundPlayer
import com.jalnolin.android.merchant.notification.NotificationSound
import com.jalnolin.android.merchant.printer.PrinterManager
import com.jalnolin.android.merchant.receiver.JobSyncAlarmBroadcastReceiver
import com.jalnolin.android.merchant.service.model.error.NetworkError
import com.jalnolin.android.merchant.service.model.notifications.NotificationType
import com.jalnolin.android.merchant.updates.UpdateConfigRepository
import com.jalnolin.android.merchant.util.ActivityCounter
import com.jalnolin.android.merchant.util.AppPreferences
import com.jalnolin.android.merchant.util.NotificationHelper
import com.jalnolin.android.merchant.util.RingerHelper
import com.jalnolin.android.merchant.util.TimeConstants
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit
import javax.inject.Inject

/**
 * All dependencies are field-injected in onCreate, so none of them may be used before
 * super.onCreate and inject have run.
 */
class JobSyncHeartbeatService : BaseForegroundService() {

    @Inject lateinit var jobSyncManager: JobSyncManager
    @Inject lateinit var jobStateController: JobStore
    @Inject lateinit var placeManager: PlaceRepository
    @Inject lateinit var audioManager: AudioManager
    @Inject lateinit var audioNotification: AlertSoundPlayer
    @Inject lateinit var sharedPrefs: AppPreferences
    @Inject lateinit var merchantOpenPromptRepository: OpenPromptManager
    @Inject lateinit var storeStatus: ExperimentRepository
    @Inject lateinit var printerManager: PrinterManager
    @Inject lateinit var updateManager: UpdateConfigRepository

    /**
     * lastTitle stores the notification text and lastMessage the title, and isNotificationChanged
     * compares them in that same pairing. Both start null, so the first showNotification call
     * always posts.
     */
    private var lastTitle: String? = null
    private var lastMessage: String? = null

    companion object {
        val TAG: String = JobSyncHeartbeatService::class.java.name ?: ""
        private const val NOTIFICATION_ID = 20001
        private const val REQUEST_CODE_HEARTBEAT = 20002
        /**
         * Delay before the next heartbeat alarm while logged out: two hours.
         */
        private val loginDelayMillis = TimeUnit.HOURS.toMillis(2)
        /**
         * Delay of the alarm re-armed once the store is found closed, replacing the JITTER_WINDOW
         * alarm set when the action arrived.
         */
        private val heartbeatMillis = TimeUnit.HOURS.toMillis(1)

        @JvmStatic
        fun buildIntent(context: Context?, action: String?): Intent {
            return Intent(context, JobSyncHeartbeatService::class.java).apply {
                setAction(action)
            }
        }

        @JvmStatic
        fun startAction(appContext: Context, action: String?) {
            // Uses startForegroundService, so the service must then post its notification, which
            // onCreate does from Android O on.
            ContextCompat.startForegroundService(appContext, buildIntent(appContext, action))
        }

        /**
         * Only releases the wake lock taken in requestJobSync; the service itself keeps running.
         */
        private fun stopSelfSafely(service: JobSyncHeartbeatService) {
            service.releaseWakeLock()
        }

        private fun scheduleHeartbeat(
                service: JobSyncHeartbeatService,
                delay: Long) {
            service.scheduleAlarm(delay)
        }
    }

    /**
     * Builds a functional notification
     */
    private fun buildNotification(intent: Intent, text: String, title: String, newOrder: Boolean): Notification? {
        val alertSound: NotificationSound
        // For example, newOrder true gives the NEW_JOB sound and the CREATED type, while false
        // gives no sound and the type "Idle".
        val notificationType: String = when {
            newOrder -> {
                alertSound = NotificationSound.NEW_JOB
                NotificationType.CREATED.toString()
            }
            else -> {
                alertSound = NotificationSound.NONE
                "Idle"
            }
        }
        // The caller's intent is changed in place. SINGLE_TOP with CLEAR_TOP reuses an existing
        // instance of the target activity rather than stacking a new one, and the click action and
        // type extra travel with it.
        intent.action = "com.jalnolin.android.merchant.CLICK"
        intent.putExtra("EXTRA_NOTIFICATION_TYPE", notificationType)
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TOP)
        return NotificationHelper.buildNotification(
                applicationContext,
                getDefaultNotificationBuilder(),
                intent,
                text,
                title,
                alertSound
        )
    }

    private fun isNotificationChanged(text: String, title: String): Boolean {
        // True if either string differs from the last posted pair. Posting the same text and title
        // again returns false, so showNotification skips reposting unless isOngoing is set.
        return text != lastTitle || title != lastMessage
    }

    private fun scheduleAlarm(millis: Long) {
        // Cancels the alarm registered under REQUEST_CODE_HEARTBEAT before setting the new one, so
        // each call replaces the pending heartbeat instead of adding another.
        val cancelIntent = JobSyncAlarmBroadcastReceiver.buildAlarmIntent(this)
        cancelAlarm(REQUEST_CODE_HEARTBEAT, cancelIntent)
        Log.d(TAG, "Starting Alarm Schedule with next trigger after $millis ms.")
        val alarmIntent = JobSyncAlarmBroadcastReceiver.buildAlarmIntent(this)
        scheduleAlarm(millis, REQUEST_CODE_HEARTBEAT, alarmIntent)
    }

    private fun requestJobSync(shouldResetIdleState: Boolean) {
        // Logged-out users get no sync; handleAction has already shown the sign-in prompt through
        // showNotification.
        if (sharedPrefs.isLoggedIn) {
            Log.d(TAG, "Requesting Job Sync API")
            // The wake lock spans the asynchronous sync and is released by stopSelfSafely in both
            // onFailure and onComplete.
            acquireWakeLock()
            if (shouldResetIdleState) {
                jobSyncManager.resetIdleState()
            }
            jobSyncManager.start(this, object : JobSyncManager.JobSyncCallback {
                override fun onFailure(error: NetworkError) {
                    Log.d(Companion.TAG, "onJobSyncFailure: ${error.message}")
                    stopSelfSafely(this@JobSyncHeartbeatService)
                }

                @SuppressLint("CheckResult")
                override fun onComplete() {
                    // Counts as open when the place reports open or any job is still active, so a
                    // closed store with jobs in progress still takes this branch.
                    if (placeManager.isOpen() || jobStateController.countActiveJobs() != 0) {
                        Log.d(Companion.TAG, "Sync is successful, accepting new orders")
                        val newJobs = jobStateController.getJobsByCategory(JobStore.JobCategory.NEW)
                        // Removes only the first test job found; the break also stops the index
                        // loop from reading past the list once it has shrunk.
                        for (index in 0 until newJobs.size) {
                            if (newJobs[index].isTestJob) {
                                newJobs.removeAt(index)
                                break
                            }
                        }
                        merchantOpenPromptRepository.checkOpenPrompt()
                        if (!newJobs.isEmpty()) {
                            val newCount = newJobs.size
                            Log.d(Companion.TAG, "New orders count: $newCount")
                            placeManager.isKioskAutoConfirmEnabled()
                                    .subscribeOn(Schedulers.io())
                                    .subscribe(object : ResponseObserver<Boolean>() {
                                        override fun onError(e: Throwable) {
                                            Log.e(Companion.TAG, "Error checking Auto Confirm State", e)
                                        }

                                        override fun onNext(autoConfirmEnabled: Boolean) {
                                            // The new-order notification is left out only when
                                            // auto-confirm is on and the printer is ready.
                                            if (!autoConfirmEnabled
                                                        || !printerManager.isReady) {
                                                showNotification(newCount, false, false)
                                            } else {
                                                Log.d(Companion.TAG, "Auto-confirm is enabled, hide push notification")
                                            }
                                        }
                                    })
                        }
                    } else {
                        Log.d(Companion.TAG, "Store currently closed - terminate heartbeats")
                        // The JITTER_WINDOW alarm set in handleAction is replaced by one an hour
                        // out, so a closed store is polled hourly.
                        scheduleHeartbeat(this@JobSyncHeartbeatService, heartbeatMillis)
                        // if we reach this point, that means store is closed
                        // Show notification to user that his store is closed now
                        showNotification(-1, true, false)
                    }
                    // Runs on both branches, straight after the auto-confirm query has been
                    // subscribed.
                    stopSelfSafely(this@JobSyncHeartbeatService)
                }
            })
        }
    }

    private fun showNotification(newOrderCount: Int = -1, isStoreClosed: Boolean = false, isOngoing: Boolean = false) {
        var intent: Intent
        var text: String
        var title: String

        if (sharedPrefs.isLoggedIn) {
            intent = Intent(this, JobListActivity.activityClass())
            when {
                isStoreClosed -> text = getString(R.string.jlm_store_closed)
                // For example, a count of 2 gives "2 " followed by the plural label chosen for
                // quantity 2.
                newOrderCount > 0 ->
                    text = "$newOrderCount ${resources.getQuantityString(R.plurals.jlm_new_order_count_label, newOrderCount)}"

                else -> text = getString(R.string.jlm_info_waiting_for_order)
            }
            title = sharedPrefs.placeName

        } else {
            intent = Intent(this, SplashActivity::class.java)
            text = getString(R.string.si_notification_prompt)
            title = getString(R.string.brand_jalnolin)
        }
        var newOrder = false
        // Sound is handled only while no activity is started. With an activity showing, no alert
        // is started or stopped, and newOrder stays false, so the notification is silent.
        if (!ActivityCounter.isAnyActivityStarted()) {
            if (newOrderCount > 0) {
                newOrder = true
                // When either RingerHelper call returns true, the volume is set to 100 percent
                // before the repeating alert starts.
                if (RingerHelper.isDoNotDisturbOn(applicationContext) || RingerHelper.enableDoNotDisturb(applicationContext)) {
                    if (RingerHelper.setVolumePercent(audioManager, 100f)) {
                        Log.d(TAG, "Resetting the volume for active orders")
                    }
                }
                audioNotification.startRepeating()
            } else {
                audioNotification.stopPlayback()
            }
        }

        if (isNotificationChanged(text, title) || isOngoing) {
            lastTitle = text
            lastMessage = title
            buildNotification(intent, text, title, newOrder)?.let {
                showForegroundNotification(NOTIFICATION_ID, it)
            }
        }
    }

    @SuppressLint("CheckResult")
    override fun handleAction(action: String) {
        Log.d(TAG, "handleAction() called with: action = [$action]")

        when (action) {
            "com.jalnolin.android.merchant.JOB_SYNC", "com.jalnolin.android.merchant.START" -> {
                Log.d(TAG, "Received heartbeat sync callback")
                // Each sync re-arms the alarm first, so the next heartbeat is already scheduled
                // after JITTER_WINDOW whether or not this sync succeeds.
                scheduleAlarm(TimeConstants.JITTER_WINDOW)
                showNotification()
                requestJobSync(false)
            }
            "com.jalnolin.android.merchant.STORE_OPEN" -> {
                Log.d(TAG, "Store opening, force requesting job sync")
                scheduleAlarm(TimeConstants.JITTER_WINDOW)
                showNotification()
                // Same as a regular sync, except that JobSyncManager's idle state is reset first.
                requestJobSync(true)
            }
            "com.jalnolin.android.merchant.PRE_STORE_OPEN" -> {
                Log.d(TAG, "Store opening soon, handling store open/close broadcast")
                merchantOpenPromptRepository.checkOpenPrompt()
            }
            "com.jalnolin.android.merchant.STOP" -> {
                Log.d(TAG, "Received Stop Foreground Intent")
                stopForegroundService()
            }
            "com.jalnolin.android.merchant.LOGIN" -> {
                Log.d(TAG, "Logged out user, showing login prompt notification")
                // Logged-out devices are revisited every two hours; showNotification posts the
                // sign-in prompt while isLoggedIn is false.
                scheduleAlarm(loginDelayMillis)
                showNotification()
            }
        }
    }

    override fun onCreate() {
        super.onCreate()
        Log.d(Companion.TAG, "Heartbeat service is created")
        val app = applicationContext as MerchantApplication
        // Injection has to come before showNotification below, which reads sharedPrefs and
        // audioNotification.
        app.appComponent
                .inject(this)
        // From Android O, a service started with startForegroundService must post a foreground
        // notification promptly, and isOngoing forces the post.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            showNotification(-1, isStoreClosed = false, isOngoing = true)
        }
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val result = super.onStartCommand(intent, flags, startId)
        Log.d(TAG, "received a request to start the service")
        return result
    }

}
