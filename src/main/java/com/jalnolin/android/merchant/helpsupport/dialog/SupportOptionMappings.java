/*
 * Holds four ordinal tables for switches over ViewState and Result.Status, one table per switch,
 * so the same constant can carry different case numbers in different tables.
 */
package com.jalnolin.android.merchant.helpsupport.dialog;

import com.jalnolin.android.merchant.service.util.Result;

/**
 * Ordinal lookup tables for switches over {@link SupportScreen} and {@link Result.Status}.
 */
public final class SupportOptionMappings {
    /**
     * Only FEEDBACK is listed in this table, as case 1; every other ViewState value reads 0.
     */
    public static final int[] $EnumSwitchMapping$0 = new int[ViewState.values().length];
    public static final int[] $EnumSwitchMapping$1;
    public static final int[] $EnumSwitchMapping$2;
    public static final int[] $EnumSwitchMapping$3;

    static {
        $EnumSwitchMapping$0[ViewState.FEEDBACK.ordinal()] = 1;
        $EnumSwitchMapping$1 = new int[Result.Status.values().length];
        $EnumSwitchMapping$1[Result.Status.SUCCESS.ordinal()] = 1;
        $EnumSwitchMapping$1[Result.Status.ERROR.ordinal()] = 2;
        $EnumSwitchMapping$2 = new int[Result.Status.values().length];
        $EnumSwitchMapping$2[Result.Status.SUCCESS.ordinal()] = 1;
        $EnumSwitchMapping$2[Result.Status.ERROR.ordinal()] = 2;
        $EnumSwitchMapping$3 = new int[ViewState.values().length];
        // In this table FEEDBACK becomes case 3, unlike case 1 in the first table.
        $EnumSwitchMapping$3[ViewState.SUPPORT_OPTIONS.ordinal()] = 1;
        $EnumSwitchMapping$3[ViewState.LIVE_SUPPORT.ordinal()] = 2;
        $EnumSwitchMapping$3[ViewState.FEEDBACK.ordinal()] = 3;
    }
}
