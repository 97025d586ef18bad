package com.jalnolin.android.merchant.analytics

import android.content.Context
import com.google.firebase.analytics.FirebaseAnalytics
import com.jalnolin.android.merchant.analytics.firebase.FirebaseTracker
import com.jalnolin.android.merchant.analytics2.MParticleHelper

/**
 * Class for managing the setup and configuration of required analytics objects throughout the application.
 */
class AnalyticsManager private constructor(builder: AnalyticsBuilder) {
    /**
     * Set only when the builder enables the remote tracker; while null, every call below skips it.
     */
    private var remoteTracker: MParticleHelper? = null
    /**
     * Set only when the builder supplies a FirebaseAnalytics instance.
     */
    private var firebaseTracker: FirebaseTracker? = null
    private var appName: String = ""

    companion object {
        @Volatile private var instance: AnalyticsManager? = null

        @Synchronized
        private fun storeInstance(manager: AnalyticsManager) {
            instance = manager
        }

        /**
         * Throws until an AnalyticsBuilder has been built once, because only the constructor
         * stores the instance.
         */
        fun getInstance(): AnalyticsManager {
            return instance ?: throw IllegalArgumentException("Must call initialize() with Builder before calling getInstance()")
        }
    }

    /**
     * Enum representing the different network environments associated with this application
     */
    enum class Environment {
        DEV,
        STAGE,
        PRODUCTION
    }

    /**
     * Builder class for configuring an AnalyticsManager prior to it being instantiated.
     *
     * @param hostAppName String representing the current application name
     */
    class AnalyticsBuilder(private val hostAppName: String) {
        private var debugMode: Boolean = false
        private var remoteEnabled: Boolean = false
        private var environment: Environment = Environment.PRODUCTION
        private var analytics: FirebaseAnalytics? = null
        /**
         * Only read when the remote tracker is enabled; calling getAppContext before setAppContext
         * throws UninitializedPropertyAccessException.
         */
        private lateinit var appContext: Context

        fun isDebugMode(): Boolean = debugMode

        fun getAppContext(): Context = appContext

        fun getAnalytics(): FirebaseAnalytics? = analytics

        fun getEnvironment(): Environment = environment

        fun getHostAppName(): String = hostAppName

        fun build() : AnalyticsManager = AnalyticsManager(this)

        fun isRemoteEnabled(): Boolean = remoteEnabled

        fun setAppContext(ctx: Context) = apply {
            appContext = ctx
        }

        fun setEnvironment(env: Environment) = apply {
            environment = env
        }

        fun setAnalytics(firebaseAnalytics: FirebaseAnalytics) = apply {
            analytics = firebaseAnalytics
        }

        fun setDebugMode(d: Boolean) = apply {
            debugMode = d
        }

        fun setRemoteEnabled(e: Boolean) = apply {
            remoteEnabled = e
        }
    }

    /**
     * Both trackers are configured before the instance is published and the app name is sent, so
     * propagateAppName reaches every tracker that exists.
     */
    init {
        appName = builder.getHostAppName()
        configureRemoteTracker(builder)

        if (null != builder.getAnalytics()) {
            FirebaseTracker.initialize(builder.getAnalytics() as FirebaseAnalytics, builder.getEnvironment())
            firebaseTracker = FirebaseTracker.getInstance()
        }

        // A later build replaces the stored instance.
        storeInstance(this)
        propagateAppName(appName)
    }

    /**
     * Records an event to all third-party vendor libraries
     *
     * @param eventName           the string value for the event to be tracked
     * @param eventParams        EventParams containing the attributes for this event
     */
    fun trackEvent(eventName: String, eventParams: EventParams?) {
        // The remote tracker gets the attributes unchanged; FirebaseTracker sanitizes and
        // truncates its own copy.
        remoteTracker?.logEvent(eventName, eventParams?.getAttributes() ?: mapOf())
        firebaseTracker?.logEvent(eventName, eventParams)
    }

    /**
     * Resets the remote tracker and configures it again from the builder if requested, then passes control back to the caller.
     *
     * @param builder    AnalyticsBuilder object containing all necessary configuration data
     * @param isMultiApp True if the remote tracker should be reset and configured again
     * @param onComplete Invoked once the work has completed.
     */
    fun initialize(builder: AnalyticsBuilder, isMultiApp: Boolean, onComplete: () -> Unit) {
        // Only the remote tracker is reset and configured again; the Firebase tracker and the app
        // name stay as they were.
        if (isMultiApp && builder.isRemoteEnabled()) {
            // onComplete runs from the reset callback, after configureRemoteTracker, so the caller
            // sees the new remote tracker.
            MParticleHelper.reset(builder.getAppContext()) {
                configureRemoteTracker(builder)
                onComplete()
            }
        } else {
            onComplete()
        }
    }

    /**
     * Store a custom attribute for this application to all vendor libraries
     *
     * @param key   the string value representing the key for this user attribute
     * @param value the string value to be stored for this key
     */
    fun setAttribute(key: String, value: String) {
        // The remote key is prefixed with the app name, e.g. appName "Tablet" and key "mode" give
        // "[Tablet] mode". Firebase gets the bare key and keeps it only if it is reserved.
        remoteTracker?.setUserAttribute("[$appName] $key", value)
        firebaseTracker?.setUserAttribute(key, value)
    }

    /**
     * Sets the user attributes for the current user to all vendor libraries that require an authenticated user
     *
     * @param id       the String representation of the main unique identifier for the currently logged in user
     * @param email    the String representation of the currently logged in user's email address
     */
    fun setUser(id: String, email: String) {
        remoteTracker?.login(id, email)
        firebaseTracker?.setUser(id, email)
    }

    /**
     * Logs a screen that is currently displayed to the user to all vendor libraries that support this feature as a separate method call
     *
     * @param screenTitle the name of the screen to be logged
     */
    fun trackScreen(screenTitle: String) {
        remoteTracker?.logScreen(screenTitle)
        firebaseTracker?.logScreen(screenTitle)
    }

    /**
     * Leaves remoteTracker untouched when remote tracking is disabled; it is only ever replaced,
     * never cleared.
     */
    private fun configureRemoteTracker(builder: AnalyticsBuilder) {
        if (builder.isRemoteEnabled()) {
            MParticleHelper.initialize(
                appContext = builder.getAppContext(),
                environment = builder.getEnvironment(),
                isDebug = builder.isDebugMode()
            )

            remoteTracker = MParticleHelper.getInstance()
        }
    }

    // ------------- HELPERS ------------- //

    private fun propagateAppName(name: String) {
        remoteTracker?.setUserTag(name)
        firebaseTracker?.setInternalAppName(name)
    }
}
