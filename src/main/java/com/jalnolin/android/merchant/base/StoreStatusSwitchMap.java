/*
 * Maps StoreStatus ordinals to case numbers: STORE_OPEN 1, STORE_CLOSING_SOON 2, STORE_CLOSED 3.
 * Any other StoreStatus constant reads the int array default 0.
 */
package com.jalnolin.android.merchant.base;

import com.jalnolin.android.merchant.util.StoreStatus;

/** Ordinal lookup table for switches over {@link StoreStatus}. */
public final class StoreStatusSwitchMap {
    public static final int[] $EnumSwitchMapping$0 = new int[StoreStatus.values().length];

    static {
        $EnumSwitchMapping$0[StoreStatus.STORE_OPEN.ordinal()] = 1;
        $EnumSwitchMapping$0[StoreStatus.STORE_CLOSING_SOON.ordinal()] = 2;
        $EnumSwitchMapping$0[StoreStatus.STORE_CLOSED.ordinal()] = 3;
    }
}
