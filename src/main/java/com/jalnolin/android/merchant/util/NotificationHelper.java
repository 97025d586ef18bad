/*
 * Builds and posts the app's notifications on one high-importance channel, "DEFAULT_CHANNEL".
 * Callers make a click intent with createClickIntent and start from createBaseBuilder or its
 * dismissible variant createSilentBuilder. buildNotification then fills in the text, style, sound
 * and tap action, and postNotification creates the channel before each post. Each kind of
 * notification uses a fixed id (101 general, 102 reminder, 103 cancelled), so a new one replaces
 * the previous one of the same kind.
 */
package com.jalnolin.android.merchant.util;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.jalnolin.android.merchant.R;
import com.jalnolin.android.merchant.notification.NotificationSound;
import com.jalnolin.android.merchant.service.model.notifications.NotificationType;

public class NotificationHelper {
    
    private static final String logTag = "u";

    /**
     * An empty title falls back to the brand name, which is also the summary line of the expanded
     * text style. Any exception while building is logged and returns null, which the callers check
     * before posting.
     */
    public static Notification buildNotification(Context context, NotificationCompat.Builder builder,
                                                 Intent clickIntent, String title, String message, final NotificationSound notificationSound) {
        Notification notification;

        try {
            String contentTitle = context.getString(R.string.brand_jalnolin);

            // Request code 0 with FLAG_UPDATE_CURRENT means click intents that differ only in
            // their extras share one PendingIntent, whose extras are replaced by the latest ones.
            PendingIntent clickPendingIntent = PendingIntent.getActivity(
                    context, 0, clickIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            builder.setContentIntent(clickPendingIntent);

            if (TextUtils.isEmpty(title)) {
                title = contentTitle;
            }
            builder.setContentTitle(title);

            builder.setContentText(message);
            NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
            style.setBigContentTitle(title);
            style.bigText(message);
            style.setSummaryText(contentTitle);
            builder.setStyle(style);

            builder.setSound(NotificationSound.getUriForChime(context, notificationSound));

            notification = builder.build();

        } catch (Exception e) {
            Log.e(logTag, "Unable to build the notification");
            notification = null;
        }

        return notification;
    }

    /**
     * Returns true only on Android O or later when a NotificationManager is available. Creating a
     * channel that already exists does not duplicate it. Below O there are no channels, so false
     * is returned.
     */
    public static boolean ensureNotificationChannel(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null) {
            return false;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(buildDefaultChannel());
            return true;
        }

        return false;
    }

    private static void postNotification(Context context, Notification notification, int notificationId) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager == null) {
            return;
        }

        // On O and later the channel must exist before notify, or the notification is not shown.
        ensureNotificationChannel(context);
        notificationManager.notify(notificationId, notification);
    }

    private static Intent createClickIntent(Context context, Class activityClass) {
        Intent clickIntent = new Intent(context, activityClass);
        clickIntent.setAction("com.jalnolin.android.merchant.CLICK");
        // If the activity is already at the top of its task, it receives the intent through
        // onNewIntent and no new instance is created. Activities above an existing instance are
        // cleared.
        clickIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        return clickIntent;
    }

    @TargetApi(Build.VERSION_CODES.O)
    private static NotificationChannel buildDefaultChannel() {
        String id = "DEFAULT_CHANNEL";
        String name = "DEFAULT_CHANNEL";

        return new NotificationChannel(id, name, NotificationManager.IMPORTANCE_HIGH);
    }

    public static NotificationCompat.Builder createBaseBuilder(Context context) {
        // The channel id must match the one in buildDefaultChannel. Priority 2 is the highest
        // priority on devices before O. Ongoing with no auto-cancel keeps the notification up
        // until code removes it.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "DEFAULT_CHANNEL");

        builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
        builder.setPriority(2);
        builder.setOngoing(true);
        builder.setAutoCancel(false);
        builder.setSmallIcon(R.drawable.ic_mascot);
        Bitmap largeIcon = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher);
        builder.setLargeIcon(largeIcon);

        return builder;
    }

    public static NotificationCompat.Builder createSilentBuilder(Context context) {
        NotificationCompat.Builder builder = NotificationHelper.createBaseBuilder(context);
        // Unlike the base builder, the user can swipe this notification away, and a tap dismisses
        // it.
        builder.setOngoing(false);
        builder.setAutoCancel(true);
        return builder;
    }

    public static void showCancelledNotification(Context context, int count, Class activityClass) {
        Intent clickIntent = createClickIntent(context, activityClass);
        clickIntent.putExtra("EXTRA_NOTIFICATION_TYPE", NotificationType.CANCELLED);
        // count both picks the plural form and fills the placeholder; for example, in English, 3
        // selects the "other" form and shows 3.
        final String contentText = context.getResources().getQuantityString(
                R.plurals.jlm_cancel_order_count_label, count, count);
        final String contentTitle = context.getString(R.string.brand_jalnolin);
        final NotificationSound notificationSound = NotificationSound.SYSTEM_DEFAULT;

        Notification notification = NotificationHelper.buildNotification(
                context, createSilentBuilder(context), clickIntent, contentText, contentTitle, notificationSound);
        if (notification != null) {
            postNotification(context, notification, 103);
        }
    }

    public static void showNewOrderReminder(Context context, int count, Class activityClass) {
        Intent clickIntent = createClickIntent(context, activityClass);
        String message;
        clickIntent.putExtra("EXTRA_NOTIFICATION_TYPE", NotificationType.CREATED_REMINDER);
        Context appContext = context.getApplicationContext();
        // The plural text is read from the application context's resources, while the title still
        // comes from the given context.
        message = appContext.getResources().getQuantityString(R.plurals.jlm_new_order_reminder_count_label, count, count);
        final String contentTitle = context.getString(R.string.brand_jalnolin);
        final NotificationSound notificationSound = NotificationSound.SYSTEM_DEFAULT;

        Notification reminderNotification = NotificationHelper.buildNotification(
                context, createSilentBuilder(context), clickIntent, message, contentTitle, notificationSound);
        if (reminderNotification != null) {
            postNotification(context, reminderNotification, 102);
        }

    }

    public static void showNotification(Context context, Notification notification) {
        // Posts a caller-built notification as id 101, replacing any earlier general notification.
        postNotification(context, notification, 101);
    }

}
