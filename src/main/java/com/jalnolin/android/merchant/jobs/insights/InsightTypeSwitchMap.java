/*
 * Holds a lookup table indexed by insight card type ordinal, giving seven types the case numbers 1
 * to 7; any type not listed keeps the array default of 0.
 */
package com.jalnolin.android.merchant.jobs.insights;

import com.jalnolin.android.merchant.jobs.insights2.InsightCard;

/**
 * Maps each insight type to its switch case index.
 */
public final class InsightTypeSwitchMap {
    /**
     * Sized by the enum's value count, so every ordinal has a slot even when it gets no case
     * number.
     */
    public static final int[] $EnumSwitchMapping$0 = new int[InsightCard.CardType.values().length];

    static {
        $EnumSwitchMapping$0[InsightCard.CardType.ANNOUNCEMENT.ordinal()] = 1;
        $EnumSwitchMapping$0[InsightCard.CardType.FOOD_FIGHT.ordinal()] = 2;
        $EnumSwitchMapping$0[InsightCard.CardType.HOLIDAY_CARD.ordinal()] = 3;
        $EnumSwitchMapping$0[InsightCard.CardType.KEY_STATS.ordinal()] = 4;
        $EnumSwitchMapping$0[InsightCard.CardType.CLOSING_REPORT.ordinal()] = 5;
        $EnumSwitchMapping$0[InsightCard.CardType.STORE_HOURS.ordinal()] = 6;
        $EnumSwitchMapping$0[InsightCard.CardType.SET_PREP_TIME.ordinal()] = 7;
    }
}
