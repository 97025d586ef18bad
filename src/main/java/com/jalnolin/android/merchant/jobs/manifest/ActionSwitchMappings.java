/*
 * Builds five constant lookup tables, each indexed by an enum constant's ordinal and holding a
 * small case number starting at 1; any constant not listed keeps the array default of 0. The
 * tables cover issue actions, buyer change states, manifest types twice, and alert dialog use
 * cases. All are filled once, when the class is first initialized, and hold no other state.
 */
package com.jalnolin.android.merchant.jobs.manifest;

import com.jalnolin.android.merchant.util.AlertDialogUseCase;

public final class ActionSwitchMappings {
    /**
     * Sized from values().length, so a lookup by any IssueActionType ordinal stays in bounds; the
     * case numbers follow the listing order below, not the ordinals.
     */
    public static final int[] $EnumSwitchMapping$0 = new int[IssueActionType.values().length];
    public static final int[] $EnumSwitchMapping$1;
    public static final int[] $EnumSwitchMapping$2;
    public static final int[] $EnumSwitchMapping$3;
    public static final int[] $EnumSwitchMapping$4;

    static {
        $EnumSwitchMapping$0[IssueActionType.CALL_CUSTOMER.ordinal()] = 1;
        $EnumSwitchMapping$0[IssueActionType.UPDATE_NEW_ORDER_CONFIRM.ordinal()] = 2;
        $EnumSwitchMapping$0[IssueActionType.NONE.ordinal()] = 3;
        // Only the two buyer update kinds are numbered here; any other BuyerChangeState maps to 0.
        $EnumSwitchMapping$1 = new int[JobManifestFragment.BuyerChangeState.values().length];
        $EnumSwitchMapping$1[JobManifestFragment.BuyerChangeState.MERCHANT_BUYER_DID_NOT_CHANGE.ordinal()] = 1;
        $EnumSwitchMapping$1[JobManifestFragment.BuyerChangeState.MERCHANT_BUYER_DID_CHANGE.ordinal()] = 2;
        // Numbers all eight listed JobManifestType constants in listing order, so READY ends up as
        // 3 and UNKNOWN as 8 whatever their ordinals are.
        $EnumSwitchMapping$2 = new int[JobManifestType.values().length];
        $EnumSwitchMapping$2[JobManifestType.NEW.ordinal()] = 1;
        $EnumSwitchMapping$2[JobManifestType.CONFIRMED.ordinal()] = 2;
        $EnumSwitchMapping$2[JobManifestType.READY.ordinal()] = 3;
        $EnumSwitchMapping$2[JobManifestType.MISSING_ITEM.ordinal()] = 4;
        $EnumSwitchMapping$2[JobManifestType.CANCELLED.ordinal()] = 5;
        $EnumSwitchMapping$2[JobManifestType.ON_HOLD.ordinal()] = 6;
        $EnumSwitchMapping$2[JobManifestType.COMPLETED.ordinal()] = 7;
        $EnumSwitchMapping$2[JobManifestType.UNKNOWN.ordinal()] = 8;
        // Holds exactly the same numbers as the previous table, but it is a separate array, so
        // changing one leaves the other as it is.
        $EnumSwitchMapping$3 = new int[JobManifestType.values().length];
        $EnumSwitchMapping$3[JobManifestType.NEW.ordinal()] = 1;
        $EnumSwitchMapping$3[JobManifestType.CONFIRMED.ordinal()] = 2;
        $EnumSwitchMapping$3[JobManifestType.READY.ordinal()] = 3;
        $EnumSwitchMapping$3[JobManifestType.MISSING_ITEM.ordinal()] = 4;
        $EnumSwitchMapping$3[JobManifestType.CANCELLED.ordinal()] = 5;
        $EnumSwitchMapping$3[JobManifestType.ON_HOLD.ordinal()] = 6;
        $EnumSwitchMapping$3[JobManifestType.COMPLETED.ordinal()] = 7;
        $EnumSwitchMapping$3[JobManifestType.UNKNOWN.ordinal()] = 8;
        // Only the two listed AlertDialogUseCase values get cases.
        $EnumSwitchMapping$4 = new int[AlertDialogUseCase.values().length];
        $EnumSwitchMapping$4[AlertDialogUseCase.BUYER_CALL_UNAVAILABLE.ordinal()] = 1;
        $EnumSwitchMapping$4[AlertDialogUseCase.CALL_BUYER_ERROR.ordinal()] = 2;
    }
}
