package com.jalnolin.android.merchant.jobs.manifest;

import com.jalnolin.android.merchant.util.BuyerCallError;

/**
 * Maps enum ordinals to case numbers starting at 1 for switch statements. Constants not listed
 * stay 0 and reach no numbered case. Each array is sized from values(), so it follows changes to
 * the enum.
 */
public final class ActionSwitchMappings {
    public static final int[] $EnumSwitchMapping$0 = new int[ManifestAction.values().length];
    public static final int[] $EnumSwitchMapping$1;
    public static final int[] $EnumSwitchMapping$2;
    public static final int[] $EnumSwitchMapping$3;
    public static final int[] $EnumSwitchMapping$4;

    static {
        $EnumSwitchMapping$0[ManifestAction.CALL_CUSTOMER.ordinal()] = 1;
        $EnumSwitchMapping$0[ManifestAction.UPDATE_NEW_ORDER_CONFIRM.ordinal()] = 2;
        $EnumSwitchMapping$0[ManifestAction.NONE.ordinal()] = 3;
        // Only the two buyer update kinds are numbered here; any other UpdateType maps to 0.
        $EnumSwitchMapping$1 = new int[JobManifestFragment.UpdateType.values().length];
        $EnumSwitchMapping$1[JobManifestFragment.UpdateType.MERCHANT_BUYER_DID_NOT_CHANGE.ordinal()] = 1;
        $EnumSwitchMapping$1[JobManifestFragment.UpdateType.MERCHANT_BUYER_DID_CHANGE.ordinal()] = 2;
        // Tables 2 and 3 number the same eight states in the same order; keep them in step.
        $EnumSwitchMapping$2 = new int[ManifestState.values().length];
        $EnumSwitchMapping$2[ManifestState.NEW.ordinal()] = 1;
        $EnumSwitchMapping$2[ManifestState.CONFIRMED.ordinal()] = 2;
        $EnumSwitchMapping$2[ManifestState.READY.ordinal()] = 3;
        $EnumSwitchMapping$2[ManifestState.MISSING_ITEM.ordinal()] = 4;
        $EnumSwitchMapping$2[ManifestState.CANCELLED.ordinal()] = 5;
        $EnumSwitchMapping$2[ManifestState.ON_HOLD.ordinal()] = 6;
        $EnumSwitchMapping$2[ManifestState.COMPLETED.ordinal()] = 7;
        $EnumSwitchMapping$2[ManifestState.UNKNOWN.ordinal()] = 8;
        $EnumSwitchMapping$3 = new int[ManifestState.values().length];
        $EnumSwitchMapping$3[ManifestState.NEW.ordinal()] = 1;
        $EnumSwitchMapping$3[ManifestState.CONFIRMED.ordinal()] = 2;
        $EnumSwitchMapping$3[ManifestState.READY.ordinal()] = 3;
        $EnumSwitchMapping$3[ManifestState.MISSING_ITEM.ordinal()] = 4;
        $EnumSwitchMapping$3[ManifestState.CANCELLED.ordinal()] = 5;
        $EnumSwitchMapping$3[ManifestState.ON_HOLD.ordinal()] = 6;
        $EnumSwitchMapping$3[ManifestState.COMPLETED.ordinal()] = 7;
        $EnumSwitchMapping$3[ManifestState.UNKNOWN.ordinal()] = 8;
        // Only the two listed BuyerCallError values get cases.
        $EnumSwitchMapping$4 = new int[BuyerCallError.values().length];
        $EnumSwitchMapping$4[BuyerCallError.BUYER_CALL_UNAVAILABLE.ordinal()] = 1;
        $EnumSwitchMapping$4[BuyerCallError.CALL_BUYER_ERROR.ordinal()] = 2;
    }
}
