/*
 * Links Firebase Remote Config to AppPreferences and AnalyticsTracker. fetchIfExpired starts an
 * asynchronous fetch and returns at once, and its listeners update the flag and report the
 * outcome.
 */
package com.jalnolin.android.merchant.firebase

import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.jalnolin.android.merchant.analytics.AnalyticsTracker
import com.jalnolin.android.merchant.util.AppPreferences
import java.util.concurrent.TimeUnit

/**
 * Fetches and activates remote config once the cached values are older than the cache period, or
 * at once when an app-update push set shouldFetchRemoteConfig; that flag is cleared by a success.
 */
class RemoteConfigManager(
        private val preferences: AppPreferences,
        private val analyticsTracker: AnalyticsTracker
) {

    fun fetchIfExpired() {
        val remoteConfig = FirebaseRemoteConfig.getInstance()
        // A limit of 0 makes Firebase fetch even if the cached values are fresh; otherwise values
        // fetched within the last 10800 seconds are reused.
        val cacheSeconds = if (preferences.shouldFetchRemoteConfig) 0L else CACHE_SECONDS
        remoteConfig.fetch(cacheSeconds)
                .addOnSuccessListener {
                    remoteConfig.activate()
                    // After a failure the flag stays set, so the next call fetches with limit 0
                    // again.
                    preferences.shouldFetchRemoteConfig = false
                    analyticsTracker.trackFirebaseRemoteConfigSyncSuccess(
                            "app_update_skip_count=" + remoteConfig.getLong("app_update_skip_count"))
                }
                .addOnFailureListener { error ->
                    analyticsTracker.trackFirebaseRemoteConfigSyncFailed(error.message)
                }
    }

    companion object {
        private val CACHE_SECONDS = TimeUnit.HOURS.toSeconds(3)
    }
}
