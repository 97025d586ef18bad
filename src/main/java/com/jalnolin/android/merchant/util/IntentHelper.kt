/*
 * Builds and launches intents for system settings screens and this app's Play Store listing. The
 * launch methods guard startActivity in different ways: openPlayStore checks resolveActivity first
 * and returns false instead of launching, while the others catch the exception and log it.
 * openDndSettings and openPrintSettings also record it with CrashReporter, and openWifiSettings
 * records it and shows a toast as well.
 */
package com.jalnolin.android.merchant.util

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.util.Log
import android.widget.Toast
import com.jalnolin.android.merchant.R
import com.jalnolin.android.merchant.analytics.CrashReporter

/**
 * Central location for generating intents for shared user flows
 */
object IntentHelper {
    private val TAG = IntentHelper::class.java.name ?: ""

    @JvmStatic
    fun createPlayStoreIntent(context: Context): Intent {
        return Intent(Intent.ACTION_VIEW).apply {
            // The listing URL is built from this app's package name, and setPackage limits
            // resolution to the Play Store app, so a browser cannot handle the link.
            data = Uri.parse("https://play.google.com/store/apps/details?id=" + context.packageName)
            setPackage("com.android.vending")
            // NEW_TASK lets the intent start from a non-activity context, and the other two flags
            // reuse an existing store task instead of stacking a new one.
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED)
            addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        }
    }

    /**
     * Opens the Do Not Disturb access settings
     */
    @JvmStatic
    fun openDndSettings(context: Context) {
        try {
            context.startActivity(Intent(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS))
        } catch (e: Exception) {
            Log.e(TAG, "Exception while trying to access DND permission settings: \n", e)
            CrashReporter.recordException(e)
        }
    }

    @JvmStatic
    fun openPlayStore(context: Context): Boolean {
        val playStoreIntent = createPlayStoreIntent(context)
        // resolveActivity returns null when no installed app accepts the intent, for example when
        // the Play Store is missing, and the method then returns false without launching.
        return if (playStoreIntent.resolveActivity(context.packageManager) != null) {
            context.startActivity(playStoreIntent)
            true
        } else {
            Log.w(TAG, "No Play Store available, cannot resolve the intent.")
            false
        }
    }

    /**
     * Generates intent for opening wifi settings
     */
    fun createWifiSettingsIntent(): Intent {
        return Intent(Settings.ACTION_WIFI_SETTINGS).apply {
            // NEW_TASK lets openWifiSettings, or any caller, launch this intent from a
            // non-activity context.
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
    }

    fun openAppSettings(context: Context) {
        try {
            val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            // The package URI tells the settings screen which app's details page to open.
            intent.data = Uri.fromParts("package", context.packageName, null)
            context.startActivity(intent)
        } catch (e: Exception) {
            Log.e(TAG, "Exception while trying to access settings: \n", e)
        }
    }

    fun openPrintSettings(context: Context) {
        try {
            context.startActivity(Intent(Settings.ACTION_PRINT_SETTINGS))
        } catch (e: Exception) {
            Log.e(TAG, "Exception while trying to access print service settings: \n", e)
            CrashReporter.recordException(e)
        }
    }

    fun openWifiSettings(context: Context) {
        try {
            context.startActivity(createWifiSettingsIntent())
        } catch (e: ActivityNotFoundException) {
            Log.e(TAG, "onInitiateWifiSettings: ", e)
            CrashReporter.recordException(e)
            Toast.makeText(context.applicationContext, R.string.si_wifi_settings_error,
                    Toast.LENGTH_SHORT).show()
        }
    }
}
