package com.jalnolin.android.merchant.blocker.ubermigration;

/* Ordinal lookup table for `when` branches that single out UberMigrationStatusColor.UNKNOWN. */
public final class UberMigrationUnknownSwitchMapping {

    /**
     * Only UNKNOWN gets 1. GREEN, ORANGE and RED all read 0 here.
     */
    public static final int[] $EnumSwitchMapping$0 = new int[UberMigrationStatusColor.values().length];

    static {
        $EnumSwitchMapping$0[UberMigrationStatusColor.UNKNOWN.ordinal()] = 1;
    }
}
