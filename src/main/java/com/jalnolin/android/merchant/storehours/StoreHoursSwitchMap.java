package com.jalnolin.android.merchant.storehours;

import com.jalnolin.android.merchant.service.util.Result;

/**
 * Ordinal lookup tables for switches over {@link Result.Status}.
 */
public final class StoreHoursSwitchMap {
    /**
     * Indexed by Result.Status ordinal. Unset entries stay 0, which no case matches, so those
     * statuses take the default branch.
     */
    public static final int[] $EnumSwitchMapping$0 = new int[Result.Status.values().length];
    public static final int[] $EnumSwitchMapping$1;
    public static final int[] $EnumSwitchMapping$2;

    static {
        $EnumSwitchMapping$0[Result.Status.SUCCESS.ordinal()] = 1;
        $EnumSwitchMapping$1 = new int[Result.Status.values().length];
        $EnumSwitchMapping$1[Result.Status.SUCCESS.ordinal()] = 1;
        $EnumSwitchMapping$2 = new int[Result.Status.values().length];
        $EnumSwitchMapping$2[Result.Status.SUCCESS.ordinal()] = 1;
        $EnumSwitchMapping$2[Result.Status.ERROR.ordinal()] = 2;
    }
}
