/*
 * Maps seven ChangeOrderViewState ordinals to case numbers 1 through 7 so that a switch on that
 * state can branch on a plain int. The static block fills the table once, when the class is first
 * loaded.
 */
package com.jalnolin.android.merchant.jobs.manifest.changeorder;

public final class AcceptStepSwitchMap {
    /**
     * Sized from values(), so every ordinal is a valid index. States not set below, such as
     * COMPLETED, keep the int default of 0 and so match no numbered case.
     */
    public static final int[] $EnumSwitchMapping$0 = new int[ChangeOrderViewState.values().length];

    static {
        $EnumSwitchMapping$0[ChangeOrderViewState.SELECTION_ADD_ITEM.ordinal()] = 1;
        $EnumSwitchMapping$0[ChangeOrderViewState.SELECTION_REPLACE_ITEM.ordinal()] = 2;
        $EnumSwitchMapping$0[ChangeOrderViewState.SELECTION_ADD_MODIFIERS.ordinal()] = 3;
        $EnumSwitchMapping$0[ChangeOrderViewState.SELECTION_REPLACE_MODIFIERS.ordinal()] = 4;
        $EnumSwitchMapping$0[ChangeOrderViewState.SELECTION_MODIFY_ITEM.ordinal()] = 5;
        $EnumSwitchMapping$0[ChangeOrderViewState.CONFIRM_ADD_ITEM.ordinal()] = 6;
        $EnumSwitchMapping$0[ChangeOrderViewState.CONFIRM_REPLACE_ITEM.ordinal()] = 7;
    }
}
