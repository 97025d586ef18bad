package com.jalnolin.android.merchant.jobs.list.cell;

import com.jalnolin.android.merchant.jobs.JobStatus;

public final class ConfirmedReadySwitchMap {
    public static final int[] $EnumSwitchMapping$0 = new int[JobStatus.State.values().length];

    static {
        // NEW is not listed, so it reads 0 and matches neither CONFIRMED (1) nor READY (2).
        $EnumSwitchMapping$0[JobStatus.State.CONFIRMED.ordinal()] = 1;
        $EnumSwitchMapping$0[JobStatus.State.READY.ordinal()] = 2;
    }
}
