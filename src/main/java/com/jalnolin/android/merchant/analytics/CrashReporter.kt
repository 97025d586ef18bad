package com.jalnolin.android.merchant.analytics

import android.content.Context
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.jalnolin.android.merchant.util.AppPreferences
import com.jalnolin.android.merchant.util.DeviceInfoHelper
import com.jalnolin.android.merchant.util.FeatureFlags

/**
 * Proxy class for logging messages via Crashlytics, complete with custom identifying data associated with the tablet device.
 *
 * @param context: The Application context used in this app
 */
class CrashReporter private constructor(context: Context) {

    /**
     * Helper function for clearing the user context Place object for consecutive Crashlytics log messages.
     */
    fun clearPlaceContext() {
        // Writes empty strings over the previous place values instead of removing the keys.
        setPlaceContext("", "")
    }

    public fun setDeviceContext(context: Context){
        FirebaseCrashlytics.getInstance().setCustomKey("Tablet Serial", DeviceInfoHelper.getSerialNumber(context))

        // Place values come from stored preferences, so they reflect the last saved place and not
        // an argument.
        val placeName = merchantSharedPreferences.placeName
        val placeUuid = merchantSharedPreferences.placeUuid

        setPlaceContext(placeName, placeUuid)
    }

    private fun setPlaceContext(placeName: String, placeUuid: String) {
        // Place keys are only written while a feature flag enables Crashlytics, matching the
        // collection switch in init.
        if (FeatureFlags.isAnyEnabled()) {
            val crashlytics = FirebaseCrashlytics.getInstance()
            crashlytics.setCustomKey("Place Name", placeName)
            crashlytics.setUserId(placeUuid)
        }
    }

    private val merchantSharedPreferences: AppPreferences

    /**
     * The preferences must be assigned before setDeviceContext runs, because it reads them.
     */
    init {
        // Collection is switched on or off from the same flag that gates every logging call in
        // this class.
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(FeatureFlags.isAnyEnabled())
        merchantSharedPreferences = AppPreferences.from(context)

        setDeviceContext(context)
    }


    companion object {
        /**
         * Falls back to an empty tag if the class name is null.
         */
        private val className = CrashReporter::class.java.name ?: ""

        /**
         * Convenience method for logging to crashlytics.
         *
         * @param priority: Integer representation of the priority of this message as defined by Android's standard Log class
         * @param tag: String representation of the unique ID for associating this message with other similar messages
         * @param message: The String message body to log to Crashlytics
         */
        fun log(priority: Int, tag: String, message: String) {
            if (FeatureFlags.isAnyEnabled()) {
                // Maps android.util.Log levels to one letter, and unknown values to "?". For
                // example, WARN, tag "Sync" and message "retry" give "W/Sync: retry".
                val priorityChar: String = when (priority) {
                    android.util.Log.VERBOSE -> "V"
                    android.util.Log.DEBUG -> "D"
                    android.util.Log.INFO -> "I"
                    android.util.Log.WARN -> "W"
                    android.util.Log.ERROR -> "E"
                    android.util.Log.ASSERT -> "A"
                    else -> "?"
                }
                FirebaseCrashlytics.getInstance().log("$priorityChar/$tag: $message")

            }
        }

        /**
         * Reports a Java exception to Crashlytics
         *
         * @param ex - Java exception to be passed to Crashlytics
         */
        @JvmStatic
        fun recordException(ex: Throwable) {
            // IllegalStateException is thrown if Crashlytics has not been initialized.
            try {
                if (FeatureFlags.isAnyEnabled()) {
                    android.util.Log.e(className, "Logging Exception to Crashlytics: \n", ex);
                    FirebaseCrashlytics.getInstance().recordException(ex);
                }
            } catch (e: IllegalStateException) {
                android.util.Log.e(className, "Crashlytics is not initialized: $e");
            }
        }

        /**
         * Creates a new instance of CrashReporter.
         * */
        @JvmStatic
        fun create(appContext: Context) : CrashReporter {
            return CrashReporter(appContext)
        }
    }

}
