package com.jalnolin.android.merchant

import androidkeystore.AndroidKeyStoreProvider

/**
 * The app's own Application, with the one thing a device has and Robolectric lacks: the Android
 * keystore, installed before the app opens its encrypted preferences.
 */
class HostApplication : MerchantApplication() {
    override fun onCreate() {
        AndroidKeyStoreProvider.install()
        super.onCreate()
    }
}
