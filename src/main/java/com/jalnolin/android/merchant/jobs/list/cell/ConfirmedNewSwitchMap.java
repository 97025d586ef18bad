package com.jalnolin.android.merchant.jobs.list.cell;

import com.jalnolin.android.merchant.jobs.JobStatus;

public final class ConfirmedNewSwitchMap {
    public static final int[] $EnumSwitchMapping$0 = new int[JobStatus.State.values().length];
    public static final int[] $EnumSwitchMapping$1;

    static {
        // Same numbering as ConfirmedReadySwitchMap: CONFIRMED is 1, READY is 2 and every other
        // state is 0.
        $EnumSwitchMapping$0[JobStatus.State.CONFIRMED.ordinal()] = 1;
        $EnumSwitchMapping$0[JobStatus.State.READY.ordinal()] = 2;
        // The second table numbers only NEW, as case 1.
        $EnumSwitchMapping$1 = new int[JobStatus.State.values().length];
        $EnumSwitchMapping$1[JobStatus.State.NEW.ordinal()] = 1;
    }
}
