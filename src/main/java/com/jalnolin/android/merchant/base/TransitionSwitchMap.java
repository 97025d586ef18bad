package com.jalnolin.android.merchant.base;

import com.jalnolin.android.merchant.jobs.manifest.TransitionAnimation;

/** Ordinal lookup table for switches over {@link TransitionAnimation}. */
public final class TransitionSwitchMap {
    /**
     * The five animations map to 1 through 5 in listing order, with NONE last. A constant added to
     * TransitionAnimation reads 0 until it is listed here.
     */
    public static final int[] $EnumSwitchMapping$0 = new int[TransitionAnimation.values().length];

    static {
        $EnumSwitchMapping$0[TransitionAnimation.ENTER_CIRCULAR_REVEAL.ordinal()] = 1;
        $EnumSwitchMapping$0[TransitionAnimation.EXIT_CIRCULAR_REVEAL.ordinal()] = 2;
        $EnumSwitchMapping$0[TransitionAnimation.ENTER_SLIDE_UP.ordinal()] = 3;
        $EnumSwitchMapping$0[TransitionAnimation.EXIT_SLIDE_DOWN.ordinal()] = 4;
        $EnumSwitchMapping$0[TransitionAnimation.NONE.ordinal()] = 5;
    }
}
