/*
 * Holds two static int arrays indexed by enum ordinal: one maps eight PushMessageType constants to
 * 1 through 8, the other six NotificationType constants to 1 through 6, and both are filled once
 * during class initialization.
 */
package com.jalnolin.android.merchant.firebase;

import com.jalnolin.android.merchant.service.model.notifications.NotificationType;

// Ordinal lookup tables for switches over PushMessageType and NotificationType.
public final class FirebaseMessageTypeMapping {
    public static final int[] $EnumSwitchMapping$0 = new int[PushMessageType.values().length];
    /**
     * Left unassigned at its declaration and created in the static block, so it is set before any
     * other code can read the class's fields.
     */
    public static final int[] $EnumSwitchMapping$1;

    static {
        $EnumSwitchMapping$0[PushMessageType.JOB_EVENT.ordinal()] = 1;
        $EnumSwitchMapping$0[PushMessageType.MERCHANT_MESSAGE.ordinal()] = 2;
        $EnumSwitchMapping$0[PushMessageType.TELEMETRY.ordinal()] = 3;
        $EnumSwitchMapping$0[PushMessageType.ON_BOARD_EVENT.ordinal()] = 4;
        $EnumSwitchMapping$0[PushMessageType.APP_UPDATE.ordinal()] = 5;
        $EnumSwitchMapping$0[PushMessageType.FORCE_UPDATE_PLACE.ordinal()] = 6;
        $EnumSwitchMapping$0[PushMessageType.SHOW_UBER_MIGRATION.ordinal()] = 7;
        $EnumSwitchMapping$0[PushMessageType.UNSUPPORTED.ordinal()] = 8;
        // Sized from NotificationType.values(); COURIER_ARRIVED, for example, maps to 6, and any
        // constant not listed stays 0.
        $EnumSwitchMapping$1 = new int[NotificationType.values().length];
        $EnumSwitchMapping$1[NotificationType.CREATED.ordinal()] = 1;
        $EnumSwitchMapping$1[NotificationType.CREATED_REMINDER.ordinal()] = 2;
        $EnumSwitchMapping$1[NotificationType.CANCELLED.ordinal()] = 3;
        $EnumSwitchMapping$1[NotificationType.MISSING_ITEM_REPORTED.ordinal()] = 4;
        $EnumSwitchMapping$1[NotificationType.SUBSTITUTION_RESOLVED.ordinal()] = 5;
        $EnumSwitchMapping$1[NotificationType.COURIER_ARRIVED.ordinal()] = 6;
    }
}
