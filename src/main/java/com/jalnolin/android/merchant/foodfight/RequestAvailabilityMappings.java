/*
 * Maps two RequestAvailability constants to switch case numbers, SHELTER_UNAVAILABLE to 1 and
 * LIMIT_EXCEEDED to 2; every other ordinal keeps 0 and so reaches no case.
 */
package com.jalnolin.android.merchant.foodfight;

import com.jalnolin.android.merchant.base.models.foodfight.RequestAvailability;

/**
 * Ordinal lookup table for switches over {@link RequestAvailability}.
 */
public final class RequestAvailabilityMappings {
    public static final int[] $EnumSwitchMapping$0 = new int[RequestAvailability.values().length];

    static {
        $EnumSwitchMapping$0[RequestAvailability.SHELTER_UNAVAILABLE.ordinal()] = 1;
        $EnumSwitchMapping$0[RequestAvailability.LIMIT_EXCEEDED.ordinal()] = 2;
    }
}
