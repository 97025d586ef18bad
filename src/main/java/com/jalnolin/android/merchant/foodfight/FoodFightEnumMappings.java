/*
 * Builds two tables that turn enum ordinals into switch case numbers: one for FoodFightStatus,
 * with five constants as cases 1 to 5, and one for FoodFightError, with two constants as cases 1
 * and 2.
 */
package com.jalnolin.android.merchant.foodfight;

/**
 * Ordinal lookup tables for switches over {@link FoodFightStatus} and {@link FoodFightError}.
 */
public final class FoodFightEnumMappings {
    public static final int[] $EnumSwitchMapping$0 = new int[FoodFightStatus.values().length];
    public static final int[] $EnumSwitchMapping$1;

    static {
        // A status given no entry here keeps the array's default of 0, which matches no case
        // label.
        $EnumSwitchMapping$0[FoodFightStatus.AVAILABLE.ordinal()] = 1;
        $EnumSwitchMapping$0[FoodFightStatus.REQUEST_LIMIT_REACHED.ordinal()] = 2;
        $EnumSwitchMapping$0[FoodFightStatus.DELIVERY_IN_PROGRESS.ordinal()] = 3;
        $EnumSwitchMapping$0[FoodFightStatus.SHELTER_UNAVAILABLE.ordinal()] = 4;
        $EnumSwitchMapping$0[FoodFightStatus.HIDDEN.ordinal()] = 5;
        $EnumSwitchMapping$1 = new int[FoodFightError.values().length];
        $EnumSwitchMapping$1[FoodFightError.FAILED_TO_LOAD_DETAILS.ordinal()] = 1;
        $EnumSwitchMapping$1[FoodFightError.FAILED_TO_REQUEST_PICKUP.ordinal()] = 2;
    }
}
