/*
 * Holds a lookup array indexed by FoodFightStatus ordinal: AVAILABLE gives 1, DELIVERY_IN_PROGRESS
 * gives 2, and every other status keeps the int array default of 0.
 */
package com.jalnolin.android.merchant.jobs.cards.foodfight;

import com.jalnolin.android.merchant.foodfight.FoodFightStatus;

// Maps FoodFightStatus ordinals to switch branches.
public final class FoodFightStateSwitchMap {
    public static final int[] $EnumSwitchMapping$0 = new int[FoodFightStatus.values().length];

    static {
        $EnumSwitchMapping$0[FoodFightStatus.AVAILABLE.ordinal()] = 1;
        $EnumSwitchMapping$0[FoodFightStatus.DELIVERY_IN_PROGRESS.ordinal()] = 2;
    }
}
