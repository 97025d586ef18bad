package com.jalnolin.android.merchant.widgets;

// Ordinal lookup tables for switching over ProgressIndicatorButton.IconPosition.
public final class StatusButtonMappings {
    /**
     * Each slot is indexed by an IconPosition ordinal. START maps to 1 and END maps to 2, and
     * any other constant stays 0.
     */
    public static final int[] $EnumSwitchMapping$0 =
            new int[ProgressIndicatorButton.IconPosition.values().length];
    public static final int[] $EnumSwitchMapping$1;

    static {
        $EnumSwitchMapping$0[ProgressIndicatorButton.IconPosition.START.ordinal()] = 1;
        $EnumSwitchMapping$0[ProgressIndicatorButton.IconPosition.END.ordinal()] = 2;
        $EnumSwitchMapping$1 = new int[ProgressIndicatorButton.IconPosition.values().length];
        $EnumSwitchMapping$1[ProgressIndicatorButton.IconPosition.START.ordinal()] = 1;
        $EnumSwitchMapping$1[ProgressIndicatorButton.IconPosition.END.ordinal()] = 2;
    }
}
