package com.jalnolin.android.merchant.jobs.manifest.issue.item;

import com.jalnolin.android.merchant.jobs.manifest.ManifestType;

/**
 * Only REGULAR and MERCHANT_BUYER_CALL get cases; others map to 0.
 */
public final class CallTypeMappings {
    public static final int[] $EnumSwitchMapping$0 = new int[ManifestType.values().length];

    static {
        $EnumSwitchMapping$0[ManifestType.REGULAR.ordinal()] = 1;
        $EnumSwitchMapping$0[ManifestType.MERCHANT_BUYER_CALL.ordinal()] = 2;
    }
}
