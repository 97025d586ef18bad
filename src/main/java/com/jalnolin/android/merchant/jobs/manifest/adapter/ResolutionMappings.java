/*
 * Builds three ordinal-indexed tables of case numbers, for buyer change states, manifest error
 * types and job categories; each constant not assigned below reads 0.
 */
package com.jalnolin.android.merchant.jobs.manifest.adapter;

import com.jalnolin.android.merchant.jobs.JobStore;
import com.jalnolin.android.merchant.jobs.manifest.JobManifestFragment;

public final class ResolutionMappings {
    /**
     * Unlike the matching table in ActionSwitchMappings, this one also numbers PRICING_UPDATE,
     * giving it 3.
     */
    public static final int[] $EnumSwitchMapping$0 = new int[JobManifestFragment.BuyerChangeState.values().length];
    public static final int[] $EnumSwitchMapping$1;
    public static final int[] $EnumSwitchMapping$2;

    static {
        $EnumSwitchMapping$0[JobManifestFragment.BuyerChangeState.MERCHANT_BUYER_DID_NOT_CHANGE.ordinal()] = 1;
        $EnumSwitchMapping$0[JobManifestFragment.BuyerChangeState.MERCHANT_BUYER_DID_CHANGE.ordinal()] = 2;
        $EnumSwitchMapping$0[JobManifestFragment.BuyerChangeState.PRICING_UPDATE.ordinal()] = 3;
        $EnumSwitchMapping$1 = new int[ManifestErrorType.values().length];
        $EnumSwitchMapping$1[ManifestErrorType.ERROR_MISSING_ITEM.ordinal()] = 1;
        $EnumSwitchMapping$1[ManifestErrorType.ERROR_MISSING_MODIFIER.ordinal()] = 2;
        $EnumSwitchMapping$1[ManifestErrorType.ERROR_MISSING_ITEM_AND_MODIFIER.ordinal()] = 3;
        // Only the NEW, CONFIRMED and READY categories are numbered; CANCELLED, ON_HOLD and
        // COMPLETED read 0 here.
        $EnumSwitchMapping$2 = new int[JobStore.JobCategory.values().length];
        $EnumSwitchMapping$2[JobStore.JobCategory.NEW.ordinal()] = 1;
        $EnumSwitchMapping$2[JobStore.JobCategory.CONFIRMED.ordinal()] = 2;
        $EnumSwitchMapping$2[JobStore.JobCategory.READY.ordinal()] = 3;
    }
}
