package com.jalnolin.android.merchant.storehours;

import com.jalnolin.android.merchant.service.util.Resource;

/**
 * Ordinal lookup table for switches over {@link Resource.Status}.
 */
public final class StatusSwitchMap {
    /**
     * Indexed by Resource.Status ordinal; statuses other than SUCCESS and ERROR read 0.
     */
    public static final int[] $EnumSwitchMapping$0 = new int[Resource.Status.values().length];

    static {
        $EnumSwitchMapping$0[Resource.Status.SUCCESS.ordinal()] = 1;
        $EnumSwitchMapping$0[Resource.Status.ERROR.ordinal()] = 2;
    }
}
