/*
 * Maps nine BlockerType constants, by ordinal, to case numbers 1 through 9 in listing order: two
 * migration guide screens, the Knox unenroll guide, three app update levels and three DND access
 * levels.
 */
package com.jalnolin.android.merchant.base;

import com.jalnolin.android.merchant.blocker.BlockerType;

/** Ordinal lookup table for switches over {@link BlockerType}. */
public final class BlockerSwitchMap {
    /**
     * Sized from values().length, so every BlockerType ordinal indexes in range; constants not
     * assigned below, such as PRINTER_CONNECTED_SUCCESS, keep the int array default 0.
     */
    public static final int[] $EnumSwitchMapping$0 = new int[BlockerType.values().length];

    static {
        $EnumSwitchMapping$0[BlockerType.UBER_MIGRATION_GUIDE_INTRO.ordinal()] = 1;
        $EnumSwitchMapping$0[BlockerType.UBER_MIGRATION_GUIDE_CAROUSEL.ordinal()] = 2;
        $EnumSwitchMapping$0[BlockerType.KNOX_UNENROLL_GUIDE.ordinal()] = 3;
        $EnumSwitchMapping$0[BlockerType.REGULAR_APP_UPDATE.ordinal()] = 4;
        $EnumSwitchMapping$0[BlockerType.REGULAR_APP_UPDATE_AGGRESSIVE.ordinal()] = 5;
        $EnumSwitchMapping$0[BlockerType.FORCED_APP_UPDATE.ordinal()] = 6;
        $EnumSwitchMapping$0[BlockerType.DND_ACCESS.ordinal()] = 7;
        $EnumSwitchMapping$0[BlockerType.DND_ACCESS_AGGRESSIVE.ordinal()] = 8;
        $EnumSwitchMapping$0[BlockerType.DND_ACCESS_FORCED.ordinal()] = 9;
    }
}
