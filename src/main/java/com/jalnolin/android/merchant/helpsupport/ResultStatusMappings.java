/*
 * Maps the three Result.Status constants used here to switch case numbers: SUCCESS to 1, ERROR to
 * 2 and LOADING to 3.
 */
package com.jalnolin.android.merchant.helpsupport;

import com.jalnolin.android.merchant.service.util.Result;

/**
 * Ordinal lookup table for switches over {@link Result.Status}.
 */
public final class ResultStatusMappings {
    public static final int[] $EnumSwitchMapping$0 = new int[Result.Status.values().length];

    static {
        $EnumSwitchMapping$0[Result.Status.SUCCESS.ordinal()] = 1;
        $EnumSwitchMapping$0[Result.Status.ERROR.ordinal()] = 2;
        $EnumSwitchMapping$0[Result.Status.LOADING.ordinal()] = 3;
    }
}
