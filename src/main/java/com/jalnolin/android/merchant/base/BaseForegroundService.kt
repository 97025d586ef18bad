/*
 * Base for foreground services. onStartCommand passes each start intent's action to handleAction
 * and returns START_STICKY, so the system may restart the service with a null intent. For a null
 * intent or action, handleAction gets an empty string. Subclasses also get helpers for a timed
 * wake lock, exact alarms sent as broadcast PendingIntents keyed by request code, and a foreground
 * notification. showForegroundNotification starts foreground mode and stopForegroundService ends
 * it and stops the service.
 */
package com.jalnolin.android.merchant.base

import android.app.AlarmManager
import android.app.Notification
import android.app.PendingIntent
import android.app.Service
import android.content.Intent
import android.os.Build
import android.os.IBinder
import android.os.PowerManager
import android.os.RemoteException
import android.os.SystemClock
import android.util.Log
import androidx.core.app.NotificationCompat
import com.jalnolin.android.merchant.analytics.CrashReporter
import com.jalnolin.android.merchant.util.AppUtils
import com.jalnolin.android.merchant.util.ExpiringCache
import com.jalnolin.android.merchant.util.NotificationHelper
import com.jalnolin.android.merchant.util.TimeConstants
import java.util.concurrent.locks.ReentrantLock

abstract class BaseForegroundService : Service() {

    abstract fun handleAction(action : String);

    companion object {

        private val TAG = BaseForegroundService::class.java.simpleName
        /**
         * Because the lock lives in the companion object, every instance of every subclass shares
         * it, so acquiring and releasing never overlap.
         */
        private val lock = ReentrantLock()
    }

    /**
     * The wake lock is created lazily on first use, from the application context.
     */
    private val wakeLock: PowerManager.WakeLock by lazy {
        AppUtils.newWakeLock(applicationContext, TAG)
    }

    private val alarmManager: AlarmManager by lazy {
        getSystemService(ALARM_SERVICE) as AlarmManager
    }

    /**
     * Acquires this service's [PowerManager.WakeLock].
     */
    protected fun acquireWakeLock() {
        ExpiringCache.runLocked(lock) {
            Log.d(TAG, "Acquiring Wakelock")
            // This is a timed acquire: the lock lapses after RETRY_DELAY ms even if
            // releaseWakeLock is never called.
            wakeLock.acquire(TimeConstants.RETRY_DELAY)
        }
    }

    /**
     * Cancels any existing alarm that matches [requestCode].
     */
    protected fun cancelAlarm(requestCode: Int, alarmIntent: Intent) {
        try {
            Log.d(TAG, "Cancelling alarm with req code $requestCode")
            // A PendingIntent matches only when the request code and the intent's action, data,
            // type, component and categories all equal those used in scheduleAlarm. Extras are not
            // compared.
            alarmManager.cancel(PendingIntent.getBroadcast(applicationContext,
                    requestCode, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT))
        } catch (e: RemoteException) {
            // The failure is logged and reported, not rethrown, so the caller carries on.
            Log.e(TAG, "Error while cancelling alarm $requestCode")
            CrashReporter.recordException(e)
        }
    }

    protected fun getDefaultNotificationBuilder(): NotificationCompat.Builder = NotificationHelper.createBaseBuilder(this)

    /**
     * Releases any active [PowerManager.WakeLock].
     */
    protected fun releaseWakeLock() {
        ExpiringCache.runLocked(lock) {
            // Calling release on a lock that is not held throws. The timed lock may already have
            // lapsed, hence the isHeld check.
            if (wakeLock.isHeld) {
                Log.d(TAG, "Releasing Wakelock")
                wakeLock.release()
            }
        }
    }

    /**
     * Schedules an alarm to trigger after [delay] ms with the specified [requestCode].
     */
    protected fun scheduleAlarm(delay: Long, requestCode: Int, alarmIntent: Intent) {
        // The elapsed-realtime clock matches ELAPSED_REALTIME_WAKEUP. For example, at 100000 ms
        // since boot with a 5000 ms delay, the alarm fires at 105000, waking the device even while
        // it is idle.
        val timeToTrigger = SystemClock.elapsedRealtime() + delay
        Log.d(TAG, "Scheduling alarm with req code $requestCode to trigger after $delay ms.")
        alarmManager.setExactAndAllowWhileIdle(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                timeToTrigger, PendingIntent.getBroadcast(applicationContext,
                requestCode, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT))
    }

    /**
     * Runs this Service in the foreground with [notification] shown under [notificationId].
     */
    protected fun showForegroundNotification(notificationId: Int, notification: Notification) {
        // From Android O on, a notification needs a channel, so the channel is ensured before
        // startForeground.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationHelper.ensureNotificationChannel(this)
        }
        startForeground(notificationId, notification)
    }

    /**
     * Removes the foreground service status and stops the service.
     */
    protected fun stopForegroundService() {
        // Passing true also removes the foreground notification.
        stopForeground(true)
        stopSelf()
    }

    override fun onBind(intent: Intent): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        super.onStartCommand(intent, flags, startId)
        handleAction(intent?.action ?: "")
        return START_STICKY
    }
}
