/*
 * registerToken returns at once. The call to DeviceRegistrar runs on RxJava's io scheduler, and
 * with no observeOn both callbacks also run there before they update AppPreferences and
 * AnalyticsTracker.
 */
package com.jalnolin.android.merchant.firebase

import android.util.Log
import com.jalnolin.android.merchant.analytics.AnalyticsTracker
import com.jalnolin.android.merchant.network.api.DeviceRegistrar
import com.jalnolin.android.merchant.util.AppPreferences
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers

/**
 * Sends a push registration token to the backend off the main thread. Only a successful response
 * marks the token as sent; otherwise pushTokenSent stays false and the next resume tries again.
 */
class TokenRegistrar(
        private val deviceRegistrar: DeviceRegistrar,
        private val preferences: AppPreferences,
        private val analyticsTracker: AnalyticsTracker
) {

    fun registerToken(token: String) {
        // fromCallable delays register until subscription, so it runs on the io thread, and any
        // exception it throws reaches the error callback below.
        Single.fromCallable { deviceRegistrar.register(token) }
                .subscribeOn(Schedulers.io())
                .subscribe({ response ->
                    if (response.isSuccessful) {
                        // The analytics event is tracked only after the flag is set, and only for
                        // a successful response.
                        preferences.pushTokenSent = true
                        analyticsTracker.trackPushRegistrationToken(token)
                    } else {
                        Log.w(TAG, "Push token registration failed: ${response.code()}")
                    }
                }, { error ->
                    Log.e(TAG, "Push token registration failed", error)
                })
    }

    companion object {
        private val TAG = TokenRegistrar::class.java.name
    }
}
