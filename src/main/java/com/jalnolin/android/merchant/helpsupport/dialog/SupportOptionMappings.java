package com.jalnolin.android.merchant.helpsupport.dialog;

import com.jalnolin.android.merchant.service.util.Resource;

/**
 * Ordinal lookup tables for switches over {@link SupportScreen} and {@link Resource.Status}.
 */
public final class SupportOptionMappings {
    /**
     * Only FEEDBACK is labelled here. Every other screen reads 0 in this table.
     */
    public static final int[] $EnumSwitchMapping$0 = new int[SupportScreen.values().length];
    public static final int[] $EnumSwitchMapping$1;
    public static final int[] $EnumSwitchMapping$2;
    public static final int[] $EnumSwitchMapping$3;

    static {
        $EnumSwitchMapping$0[SupportScreen.FEEDBACK.ordinal()] = 1;
        // Tables 1 and 2 hold the same numbers but serve separate switches. LOADING reads 0 in
        // both.
        $EnumSwitchMapping$1 = new int[Resource.Status.values().length];
        $EnumSwitchMapping$1[Resource.Status.SUCCESS.ordinal()] = 1;
        $EnumSwitchMapping$1[Resource.Status.ERROR.ordinal()] = 2;
        $EnumSwitchMapping$2 = new int[Resource.Status.values().length];
        $EnumSwitchMapping$2[Resource.Status.SUCCESS.ordinal()] = 1;
        $EnumSwitchMapping$2[Resource.Status.ERROR.ordinal()] = 2;
        // FEEDBACK is numbered 3 here but 1 in table 0, so numbers only have meaning within one
        // table.
        $EnumSwitchMapping$3 = new int[SupportScreen.values().length];
        $EnumSwitchMapping$3[SupportScreen.SUPPORT_OPTIONS.ordinal()] = 1;
        $EnumSwitchMapping$3[SupportScreen.LIVE_SUPPORT.ordinal()] = 2;
        $EnumSwitchMapping$3[SupportScreen.FEEDBACK.ordinal()] = 3;
    }
}
