package com.jalnolin.android.merchant.helpsupport;

import com.jalnolin.android.merchant.service.util.Resource;

/**
 * Ordinal lookup table for switches over {@link Resource.Status}.
 */
public final class ResultStatusMappings {
    /**
     * All three Status constants are labelled 1 to 3. A constant added later reads 0 and matches
     * no case.
     */
    public static final int[] $EnumSwitchMapping$0 = new int[Resource.Status.values().length];

    static {
        $EnumSwitchMapping$0[Resource.Status.SUCCESS.ordinal()] = 1;
        $EnumSwitchMapping$0[Resource.Status.ERROR.ordinal()] = 2;
        $EnumSwitchMapping$0[Resource.Status.LOADING.ordinal()] = 3;
    }
}
