package com.jalnolin.android.merchant.analytics.firebase

import android.os.Bundle
import android.util.Log
import com.google.firebase.analytics.FirebaseAnalytics
import com.jalnolin.android.merchant.analytics.AnalyticsManager
import com.jalnolin.android.merchant.analytics.EventParams

/**
 * Class for managing the standards and requirements associated with the usage of Firebase Analytics in this application.
 */
class FirebaseTracker private constructor(firebaseAnalytics: FirebaseAnalytics, environment: AnalyticsManager.Environment) {

    private val firebaseAnalytics: FirebaseAnalytics

    companion object {
        /**
         * Written only through the synchronized storeInstance; volatile so other threads read the
         * latest tracker.
         */
        @Volatile private var instance: FirebaseTracker? = null
        /**
         * Set of strings used as reserved keys by this tracker class.
         */
        private val reservedKeys = setOf(
            "app_version_code",
            "app_experiment_device_id",
            "environment",
            "install_agent_id",
            "location_uuid",
            "location_email",
            "location_name",
            "login_method",
            "merchant_uuid",
            "mdm_agent",
            "play_services_version",
            "push_registration_token",
            "serial_number"
        )

        fun getInstance(): FirebaseTracker {
            // Throws until initialize has run.
            return instance ?: throw IllegalArgumentException("Must call initialize(..) before calling getInstance()")
        }

        /**
         * Each call builds a new tracker and replaces the previous one.
         */
        @Synchronized
        fun initialize(firebaseAnalytics: FirebaseAnalytics, environment: AnalyticsManager.Environment) {
            storeInstance(FirebaseTracker(firebaseAnalytics, environment))
        }

        @Synchronized
        private fun storeInstance(tracker: FirebaseTracker) {
            instance = tracker
        }

        /**
         * Keeps at most length characters, and returns shorter strings whole, e.g. "abcdef" with 4
         * gives "abcd".
         */
        private fun truncateValue(value: String, length: Int): String = value.substring(0, minOf(value.length, length))

        /**
         * Utility method that centralizes logic for determining whether a provided value is considered a reserved key by this class.
         *
         * @param key String representation of the user property key used by this tracker library
         * @return Boolean representing whether or not this is a reserved key
         */
        fun isReservedKey(key: String): Boolean = reservedKeys.contains(key)

        /**
         * Utility method that sanitizes event attribute names.
         *
         * @param input String representation of the user property name to be formatted
         * @param maxLength Integer representing the maximum length this event name can be in characters
         * @return Sanitized string
         */
        fun sanitizeName(input: String, maxLength: Int): String {
            // The order matters: " - " becomes one underscore before single spaces are replaced,
            // then other characters are stripped, then the result is lowercased and truncated. For
            // example, " Order - Placed!" gives "order_placed".
            var formatted = input
            formatted = formatted.trim().replace(" - ", "_")
            formatted = formatted.replace(" ", "_")
            formatted = formatted.replace("[^A-Za-z0-9_]".toRegex(), "")
            formatted = formatted.toLowerCase()
            formatted = truncateValue(formatted, maxLength)

            return formatted
        }
    }

    init {
        this.firebaseAnalytics = firebaseAnalytics
        // "environment" is a reserved key, so this call is stored.
        setUserAttribute("environment", environment.name)
        Log.d("MerchantAnalytics", "Firebase Analytics initialized for environment: $environment")
    }

    /**
     * Log an event to Firebase. Processes the event params HashMap to ensure they are formatted properly for Firebase before sending.
     *
     * @param eventName String describing the name of the event being tracked
     * @param eventParams EventParams object containing the attributes for this event
     */
    fun logEvent(eventName: String, eventParams: EventParams?) {
        // Event and parameter names are cut to 40 characters and values to 100.
        val formattedName = sanitizeName(eventName, 40)
        val params = Bundle()

        // Keys that sanitize to the same name collide in the Bundle, and the last one wins.
        eventParams?.getAttributes()?.forEach { (key, value) ->
            val formattedKey = sanitizeName(key, 40)
            val formattedValue = truncateValue(value, 100)
            params.putString(formattedKey, formattedValue)
        }

        firebaseAnalytics.logEvent(formattedName, params)
    }

    /**
     * Log a screen to Firebase for analytics tracking.
     *
     * @param screenTitle String name of the screen that is currently visible to the user
     */
    fun logScreen(screenTitle: String) {
        val param = Bundle()
        param.putString("screen_title", truncateValue(screenTitle, 100))
        // Every screen is logged under the single event name "screen_viewed", with the title as a
        // parameter.
        firebaseAnalytics.logEvent("screen_viewed", param)
    }

    /**
     * Set an attribute for this Firebase Analytics app with the key & value provided. Only keys reserved by this class are stored.
     *
     * @param key String key representing this parameter within Firebase Analytics
     * @param value String value representing the value of this property
     * @return FirebaseAnalytics instance that is used by this tracker for additional customization if needed from the caller
     */
    fun setUserAttribute(key: String, value: String): FirebaseAnalytics {
        // The key is sanitized to 24 characters before the reserved check, so "Location UUID"
        // matches "location_uuid". Values are cut to 36 characters.
        val formattedKey = sanitizeName(key, 24)
        Log.d("MerchantAnalytics", "Tentative attribute: $formattedKey : $value")
        val truncatedValue = truncateValue(value, 36)
        // Any key that is not reserved is logged but never sent to Firebase.
        if (isReservedKey(formattedKey)) {
            firebaseAnalytics.setUserProperty(formattedKey, truncatedValue)
            Log.d("MerchantAnalytics", "Set user property: $formattedKey : $value")
        }
        return firebaseAnalytics
    }

    /**
     * Store details for an authenticated user, as well a custom attributes for this user/partner
     *
     * @param userId String representation of the main unique identifier for the currently logged in user
     * @param email String representation of the currently logged in user's email address
     * @return FirebaseAnalytics instance used by this tracker for additional customization as needed by the caller
     */
    fun setUser(userId: String, email: String): FirebaseAnalytics {
        // Empty arguments are skipped. The user id is sent whole, but the location_uuid property
        // is truncated to 36 characters.
        if (userId.isNotEmpty()) {
            firebaseAnalytics.setUserId(userId)
            firebaseAnalytics.setUserProperty("location_uuid", truncateValue(userId, 36))
        }
        if (email.isNotEmpty()) {
            firebaseAnalytics.setUserProperty("location_email", truncateValue(email, 36))
        }
        return firebaseAnalytics
    }

    /**
     * Set the name for the current application.
     *
     * @param appAttribute String representation of the name for this application.
     */
    fun setInternalAppName(appAttribute: String) {
        // Skips the reserved-key check, sanitizing and truncation, and sends the name as given.
        firebaseAnalytics.setUserProperty("internal_app_name", appAttribute)
    }
}
