/*
 * Counts how many activities have been started but not yet stopped, using one static AtomicInteger
 * that the start and stop callbacks increment and decrement. isAnyActivityStarted reports whether
 * that count is above zero. Each started activity's window is also passed to
 * AppUtils.keepScreenOnAndWake. Every callback logs the event, the activity's class name and the
 * current count at debug level. The counter is created lazily on first use, and resetCounter swaps
 * in a new one at zero.
 */
package com.jalnolin.android.merchant.util;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import java.util.concurrent.atomic.AtomicInteger;

public class ActivityCounter implements Application.ActivityLifecycleCallbacks {
    private static final String tag = ActivityCounter.class.getSimpleName();
    /**
     * Static, so every instance of the callbacks shares one count; it stays null until getCounter
     * or resetCounter first runs.
     */
    private static AtomicInteger startedCount;

    private static AtomicInteger getCounter() {
        if (startedCount == null) {
            resetCounter();
        }

        return startedCount;
    }

    public static synchronized boolean isAnyActivityStarted() {
        return getCounter().get() > 0;
    }

    private void logLifecycle(String method, String activityName) {
        Log.d(tag, "eventType [" + method + "]\n activityName = [" + activityName + "]\n currentCount = [" + getCounter().get() + "]");
    }

    /**
     * Replaces the counter object instead of setting it to zero. After a reset while one activity
     * is started, that activity's later stop drives the count to -1, and isAnyActivityStarted
     * stays false until the count is above zero again.
     */
    public static synchronized void resetCounter() {
        startedCount = new AtomicInteger(0);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        logLifecycle("onActivityCreated ", activity.getClass().getSimpleName());
    }

    @Override
    public void onActivityStarted(Activity activity) {
        if (activity != null) {
            AppUtils.keepScreenOnAndWake(activity.getWindow());
        }

        getCounter().incrementAndGet();
        logLifecycle("onActivityStarted ", activity.getClass().getSimpleName());
    }

    @Override
    public void onActivityResumed(Activity activity) {
        logLifecycle("onActivityResumed ", activity.getClass().getSimpleName());
    }

    @Override
    public void onActivityPaused(Activity activity) {
        logLifecycle("onActivityPaused ", activity.getClass().getSimpleName());
    }

    @Override
    public void onActivityStopped(Activity activity) {
        getCounter().decrementAndGet();
        logLifecycle("onActivityStopped ", activity.getClass().getSimpleName());
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        logLifecycle("onActivitySaveInstanceState ", activity.getClass().getSimpleName());
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        logLifecycle("onActivityDestroyed ", activity.getClass().getSimpleName());
    }
}
