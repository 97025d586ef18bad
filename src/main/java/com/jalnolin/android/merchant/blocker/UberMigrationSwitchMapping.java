package com.jalnolin.android.merchant.blocker;

/* Ordinal lookup table for `when` branches over the migration guide blocker types. */
public final class UberMigrationSwitchMapping {

    /**
     * Same numbers as BlockerTypeSwitchMapping.$EnumSwitchMapping$1, but a separate array, so
     * editing one leaves the other unchanged.
     */
    public static final int[] $EnumSwitchMapping$0 = new int[BlockerType.values().length];

    static {
        $EnumSwitchMapping$0[BlockerType.UBER_MIGRATION_GUIDE_INTRO.ordinal()] = 1;
        $EnumSwitchMapping$0[BlockerType.UBER_MIGRATION_GUIDE_CAROUSEL.ordinal()] = 2;
    }
}
