/*
 * Maps each BlockerType ordinal to a small case number, so branching code can index an array
 * instead of comparing enum values. Both arrays are sized to the whole enum and filled once in the
 * static initializer. Any type not listed keeps Java's default 0.
 */
package com.jalnolin.android.merchant.blocker;

/* Ordinal lookup tables for `when` branches over BlockerType. */
public final class BlockerTypeSwitchMapping {

    /**
     * Covers twelve types, numbered 1 to 12 in listing order. For example, the PRINTER_OFFLINE
     * slot holds 6 and FORCED_APP_UPDATE holds 1.
     */
    public static final int[] $EnumSwitchMapping$0 = new int[BlockerType.values().length];
    public static final int[] $EnumSwitchMapping$1;

    static {
        $EnumSwitchMapping$0[BlockerType.FORCED_APP_UPDATE.ordinal()] = 1;
        $EnumSwitchMapping$0[BlockerType.REGULAR_APP_UPDATE.ordinal()] = 2;
        $EnumSwitchMapping$0[BlockerType.DND_ACCESS.ordinal()] = 3;
        $EnumSwitchMapping$0[BlockerType.KNOX_UNENROLL_GUIDE.ordinal()] = 4;
        $EnumSwitchMapping$0[BlockerType.PRINTER_COVER_OPEN.ordinal()] = 5;
        $EnumSwitchMapping$0[BlockerType.PRINTER_OFFLINE.ordinal()] = 6;
        $EnumSwitchMapping$0[BlockerType.PRINTER_OUT_OF_PAPER.ordinal()] = 7;
        $EnumSwitchMapping$0[BlockerType.PRINTER_UNKNOWN_ERROR.ordinal()] = 8;
        $EnumSwitchMapping$0[BlockerType.PRINTER_CONNECTED_FAIL.ordinal()] = 9;
        $EnumSwitchMapping$0[BlockerType.PRINTER_CONNECTED_SUCCESS.ordinal()] = 10;
        $EnumSwitchMapping$0[BlockerType.UBER_MIGRATION_GUIDE_INTRO.ordinal()] = 11;
        $EnumSwitchMapping$0[BlockerType.UBER_MIGRATION_GUIDE_CAROUSEL.ordinal()] = 12;
        // This second, narrower table is assigned here because the final field must be set exactly
        // once in this block. Only the two migration guide types get 1 and 2; every other slot
        // reads 0.
        $EnumSwitchMapping$1 = new int[BlockerType.values().length];
        $EnumSwitchMapping$1[BlockerType.UBER_MIGRATION_GUIDE_INTRO.ordinal()] = 1;
        $EnumSwitchMapping$1[BlockerType.UBER_MIGRATION_GUIDE_CAROUSEL.ordinal()] = 2;
    }
}
