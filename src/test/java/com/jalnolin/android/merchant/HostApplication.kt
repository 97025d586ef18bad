/*
 * Adapts the real Application to a Robolectric host before its own startup runs. It installs the
 * keystore provider, clears cached singleton instances of the app's classes and of the ViewModel
 * factory, and sets the clock to the host's current time. Only then does it call the real
 * onCreate.
 */
package com.jalnolin.android.merchant

import androidkeystore.AndroidKeyStoreProvider
import android.os.SystemClock
import androidx.lifecycle.ViewModelProvider
import java.lang.reflect.Modifier
import java.time.Instant

/**
 * The app's own Application, with what a device gives and Robolectric lacks: the Android keystore,
 * installed before the app opens its encrypted preferences, and a new process for each run, so no
 * singleton of an earlier test's Application is still held.
 */
class HostApplication : MerchantApplication() {
    override fun onCreate() {
        AndroidKeyStoreProvider.install()
        // Each named class is loaded by its full name; a class missing from this list keeps its
        // singleton from a previous test.
        listOf("util.AppPreferences", "datastore.CountryInformationHolder", "jobs.JobStore", "variant.VariantRepository",
                "feedback.FeedbackRepository", "printer.PrinterManager", "completed.CompletedJobStore",
                "analytics.firebase.FirebaseTracker", "analytics.AnalyticsManager", "analytics2.MParticleHelper",
                "datastore.AppDatabase").forEach { name ->
            val cls = Class.forName("com.jalnolin.android.merchant.$name")
            // Only static, non-final fields typed as the class itself are cleared, which are its
            // instance holders. Constants and other static fields are left alone.
            cls.declaredFields.filter { Modifier.isStatic(it.modifiers) && !Modifier.isFinal(it.modifiers) && it.type == cls }
                    .forEach { it.isAccessible = true; it.set(null, null) }
        }
        // AndroidViewModelFactory caches one instance bound to an Application, and clearing
        // sInstance makes the next lookup bind to this one.
        ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("sInstance").apply { isAccessible = true }.set(null, null)
        // The app's classes run on the host's clock, which starts at today's date.
        SystemClock.setCurrentTimeMillis(Instant.now().toEpochMilli())
        // super runs last so that the app's startup builds fresh singletons on top of the keystore
        // and clock set above.
        super.onCreate()
    }
}
