/*
 * Maps four Order.State constants to switch case numbers: NEW is 1, CONFIRMED 2, READY_UNASSIGNED
 * 3 and READY 4. Any other state's ordinal stays 0 and matches no case.
 */
package com.jalnolin.android.merchant.jobs;

import com.jalnolin.android.merchant.service.model.Order;

/**
 * Ordinal lookup table for switches over {@link Order.State}.
 */
public final class OrderStateMappings {
    public static final int[] $EnumSwitchMapping$0 = new int[Order.State.values().length];

    static {
        $EnumSwitchMapping$0[Order.State.NEW.ordinal()] = 1;
        $EnumSwitchMapping$0[Order.State.CONFIRMED.ordinal()] = 2;
        $EnumSwitchMapping$0[Order.State.READY_UNASSIGNED.ordinal()] = 3;
        $EnumSwitchMapping$0[Order.State.READY.ordinal()] = 4;
    }
}
