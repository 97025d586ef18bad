/*
 * Maps seven ChangeOrderViewState ordinals to case numbers 1 through 7 in an order unlike the
 * other tables; for example, CONFIRM_REPLACE_ITEM is 3 here but 7 in AcceptStepSwitchMap.
 * COMPLETED and UNSUPPORTED are never set, so they stay 0 and fall to no numbered case.
 */
package com.jalnolin.android.merchant.jobs.manifest.changeorder;

public final class ReplaceStepSwitchMap {
    public static final int[] $EnumSwitchMapping$0 = new int[ChangeOrderViewState.values().length];

    static {
        $EnumSwitchMapping$0[ChangeOrderViewState.SELECTION_ADD_ITEM.ordinal()] = 1;
        $EnumSwitchMapping$0[ChangeOrderViewState.SELECTION_REPLACE_ITEM.ordinal()] = 2;
        $EnumSwitchMapping$0[ChangeOrderViewState.CONFIRM_REPLACE_ITEM.ordinal()] = 3;
        $EnumSwitchMapping$0[ChangeOrderViewState.CONFIRM_ADD_ITEM.ordinal()] = 4;
        $EnumSwitchMapping$0[ChangeOrderViewState.SELECTION_MODIFY_ITEM.ordinal()] = 5;
        $EnumSwitchMapping$0[ChangeOrderViewState.SELECTION_REPLACE_MODIFIERS.ordinal()] = 6;
        $EnumSwitchMapping$0[ChangeOrderViewState.SELECTION_ADD_MODIFIERS.ordinal()] = 7;
    }
}
