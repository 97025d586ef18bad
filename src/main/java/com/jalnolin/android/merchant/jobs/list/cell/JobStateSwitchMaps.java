package com.jalnolin.android.merchant.jobs.list.cell;

import com.jalnolin.android.merchant.jobs.JobStatus;

/**
 * Case numbers start at 1 because any unlisted state reads 0 from the zero-filled array.
 */
public final class JobStateSwitchMaps {
    public static final int[] $EnumSwitchMapping$0 = new int[JobStatus.State.values().length];
    public static final int[] $EnumSwitchMapping$1;
    public static final int[] $EnumSwitchMapping$2;

    static {
        $EnumSwitchMapping$0[JobStatus.State.NEW.ordinal()] = 1;
        $EnumSwitchMapping$0[JobStatus.State.CONFIRMED.ordinal()] = 2;
        $EnumSwitchMapping$0[JobStatus.State.READY.ordinal()] = 3;
        $EnumSwitchMapping$1 = new int[JobStatus.State.values().length];
        $EnumSwitchMapping$1[JobStatus.State.NEW.ordinal()] = 1;
        $EnumSwitchMapping$1[JobStatus.State.CONFIRMED.ordinal()] = 2;
        $EnumSwitchMapping$1[JobStatus.State.READY.ordinal()] = 3;
        // Only READY is numbered in this table. NEW and CONFIRMED read 0 here, like any other
        // state.
        $EnumSwitchMapping$2 = new int[JobStatus.State.values().length];
        $EnumSwitchMapping$2[JobStatus.State.READY.ordinal()] = 1;
    }
}
