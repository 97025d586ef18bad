/*
 * Adjusts and inspects the notification audio stream and the interruption filter, and decides
 * whether to warn that alerts would be silent. Volume is handled as a percent of the stream's
 * maximum: setVolumePercent converts a percent to a step, and getVolumePercent converts a step
 * back to a percent. shouldWarnSilentVolume checks the SDK level, the interruption filter, the
 * ringer mode, a twelve-hour acknowledgement window and the current volume in turn. As its last
 * step it calls enableDoNotDisturb, which can change the filter.
 */
package com.jalnolin.android.merchant.util

import android.annotation.TargetApi
import android.app.NotificationManager
import android.content.Context
import android.media.AudioManager
import android.os.Build
import android.util.Log
import com.jalnolin.android.merchant.util.extensions.audioManager
import com.jalnolin.android.merchant.analytics.CrashReporter
import java.util.concurrent.TimeUnit

object RingerHelper {
    private val TAG: String = RingerHelper::class.java.name
    private val TWELVE_HOURS_MILLIS = TimeUnit.HOURS.toMillis(12)

    @JvmStatic
    fun setVolumePercent(am: AudioManager?, percent: Float): Boolean {
        try {
            if (am != null) {
                val maxVolume = am.getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION)
                Log.d(TAG, "Max volume for device: $maxVolume")

                // Steps are truncated, e.g. a max of 7 at 50 percent gives 3.5, stored as 3;
                // percent is on a 0-100 scale.
                val expectedVolume = (maxVolume.toFloat() * percent / 100.0f).toInt()
                Log.d(TAG, "Setting expected volume for device: $expectedVolume")

                // The ringer mode is forced to normal before the volume is set, and flag 0 shows
                // no volume UI.
                am.ringerMode = AudioManager.RINGER_MODE_NORMAL
                am.setStreamVolume(AudioManager.STREAM_NOTIFICATION, expectedVolume, 0)

                return true
            }
        } catch (e: Exception) {
            Log.e(TAG, "Error adjusting volume: ", e)
            CrashReporter.recordException(e)
        }
        return false
    }

    @JvmStatic
    fun getVolumePercent(am: AudioManager): Float {
        val maxVolume = am.getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION).toFloat()
        val currentVolume = am.getStreamVolume(AudioManager.STREAM_NOTIFICATION).toFloat()
        // E.g. volume 3 of a max of 7 gives about 42.9.
        return currentVolume / maxVolume * 100f
    }

    @JvmStatic
    @TargetApi(Build.VERSION_CODES.M)
    fun enableDoNotDisturb(context: Context): Boolean {
        // Below API 24 the method reports success without touching the filter.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            Log.d(TAG, "Device is on Android Marshmallow (23), don't need DND permission")
            return true
        }

        val mNotificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager?
        // Check if the notification policy access has been granted for the app.
        if (mNotificationManager != null && mNotificationManager.isNotificationPolicyAccessGranted) {
            // INTERRUPTION_FILTER_ALL lets every notification through; setting it needs
            // notification policy access, hence the check above.
            mNotificationManager.setInterruptionFilter(NotificationManager.INTERRUPTION_FILTER_ALL)
            return true
        }
        Log.d(TAG, "App does not have permission to change audio settings")
        return false
    }

    @JvmStatic
    @TargetApi(Build.VERSION_CODES.M)
    fun isDoNotDisturbOn(context: Context): Boolean {
        return (context.getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager)?.let {
            Log.d(TAG, "current interruption filter? ${it.currentInterruptionFilter}")
            // Returns true only when the current filter is INTERRUPTION_FILTER_ALL; a missing
            // NotificationManager gives false.
            it.currentInterruptionFilter == NotificationManager.INTERRUPTION_FILTER_ALL
        } ?: false
    }

    @JvmStatic
    fun shouldWarnSilentVolume(context: Context, sharedPreferences: AppPreferences, audioManager: AudioManager): Boolean {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N || (isDoNotDisturbOn(context) && audioManager.ringerMode != AudioManager.RINGER_MODE_SILENT)) {
            Log.d(TAG, "Device is on Android Marshmallow (23)/(DND is disabled && ringerMode is not RINGER_MODE_SILENT), don't need DND permission")
            return false
        }

        val blockSkip = sharedPreferences.blockSkipTimestamp
        // A positive blockSkipTimestamp less than twelve hours old suppresses the warning, e.g.
        // stored at T and checked at T plus 11 hours.
        val recentlyAcked = blockSkip > 0 && (blockSkip + TWELVE_HOURS_MILLIS > System.currentTimeMillis())
        if (recentlyAcked) {
            return false
        }

        context.audioManager?.apply {
            if (getVolumePercent(this) > 0f) {
                return false
            }
        }

        Log.d(TAG, "Detected that volume is turned off")
        // Reaching this line means the volume is zero; the method warns only if switching the
        // filter to ALL fails for lack of policy access.
        return !RingerHelper.enableDoNotDisturb(context)
    }
}
