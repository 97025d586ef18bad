/*
 * Fills four BlockerActivity fields by direct assignment from static methods: an analytics
 * tracker, an AudioManager, an alert sound player and app preferences. The calls share no state
 * and need no order. Calling one again replaces the stored reference.
 */
package com.jalnolin.android.merchant.blocker;

import android.media.AudioManager;

import com.jalnolin.android.merchant.analytics.AnalyticsTracker;
import com.jalnolin.android.merchant.notification.AlertSoundPlayer;
import com.jalnolin.android.merchant.util.AppPreferences;

/**
 * Each method overwrites one activity field with no null check.
 */
public final class BlockerActivityInjector {
    public static void injectAnalyticsLogWrapper(BlockerActivity activity, AnalyticsTracker analyticsTracker) {
        activity.analyticsLogWrapper = analyticsTracker;
    }

    /**
     * Unlike the other three, this dependency is a platform class rather than one of the app's own
     * types.
     */
    public static void injectAudioManager(BlockerActivity activity, AudioManager audioManager) {
        activity.audioManager = audioManager;
    }

    public static void injectAudioNotification(BlockerActivity activity, AlertSoundPlayer alertSoundPlayer) {
        activity.audioNotification = alertSoundPlayer;
    }

    public static void injectSharedPreferences(BlockerActivity activity, AppPreferences appPreferences) {
        activity.sharedPreferences = appPreferences;
    }
}
