/*
 * Numbers GREEN, ORANGE and RED 1 to 3 by ordinal. Any other status color value, UNKNOWN for
 * instance, keeps the default 0.
 */
package com.jalnolin.android.merchant.blocker.ubermigration;

/* Ordinal lookup table for `when` branches over UberMigrationStatusColor. */
public final class UberMigrationColorSwitchMapping {

    public static final int[] $EnumSwitchMapping$0 = new int[UberMigrationStatusColor.values().length];

    static {
        $EnumSwitchMapping$0[UberMigrationStatusColor.GREEN.ordinal()] = 1;
        $EnumSwitchMapping$0[UberMigrationStatusColor.ORANGE.ordinal()] = 2;
        $EnumSwitchMapping$0[UberMigrationStatusColor.RED.ordinal()] = 3;
    }
}
