package com.jalnolin.android.merchant.jobs.cards.foodfight;

import com.jalnolin.android.merchant.foodfight.FoodFightState;

// Maps FoodFightState ordinals to switch branches.
public final class FoodFightStateSwitchMap {
    /**
     * Indexed by ordinal. States without an entry keep 0 and take the default branch.
     */
    public static final int[] $EnumSwitchMapping$0 = new int[FoodFightState.values().length];

    static {
        $EnumSwitchMapping$0[FoodFightState.AVAILABLE.ordinal()] = 1;
        $EnumSwitchMapping$0[FoodFightState.DELIVERY_IN_PROGRESS.ordinal()] = 2;
    }
}
