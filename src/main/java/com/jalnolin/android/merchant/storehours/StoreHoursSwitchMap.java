package com.jalnolin.android.merchant.storehours;

import com.jalnolin.android.merchant.service.util.Resource;

/**
 * Ordinal lookup tables for switches over {@link Resource.Status}.
 */
public final class StoreHoursSwitchMap {
    /**
     * Indexed by Resource.Status ordinal. Unset entries stay 0, which no case matches, so those
     * statuses take the default branch.
     */
    public static final int[] $EnumSwitchMapping$0 = new int[Resource.Status.values().length];
    public static final int[] $EnumSwitchMapping$1;
    public static final int[] $EnumSwitchMapping$2;

    static {
        $EnumSwitchMapping$0[Resource.Status.SUCCESS.ordinal()] = 1;
        $EnumSwitchMapping$1 = new int[Resource.Status.values().length];
        $EnumSwitchMapping$1[Resource.Status.SUCCESS.ordinal()] = 1;
        $EnumSwitchMapping$2 = new int[Resource.Status.values().length];
        $EnumSwitchMapping$2[Resource.Status.SUCCESS.ordinal()] = 1;
        $EnumSwitchMapping$2[Resource.Status.ERROR.ordinal()] = 2;
    }
}
