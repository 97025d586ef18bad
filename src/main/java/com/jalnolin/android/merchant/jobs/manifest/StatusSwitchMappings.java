package com.jalnolin.android.merchant.jobs.manifest;

import com.jalnolin.android.merchant.jobs.JobStore;

/**
 * Ordinal-to-case tables; an unlisted constant maps to 0 and matches no numbered case.
 */
public final class StatusSwitchMappings {
    public static final int[] $EnumSwitchMapping$0 = new int[ManifestState.values().length];
    public static final int[] $EnumSwitchMapping$1;

    static {
        // MISSING_ITEM and UNKNOWN are not listed, so they map to 0.
        $EnumSwitchMapping$0[ManifestState.CANCELLED.ordinal()] = 1;
        $EnumSwitchMapping$0[ManifestState.CONFIRMED.ordinal()] = 2;
        $EnumSwitchMapping$0[ManifestState.NEW.ordinal()] = 3;
        $EnumSwitchMapping$0[ManifestState.ON_HOLD.ordinal()] = 4;
        $EnumSwitchMapping$0[ManifestState.READY.ordinal()] = 5;
        $EnumSwitchMapping$0[ManifestState.COMPLETED.ordinal()] = 6;
        // Uses the same names in the same order as the ManifestState table above.
        $EnumSwitchMapping$1 = new int[JobStore.JobStatus.values().length];
        $EnumSwitchMapping$1[JobStore.JobStatus.CANCELLED.ordinal()] = 1;
        $EnumSwitchMapping$1[JobStore.JobStatus.CONFIRMED.ordinal()] = 2;
        $EnumSwitchMapping$1[JobStore.JobStatus.NEW.ordinal()] = 3;
        $EnumSwitchMapping$1[JobStore.JobStatus.ON_HOLD.ordinal()] = 4;
        $EnumSwitchMapping$1[JobStore.JobStatus.READY.ordinal()] = 5;
        $EnumSwitchMapping$1[JobStore.JobStatus.COMPLETED.ordinal()] = 6;
    }
}
