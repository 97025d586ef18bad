/*
 * Holds one step of session set-up: giving the local job store a keystore key alias, through
 * SecurityUtils and AppPreferences.
 */
package com.jalnolin.android.merchant.onboard

import android.util.Log
import com.jalnolin.android.merchant.util.AppPreferences
import com.jalnolin.android.merchant.util.SecurityUtils

/**
 * Session set-up shared by on-boarding and the start-up routing.
 */
object OnBoardHelper {
    private val TAG = OnBoardHelper::class.java.simpleName

    /**
     * Makes the keystore key that encrypts the local job store, once per session: the alias is a
     * randomized [seed] and is kept as AppPreferences.databaseEncryptionKey (cleared on logout).
     */
    @JvmStatic
    fun storeSeedIfAbsent(prefs: AppPreferences, seed: String) {
        // Returns at once when a non-empty alias is already stored, so later calls never make a
        // second key.
        if (!prefs.databaseEncryptionKey.isNullOrEmpty()) return
        val alias = SecurityUtils.randomizeSeed(seed)
        try {
            SecurityUtils.generateKey(alias)
            // The alias is saved only after generateKey returns. A failure therefore leaves the
            // preference empty, and the next call tries again with a newly randomized alias.
            prefs.databaseEncryptionKey = alias
        } catch (e: Exception) {
            // The failure is only logged, and the caller gets no signal.
            Log.e(TAG, "Could not create the database key", e)
        }
    }
}
