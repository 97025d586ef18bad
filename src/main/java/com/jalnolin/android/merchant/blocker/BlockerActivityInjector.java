package com.jalnolin.android.merchant.blocker;

import android.media.AudioManager;

import com.jalnolin.android.merchant.analytics.AnalyticsTracker;
import com.jalnolin.android.merchant.notification.AlertSoundPlayer;
import com.jalnolin.android.merchant.util.AppPreferences;

/**
 * Each method overwrites one activity field with no null check. The target names differ from the
 * method names: injectRepository sets analyticsLogWrapper and injectNotifier sets
 * audioNotification.
 */
public final class BlockerActivityInjector {
    public static void injectRepository(BlockerActivity activity, AnalyticsTracker analyticsTracker) {
        activity.analyticsLogWrapper = analyticsTracker;
    }

    public static void injectAudioManager(BlockerActivity activity, AudioManager audioManager) {
        activity.audioManager = audioManager;
    }

    public static void injectNotifier(BlockerActivity activity, AlertSoundPlayer alertSoundPlayer) {
        activity.audioNotification = alertSoundPlayer;
    }

    public static void injectPreferences(BlockerActivity activity, AppPreferences appPreferences) {
        activity.sharedPreferences = appPreferences;
    }
}
