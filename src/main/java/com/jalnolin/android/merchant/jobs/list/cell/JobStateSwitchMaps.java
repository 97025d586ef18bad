/*
 * Three JobStore.JobCategory tables, indexed by ordinal and filled once at class load. Tables 0
 * and 1 both number NEW, CONFIRMED and READY as 1, 2 and 3, while table 2 marks only READY, as 1.
 */
package com.jalnolin.android.merchant.jobs.list.cell;

import com.jalnolin.android.merchant.jobs.JobStore;

public final class JobStateSwitchMaps {
    public static final int[] $EnumSwitchMapping$0 = new int[JobStore.JobCategory.values().length];
    public static final int[] $EnumSwitchMapping$1;
    public static final int[] $EnumSwitchMapping$2;

    static {
        $EnumSwitchMapping$0[JobStore.JobCategory.NEW.ordinal()] = 1;
        $EnumSwitchMapping$0[JobStore.JobCategory.CONFIRMED.ordinal()] = 2;
        $EnumSwitchMapping$0[JobStore.JobCategory.READY.ordinal()] = 3;
        $EnumSwitchMapping$1 = new int[JobStore.JobCategory.values().length];
        $EnumSwitchMapping$1[JobStore.JobCategory.NEW.ordinal()] = 1;
        $EnumSwitchMapping$1[JobStore.JobCategory.CONFIRMED.ordinal()] = 2;
        $EnumSwitchMapping$1[JobStore.JobCategory.READY.ordinal()] = 3;
        $EnumSwitchMapping$2 = new int[JobStore.JobCategory.values().length];
        // In this table NEW and CONFIRMED read 0, the same as any unlisted category.
        $EnumSwitchMapping$2[JobStore.JobCategory.READY.ordinal()] = 1;
    }
}
