/*
 * Maps three SortOrder constants to switch case numbers: NONE is 1, NUMBER_ASCENDING 2 and
 * NUMBER_DESCENDING 3. Any unlisted ordinal reads 0.
 */
package com.jalnolin.android.merchant.jobs;

/**
 * Ordinal lookup table for switches over {@link SortOrder}.
 */
public final class SortOrderMappings {
    public static final int[] $EnumSwitchMapping$0 = new int[SortOrder.values().length];

    static {
        $EnumSwitchMapping$0[SortOrder.NONE.ordinal()] = 1;
        $EnumSwitchMapping$0[SortOrder.NUMBER_ASCENDING.ordinal()] = 2;
        $EnumSwitchMapping$0[SortOrder.NUMBER_DESCENDING.ordinal()] = 3;
    }
}
