package com.jalnolin.android.merchant.base;

import com.jalnolin.android.merchant.jobs.manifest.FragmentAnimationType;

/** Ordinal lookup table for switches over {@link FragmentAnimationType}. */
public final class TransitionSwitchMap {
    /**
     * The five animations map to 1 through 5 in listing order, with NONE last. A constant added to
     * FragmentAnimationType reads 0 until it is listed here.
     */
    public static final int[] $EnumSwitchMapping$0 = new int[FragmentAnimationType.values().length];

    static {
        $EnumSwitchMapping$0[FragmentAnimationType.ENTER_CIRCULAR_REVEAL.ordinal()] = 1;
        $EnumSwitchMapping$0[FragmentAnimationType.EXIT_CIRCULAR_REVEAL.ordinal()] = 2;
        $EnumSwitchMapping$0[FragmentAnimationType.ENTER_SLIDE_UP.ordinal()] = 3;
        $EnumSwitchMapping$0[FragmentAnimationType.EXIT_SLIDE_DOWN.ordinal()] = 4;
        $EnumSwitchMapping$0[FragmentAnimationType.NONE.ordinal()] = 5;
    }
}
