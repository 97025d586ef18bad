package com.jalnolin.android.merchant.storemenu;

import com.jalnolin.android.merchant.service.util.Result;

/**
 * Ordinal lookup tables for switches over {@link Result.Status}.
 */
public final class MenuSwitchMap {
    /**
     * Indexed by Result.Status ordinal. ERROR reads 0 in tables 0 and 2, and LOADING reads 0 in
     * tables 1 and 3, so those go to the default branch.
     */
    public static final int[] $EnumSwitchMapping$0 = new int[Result.Status.values().length];
    public static final int[] $EnumSwitchMapping$1;
    public static final int[] $EnumSwitchMapping$2;
    public static final int[] $EnumSwitchMapping$3;

    static {
        $EnumSwitchMapping$0[Result.Status.LOADING.ordinal()] = 1;
        $EnumSwitchMapping$0[Result.Status.SUCCESS.ordinal()] = 2;
        $EnumSwitchMapping$1 = new int[Result.Status.values().length];
        $EnumSwitchMapping$1[Result.Status.SUCCESS.ordinal()] = 1;
        $EnumSwitchMapping$1[Result.Status.ERROR.ordinal()] = 2;
        $EnumSwitchMapping$2 = new int[Result.Status.values().length];
        $EnumSwitchMapping$2[Result.Status.LOADING.ordinal()] = 1;
        $EnumSwitchMapping$2[Result.Status.SUCCESS.ordinal()] = 2;
        $EnumSwitchMapping$3 = new int[Result.Status.values().length];
        $EnumSwitchMapping$3[Result.Status.SUCCESS.ordinal()] = 1;
        $EnumSwitchMapping$3[Result.Status.ERROR.ordinal()] = 2;
    }
}
