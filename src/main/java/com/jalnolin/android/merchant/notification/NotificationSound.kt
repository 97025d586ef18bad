/*
 * Turns a NotificationSound choice into the Uri that a notification's sound is set from.
 */
package com.jalnolin.android.merchant.notification

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import android.provider.Settings
import com.jalnolin.android.merchant.R

/**
 * The sound a system notification plays: the device's default, the new-job chime, or none.
 */
enum class NotificationSound {
    SYSTEM_DEFAULT,
    NEW_JOB,
    NONE;

    companion object {
        /** The sound's uri, or null for NONE (a silent notification). */
        @JvmStatic
        fun getUriForChime(context: Context, sound: NotificationSound): Uri? = when (sound) {
            SYSTEM_DEFAULT -> Settings.System.DEFAULT_NOTIFICATION_URI
            NEW_JOB -> Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + context.packageName + "/" + R.raw.new_order_chime)
            NONE -> null
        }
    }
}
