/*
 * Provides app-wide helpers for waking the device and opening the splash screen, for turning JSON
 * text or raw resources into model objects, and for reading an activity's label. launchSplash
 * checks isScreenInteractive and, when the screen is off, calls acquireWakeLockBriefly, which gets
 * its lock from newWakeLock. fromRawResource reads the text and hands it to fromJson, which parses
 * with the single Gson instance cached by getGson. Failures are logged and turned into null or
 * false rather than thrown.
 */
package com.jalnolin.android.merchant.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.jalnolin.android.merchant.SplashActivity;

import shared.common.android.core.gson.DateAdapter;
import shared.common.android.core.resources.RawResourceReader;

import java.io.IOException;
import java.util.Date;

public class AppUtils {

    private static final String logTag = "q";
    private static Gson gson;


    /**
     * A null window is ignored. The flags let the window turn the screen on, appear above the lock
     * screen and keep the display lit while it is shown.
     */
    public static void keepScreenOnAndWake(Window window) {
        if (window != null) {
            window.addFlags(
                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
                            WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
                            WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                            WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                            WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON);
        }
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK is needed because the context may be a service or receiver rather
     * than an activity, and the platform requires a new task when starting from such a context.
     */
    public static void launchSplash(Context context) {
        if (!isScreenInteractive(context)) {
            Log.d(logTag, "App is currently not interactive, screen turned off!");
            acquireWakeLockBriefly(context);
        }

        Log.d(logTag, "Launching Splash Activity: ");
        Intent intent = new Intent(context, SplashActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Returns null when reading the resource throws an IOException. fromJson already turns parse
     * failures into null, so callers get null in both cases.
     */
    public static <M> M fromRawResource(Context context, int rawResId, Class<M> modelClass) {
        try {
            return fromJson(RawResourceReader.readRawText(context, rawResId), modelClass);
        } catch (IOException e) {
            Log.e(logTag, "Error while converting raw resource to: " + modelClass.getSimpleName(), e);
            return null;
        }
    }

    /**
     * Null or empty input returns null without touching Gson. Any exception from parsing, not only
     * a syntax error, is logged and yields null, so a null result cannot tell empty input from bad
     * input.
     */
    public static <M> M fromJson(String json, Class<M> modelClass) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }

        M converted;
        try {
            converted = getGson().fromJson(json, modelClass);
        } catch (Exception e) {
            Log.e(logTag, "Error while converting payload", e);
            converted = null;
        }

        return converted;
    }

    /**
     * Returns null when the activity declares no label resource of its own (labelRes is 0), or
     * when the package manager cannot find it.
     */
    public static String getActivityLabel(Activity activity) {
        String label = null;
        try {
            ActivityInfo info = activity.getPackageManager().getActivityInfo(
                    activity.getComponentName(), PackageManager.GET_META_DATA);
            if (info.labelRes != 0) {
                label = info.loadLabel(activity.getPackageManager()).toString();
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(logTag, "Attempted to log screen event for unknown activity: ", e);
        }
        return label;
    }

    /**
     * Built on first use and then shared. The naming policy maps a Java field such as zipCode to
     * the JSON key zip_code, and Date fields are handled by DateAdapter.
     */
    public static Gson getGson() {
        if (gson == null) {
            GsonBuilder gsonBuilder = new GsonBuilder()
                    .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES);
            gsonBuilder
                    .registerTypeAdapter(Date.class, new DateAdapter());
            gson = gsonBuilder.create();
        }
        return gson;
    }

    public static PowerManager.WakeLock newWakeLock(Context context, String tag) {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);

        return pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK
                | PowerManager.ACQUIRE_CAUSES_WAKEUP
                | PowerManager.ON_AFTER_RELEASE, tag);
    }

    /**
     * A missing PowerManager counts as not interactive.
     */
    public static boolean isScreenInteractive(Context context) {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        return pm != null && pm.isInteractive();
    }

    /**
     * The lock is released in the finally block right after it is acquired, so it is never left
     * held, even when acquire throws.
     */
    public static void acquireWakeLockBriefly(Context context) {
        PowerManager.WakeLock wakeLock = null;
        try {
            wakeLock = newWakeLock(context, "Merchant Order App Wakelock");
            wakeLock.acquire();
            Log.d(logTag, "Wakelock acquired!");
        } catch (Exception e) {
            Log.e(logTag, "Error acquiring wake lock", e);

        } finally {
            if (null != wakeLock && wakeLock.isHeld()) {
                wakeLock.release();
            }
        }

    }

}
