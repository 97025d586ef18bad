/*
 * Starts the mParticle SDK for one of the app's environments and forwards events, screens, user
 * attributes, tags and sign-ins to it. initialize checks that both key resources are present and
 * non-empty, picks the SDK environment and log level, starts the SDK and only then stores a
 * helper. Callers reach the helper through getInstance, which returns null until that succeeds and
 * again after reset. Each forwarding method goes through MParticle.getInstance(), so calls made
 * while the SDK is not running do nothing.
 */
package com.jalnolin.android.merchant.analytics2

import android.content.Context
import android.util.Log
import com.jalnolin.android.merchant.analytics.AnalyticsManager
import com.mparticle.MPEvent
import com.mparticle.MParticle
import com.mparticle.MParticleOptions
import com.mparticle.identity.IdentityApiRequest

/**
 * Wraps the mParticle SDK for AnalyticsManager: starts it for an environment and forwards events,
 * screens, user attributes and sign-ins to it.
 */
class MParticleHelper private constructor() {

    companion object {
        private const val TAG = "MerchantAnalytics"

        /**
         * Written under the class lock in initialize and without it in reset; Volatile makes each
         * write visible to getInstance on other threads.
         */
        @Volatile private var instance: MParticleHelper? = null

        /**
         * Null until initialize has started the SDK, and again after reset.
         */
        fun getInstance(): MParticleHelper? = instance

        /**
         * Starts mParticle with the credentials the SDK reads from the app's mp_key and mp_secret
         * resources. Without them the SDK is not started, no helper is stored and the remote
         * tracker stays off.
         */
        @Synchronized
        fun initialize(appContext: Context, environment: AnalyticsManager.Environment, isDebug: Boolean) {
            if (!hasCredentials(appContext)) {
                instance = null
                Log.w(TAG, "mParticle not started: no mp_key/mp_secret configured")
                return
            }
            // STAGE maps to Development like DEV, so only PRODUCTION reports to the SDK's
            // Production environment.
            val mParticleEnvironment = when (environment) {
                AnalyticsManager.Environment.DEV -> MParticle.Environment.Development
                AnalyticsManager.Environment.STAGE -> MParticle.Environment.Development
                AnalyticsManager.Environment.PRODUCTION -> MParticle.Environment.Production
            }
            val logLevel = if (isDebug) MParticle.LogLevel.DEBUG else MParticle.LogLevel.NONE
            MParticle.start(MParticleOptions.builder(appContext)
                    .environment(mParticleEnvironment)
                    .logLevel(logLevel)
                    .build())
            // Set only after start returns, so a throwing start leaves the helper unset.
            instance = MParticleHelper()
            Log.d(TAG, "mParticle initialized for environment: $environment")
        }

        /**
         * getIdentifier returns 0 for a missing resource. Both names must exist and be non-empty:
         * with mp_key set and mp_secret empty the result is false.
         */
        private fun hasCredentials(context: Context): Boolean =
                listOf("mp_key", "mp_secret").all { name ->
                    val id = context.resources.getIdentifier(name, "string", context.packageName)
                    id != 0 && context.getString(id).isNotEmpty()
                }

        /**
         * Clears the SDK's stored state and drops the helper; onComplete runs once the SDK is done.
         */
        fun reset(context: Context, onComplete: () -> Unit) {
            // Cleared before the SDK reset begins, so getInstance callers stop forwarding at once
            // rather than after onComplete.
            instance = null
            MParticle.reset(context, MParticle.ResetListener { onComplete() })
        }
    }

    fun logEvent(eventName: String, attributes: Map<String, String>) {
        val event = MPEvent.Builder(eventName, MParticle.EventType.Other)
                .customAttributes(attributes)
                .build()
        // If the SDK is not running, getInstance() is null and the event is dropped without any
        // error.
        MParticle.getInstance()?.logEvent(event)
    }

    fun logScreen(screenName: String) {
        MParticle.getInstance()?.logScreen(screenName)
    }

    fun setUserAttribute(key: String, value: String) {
        MParticle.getInstance()?.Identity()?.currentUser?.setUserAttribute(key, value)
    }

    fun setUserTag(tag: String) {
        MParticle.getInstance()?.Identity()?.currentUser?.setUserTag(tag)
    }

    fun login(id: String, email: String) {
        // Starts from an empty user, so the login carries only this customer id and email.
        val request = IdentityApiRequest.withEmptyUser()
                .customerId(id)
                .email(email)
                .build()
        MParticle.getInstance()?.Identity()?.login(request)
    }
}
