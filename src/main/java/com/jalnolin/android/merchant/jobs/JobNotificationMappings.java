/*
 * Builds six ordinal tables for switches over Result.Status, JobManifestType, NotificationType and
 * PlaceState. Each switch gets its own array, so two tables can hold identical entries and still
 * stay separate.
 */
package com.jalnolin.android.merchant.jobs;

import com.jalnolin.android.merchant.jobs.manifest.JobManifestType;
import com.jalnolin.android.merchant.service.model.notifications.NotificationType;
import com.jalnolin.android.merchant.service.util.Result;

/**
 * Ordinal lookup tables for switches over {@link Result.Status}, {@link JobManifestType},
 * {@link NotificationType} and {@link PlaceState}.
 */
public final class JobNotificationMappings {
    /**
     * SUCCESS is 1 and ERROR is 2; LOADING, also a Result.Status constant, is left at 0.
     */
    public static final int[] $EnumSwitchMapping$0 = new int[Result.Status.values().length];
    public static final int[] $EnumSwitchMapping$1;
    public static final int[] $EnumSwitchMapping$2;
    public static final int[] $EnumSwitchMapping$3;
    public static final int[] $EnumSwitchMapping$4;
    public static final int[] $EnumSwitchMapping$5;

    static {
        $EnumSwitchMapping$0[Result.Status.SUCCESS.ordinal()] = 1;
        $EnumSwitchMapping$0[Result.Status.ERROR.ordinal()] = 2;
        $EnumSwitchMapping$1 = new int[JobManifestType.values().length];
        $EnumSwitchMapping$1[JobManifestType.MISSING_ITEM.ordinal()] = 1;
        $EnumSwitchMapping$1[JobManifestType.CANCELLED.ordinal()] = 2;
        $EnumSwitchMapping$1[JobManifestType.ON_HOLD.ordinal()] = 3;
        // Four notification types, CANCELLED through ERROR_PRINTER, become cases 1 to 4.
        $EnumSwitchMapping$2 = new int[NotificationType.values().length];
        $EnumSwitchMapping$2[NotificationType.CANCELLED.ordinal()] = 1;
        $EnumSwitchMapping$2[NotificationType.MISSING_ITEM_REPORTED.ordinal()] = 2;
        $EnumSwitchMapping$2[NotificationType.PUSH_MESSAGE.ordinal()] = 3;
        $EnumSwitchMapping$2[NotificationType.ERROR_PRINTER.ordinal()] = 4;
        // Holds the same entries as the first table, in a separate array for another switch.
        $EnumSwitchMapping$3 = new int[Result.Status.values().length];
        $EnumSwitchMapping$3[Result.Status.SUCCESS.ordinal()] = 1;
        $EnumSwitchMapping$3[Result.Status.ERROR.ordinal()] = 2;
        // Only SUCCESS gets a case here; ERROR and LOADING both read 0 and so reach no case.
        $EnumSwitchMapping$4 = new int[Result.Status.values().length];
        $EnumSwitchMapping$4[Result.Status.SUCCESS.ordinal()] = 1;
        // Case numbers follow this listing, not PlaceState's declaration order:
        // THROTTLED_NO_PENDING_ORDERS, declared fifth, is case 3. UNKNOWN is left out and reads 0.
        $EnumSwitchMapping$5 = new int[PlaceState.values().length];
        $EnumSwitchMapping$5[PlaceState.STORE_CLOSED.ordinal()] = 1;
        $EnumSwitchMapping$5[PlaceState.WAITING_FOR_ORDERS.ordinal()] = 2;
        $EnumSwitchMapping$5[PlaceState.THROTTLED_NO_PENDING_ORDERS.ordinal()] = 3;
        $EnumSwitchMapping$5[PlaceState.HAS_PENDING_ORDERS.ordinal()] = 4;
        $EnumSwitchMapping$5[PlaceState.THROTTLED_PENDING_ORDERS.ordinal()] = 5;
    }
}
