package com.jalnolin.android.merchant.jobs.manifest.adapter;

import com.jalnolin.android.merchant.jobs.manifest.ManifestState;

/**
 * Only MISSING_ITEM and COMPLETED get cases; other states map to 0.
 */
public final class CompletionMappings {
    public static final int[] $EnumSwitchMapping$0 = new int[ManifestState.values().length];

    static {
        $EnumSwitchMapping$0[ManifestState.MISSING_ITEM.ordinal()] = 1;
        $EnumSwitchMapping$0[ManifestState.COMPLETED.ordinal()] = 2;
    }
}
