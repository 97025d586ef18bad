/*
 * Two JobStore.JobCategory lookup tables filled when the class loads: table 0 gives CONFIRMED 1
 * and READY 2, table 1 gives NEW 1, and every other category reads 0.
 */
package com.jalnolin.android.merchant.jobs.list.cell;

import com.jalnolin.android.merchant.jobs.JobStore;

public final class ConfirmedNewSwitchMap {
    public static final int[] $EnumSwitchMapping$0 = new int[JobStore.JobCategory.values().length];
    public static final int[] $EnumSwitchMapping$1;

    static {
        $EnumSwitchMapping$0[JobStore.JobCategory.CONFIRMED.ordinal()] = 1;
        $EnumSwitchMapping$0[JobStore.JobCategory.READY.ordinal()] = 2;
        $EnumSwitchMapping$1 = new int[JobStore.JobCategory.values().length];
        // NEW reads 0 in table 0, and CONFIRMED and READY read 0 here.
        $EnumSwitchMapping$1[JobStore.JobCategory.NEW.ordinal()] = 1;
    }
}
