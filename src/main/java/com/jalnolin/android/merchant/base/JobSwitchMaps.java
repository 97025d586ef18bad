/*
 * Three ordinal-indexed tables turn Result.Status, JobManifestType and
 * JobStore.CurbsideArrivalStage constants into small case numbers. All three are filled once in
 * the static block when the class loads, and any constant not assigned there reads 0.
 */
package com.jalnolin.android.merchant.base;

import com.jalnolin.android.merchant.jobs.JobStore;
import com.jalnolin.android.merchant.jobs.manifest.JobManifestType;
import com.jalnolin.android.merchant.service.util.Result;

/** Ordinal lookup tables for switches over enums. */
public final class JobSwitchMaps {
    /**
     * SUCCESS reads 1 and ERROR reads 2; any other Result.Status keeps 0.
     */
    public static final int[] $EnumSwitchMapping$0 = new int[Result.Status.values().length];
    /**
     * Tables 1 and 2 are blank finals, so the static block must assign each of them exactly once.
     */
    public static final int[] $EnumSwitchMapping$1;
    public static final int[] $EnumSwitchMapping$2;

    static {
        $EnumSwitchMapping$0[Result.Status.SUCCESS.ordinal()] = 1;
        $EnumSwitchMapping$0[Result.Status.ERROR.ordinal()] = 2;
        // Only JobManifestType.NEW is mapped, so every other manifest status reads 0.
        $EnumSwitchMapping$1 = new int[JobManifestType.values().length];
        $EnumSwitchMapping$1[JobManifestType.NEW.ordinal()] = 1;
        // Arrival stages map in order, so SECOND_ARRIVAL_NOTIFICATION reads 2 and any unlisted
        // stage reads 0.
        $EnumSwitchMapping$2 = new int[JobStore.CurbsideArrivalStage.values().length];
        $EnumSwitchMapping$2[JobStore.CurbsideArrivalStage.FIRST_ARRIVAL_NOTIFICATION.ordinal()] = 1;
        $EnumSwitchMapping$2[JobStore.CurbsideArrivalStage.SECOND_ARRIVAL_NOTIFICATION.ordinal()] = 2;
        $EnumSwitchMapping$2[JobStore.CurbsideArrivalStage.THIRD_ARRIVAL_NOTIFICATION.ordinal()] = 3;
    }
}
