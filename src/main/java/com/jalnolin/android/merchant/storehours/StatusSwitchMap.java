package com.jalnolin.android.merchant.storehours;

import com.jalnolin.android.merchant.service.util.Result;

/**
 * Ordinal lookup table for switches over {@link Result.Status}.
 */
public final class StatusSwitchMap {
    /**
     * Indexed by Result.Status ordinal; statuses other than SUCCESS and ERROR read 0.
     */
    public static final int[] $EnumSwitchMapping$0 = new int[Result.Status.values().length];

    static {
        $EnumSwitchMapping$0[Result.Status.SUCCESS.ordinal()] = 1;
        $EnumSwitchMapping$0[Result.Status.ERROR.ordinal()] = 2;
    }
}
