package com.jalnolin.android.merchant.onboard;

/** Ordinal lookup table for switches over {@link OnBoardError}. */
public final class OnBoardStatusSwitchMap {
    public static final int[] $EnumSwitchMapping$0 = new int[OnBoardError.values().length];

    static {
        // Only this error maps to 1; every other OnBoardError reads 0.
        $EnumSwitchMapping$0[OnBoardError.ON_BOARD_MERCHANT_NOT_FOUND_FAILURE.ordinal()] = 1;
    }
}
