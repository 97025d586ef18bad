package com.jalnolin.android.merchant.onboard;

import com.jalnolin.android.merchant.service.util.ServiceResult;

/** Ordinal lookup table for switches over {@link ServiceResult.Status}. */
public final class ResultSwitchMap {
    /**
     * SUCCESS maps to 1 and ERROR to 2 by ordinal; any other status reads 0.
     */
    public static final int[] $EnumSwitchMapping$0 = new int[ServiceResult.Status.values().length];

    static {
        $EnumSwitchMapping$0[ServiceResult.Status.SUCCESS.ordinal()] = 1;
        $EnumSwitchMapping$0[ServiceResult.Status.ERROR.ordinal()] = 2;
    }
}
