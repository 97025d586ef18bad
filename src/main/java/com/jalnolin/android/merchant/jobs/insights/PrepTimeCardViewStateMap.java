/*
 * Holds a lookup array indexed by PrepTimeCard.ViewState ordinal: DEFAULT gives 1, CONFIRM gives
 * 2, and any other state keeps the int array default of 0.
 */
package com.jalnolin.android.merchant.jobs.insights;

import com.jalnolin.android.merchant.service.model.insights.preptime.PrepTimeCard;

// Maps PrepTimeCard.ViewState ordinals to switch branches.
public final class PrepTimeCardViewStateMap {
    public static final int[] $EnumSwitchMapping$0 = new int[PrepTimeCard.ViewState.values().length];

    static {
        $EnumSwitchMapping$0[PrepTimeCard.ViewState.DEFAULT.ordinal()] = 1;
        $EnumSwitchMapping$0[PrepTimeCard.ViewState.CONFIRM.ordinal()] = 2;
    }
}
