/*
 * Collects notification analytics attributes through a fluent builder and writes them into the
 * inherited event parameters when build() creates the event.
 */
package com.jalnolin.android.merchant.jobs.analytics;

import com.jalnolin.android.merchant.analytics.EventParams;
import com.jalnolin.android.merchant.curbside.util.LocaleUtils;

public class NotificationEvent extends EventParams {

    /**
     * Copies five builder fields into the event, each under a fixed attribute name; only the type,
     * dismiss action and elapsed time have setters in the builder.
     */
    private NotificationEvent(Builder builder) {
        putAttribute("Notification Type", builder.notificationType);
        putAttribute("First View", builder.firstView);
        putAttribute("Elapsed MS", builder.elapsedMs);
        putAttribute("Dismiss Action", builder.dismissAction);
        putAttribute("Time Of Day", builder.timeOfDay);
    }

    public static class Builder {

        private String notificationType;
        private String elapsedMs;
        private String dismissAction;
        private String timeOfDay;
        private String firstView;

        static {
            LocaleUtils.createDateFormat("dd-MM-yyyy HH:mm:ss a");
        }

        public Builder setNotificationType(String notificationType) {
            this.notificationType = notificationType;
            return this;
        }

        public Builder setDismissType(String dismissType) {
            this.dismissAction = dismissType;
            return this;
        }

        public NotificationEvent build() {
            return new NotificationEvent(this);
        }

        public Builder setElapsedMs(long elapsedMs) {
            // Stores the duration as its decimal text, so 1500 becomes "1500", because every
            // attribute in the builder is held as a String.
            this.elapsedMs = String.valueOf(elapsedMs);
            return this;
        }
    }
}
