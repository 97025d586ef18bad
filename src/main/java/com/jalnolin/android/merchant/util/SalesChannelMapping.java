/*
 * Table indexed by ApiEnvironment ordinal that gives seven environments case numbers 1 to 7. Any
 * other environment keeps 0. Its size follows ApiEnvironment.values(), so every constant has a
 * slot.
 */
package com.jalnolin.android.merchant.util;

public final class SalesChannelMapping {
    public static final int[] $EnumSwitchMapping$0 = new int[ApiEnvironment.values().length];

    static {
        $EnumSwitchMapping$0[ApiEnvironment.POSTAL_MAIN.ordinal()] = 1;
        $EnumSwitchMapping$0[ApiEnvironment.WRISTBAND.ordinal()] = 2;
        $EnumSwitchMapping$0[ApiEnvironment.KNAPSACK.ordinal()] = 3;
        $EnumSwitchMapping$0[ApiEnvironment.BAZAAR.ordinal()] = 4;
        $EnumSwitchMapping$0[ApiEnvironment.EXTEVENTS.ordinal()] = 5;
        $EnumSwitchMapping$0[ApiEnvironment.ILLUME.ordinal()] = 6;
        $EnumSwitchMapping$0[ApiEnvironment.CATALOG_API.ordinal()] = 7;
    }
}
