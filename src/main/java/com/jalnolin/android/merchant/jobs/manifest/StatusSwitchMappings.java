/*
 * Builds two lookup tables indexed by ordinal, one for JobManifestType and one for
 * JobStore.JobCategory, holding case numbers from 1 upward; unlisted constants read 0.
 */
package com.jalnolin.android.merchant.jobs.manifest;

import com.jalnolin.android.merchant.jobs.JobStore;

public final class StatusSwitchMappings {
    public static final int[] $EnumSwitchMapping$0 = new int[JobManifestType.values().length];
    public static final int[] $EnumSwitchMapping$1;

    static {
        // Only six manifest types are numbered, so MISSING_ITEM and UNKNOWN read 0 here, unlike
        // their numbered entries in ActionSwitchMappings.
        $EnumSwitchMapping$0[JobManifestType.CANCELLED.ordinal()] = 1;
        $EnumSwitchMapping$0[JobManifestType.CONFIRMED.ordinal()] = 2;
        $EnumSwitchMapping$0[JobManifestType.NEW.ordinal()] = 3;
        $EnumSwitchMapping$0[JobManifestType.ON_HOLD.ordinal()] = 4;
        $EnumSwitchMapping$0[JobManifestType.READY.ordinal()] = 5;
        $EnumSwitchMapping$0[JobManifestType.COMPLETED.ordinal()] = 6;
        // Uses the same names in the same order as the JobManifestType table above.
        $EnumSwitchMapping$1 = new int[JobStore.JobCategory.values().length];
        $EnumSwitchMapping$1[JobStore.JobCategory.CANCELLED.ordinal()] = 1;
        $EnumSwitchMapping$1[JobStore.JobCategory.CONFIRMED.ordinal()] = 2;
        $EnumSwitchMapping$1[JobStore.JobCategory.NEW.ordinal()] = 3;
        $EnumSwitchMapping$1[JobStore.JobCategory.ON_HOLD.ordinal()] = 4;
        $EnumSwitchMapping$1[JobStore.JobCategory.READY.ordinal()] = 5;
        $EnumSwitchMapping$1[JobStore.JobCategory.COMPLETED.ordinal()] = 6;
    }
}
