package com.jalnolin.android.merchant.onboard;

/** Ordinal lookup table for switches over {@link OnBoardEvent}. */
public final class OnBoardStatusSwitchMap {
    public static final int[] $EnumSwitchMapping$0 = new int[OnBoardEvent.values().length];

    static {
        // Only this event maps to 1; every other OnBoardEvent reads 0.
        $EnumSwitchMapping$0[OnBoardEvent.ON_BOARD_MERCHANT_NOT_FOUND_FAILURE.ordinal()] = 1;
    }
}
