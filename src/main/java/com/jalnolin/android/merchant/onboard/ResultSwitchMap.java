/*
 * Maps Result.Status ordinals to case numbers: SUCCESS 1, ERROR 2, and any other status 0, the
 * default of a new int array.
 */
package com.jalnolin.android.merchant.onboard;

import com.jalnolin.android.merchant.service.util.Result;

/** Ordinal lookup table for switches over {@link Result.Status}. */
public final class ResultSwitchMap {
    public static final int[] $EnumSwitchMapping$0 = new int[Result.Status.values().length];

    static {
        $EnumSwitchMapping$0[Result.Status.SUCCESS.ordinal()] = 1;
        $EnumSwitchMapping$0[Result.Status.ERROR.ordinal()] = 2;
    }
}
