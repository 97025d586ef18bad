/*
 * Builds one ordinal-indexed IssueModeType table with REGULAR as 1, MERCHANT_BUYER_CALL as 2 and
 * any other mode as 0.
 */
package com.jalnolin.android.merchant.jobs.manifest.issue.item;

import com.jalnolin.android.merchant.jobs.manifest.IssueModeType;

public final class CallTypeMappings {
    public static final int[] $EnumSwitchMapping$0 = new int[IssueModeType.values().length];

    static {
        $EnumSwitchMapping$0[IssueModeType.REGULAR.ordinal()] = 1;
        $EnumSwitchMapping$0[IssueModeType.MERCHANT_BUYER_CALL.ordinal()] = 2;
    }
}
