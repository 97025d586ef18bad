/*
 * One JobStore.JobCategory table, indexed by ordinal, where CONFIRMED reads 1, READY reads 2 and
 * every other category, NEW included, reads 0.
 */
package com.jalnolin.android.merchant.jobs.list.cell;

import com.jalnolin.android.merchant.jobs.JobStore;

public final class ConfirmedReadySwitchMap {
    public static final int[] $EnumSwitchMapping$0 = new int[JobStore.JobCategory.values().length];

    static {
        $EnumSwitchMapping$0[JobStore.JobCategory.CONFIRMED.ordinal()] = 1;
        $EnumSwitchMapping$0[JobStore.JobCategory.READY.ordinal()] = 2;
    }
}
