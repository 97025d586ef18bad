/*
 * Two Result.Status tables indexed by ordinal and filled when the class loads. Each marks only
 * SUCCESS, as 1, so ERROR or any other status reads 0.
 */
package com.jalnolin.android.merchant.jobs.manifest;

import com.jalnolin.android.merchant.service.util.Result;

public final class ResultStatusSwitchMap {
    public static final int[] $EnumSwitchMapping$0 = new int[Result.Status.values().length];
    public static final int[] $EnumSwitchMapping$1;

    static {
        $EnumSwitchMapping$0[Result.Status.SUCCESS.ordinal()] = 1;
        $EnumSwitchMapping$1 = new int[Result.Status.values().length];
        $EnumSwitchMapping$1[Result.Status.SUCCESS.ordinal()] = 1;
    }
}
