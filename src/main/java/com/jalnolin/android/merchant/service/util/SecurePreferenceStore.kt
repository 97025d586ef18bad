/*
 * Gives subclasses a SharedPreferences whose keys and values are encrypted under a master key kept
 * at the default alias. Subclasses implement onInitialize, which initialize forwards to.
 */
package com.jalnolin.android.merchant.service.util

import android.content.Context
import android.content.SharedPreferences
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey

abstract class SecurePreferenceStore(context: Context) {

    /**
     * Lazy, so master key and file setup run once per instance, on the first getPreferences call.
     */
    private val encryptedPreferences by lazy {

        val masterKey = MasterKey.Builder(context, MasterKey.DEFAULT_MASTER_KEY_ALIAS)
            .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
            .build()

        EncryptedSharedPreferences.create(
            context,
            "jalnolin_encrypted_preferences",
            masterKey,
            EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
            EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
        )
    }

    protected fun getPreferences(): SharedPreferences {
        return encryptedPreferences
    }

    open fun initialize() {
        onInitialize()
    }

    abstract fun onInitialize()
}
