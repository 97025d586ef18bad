/*
 * Assigns dependencies directly to a ToolbarViewModel's fields, with one static setter per
 * dependency taking the target instance and the value.
 */
package com.jalnolin.android.merchant.toolbar;

import com.jalnolin.android.merchant.appcore.KinesisReporter;
import com.jalnolin.android.merchant.notification.NotificationController;

/**
 * Sets the injected fields of a {@link ToolbarViewModel}.
 */
public final class ToolbarInjector {

    /**
     * The reporter is stored in the field named appComponent.
     */
    public static void setToolbarModel(final ToolbarViewModel instance, final KinesisReporter value) {
        instance.appComponent = value;
    }

    public static void setToolbarNotifier(final ToolbarViewModel instance, final NotificationController value) {
        instance.notificationRepository = value;
    }
}
