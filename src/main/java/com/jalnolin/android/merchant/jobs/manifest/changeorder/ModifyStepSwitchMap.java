/*
 * Maps five ChangeOrderViewState ordinals to case numbers 1 through 5, in its own order starting
 * with SELECTION_MODIFY_ITEM. The array covers every state, so any state left unset, such as
 * SELECTION_ADD_ITEM, reads 0.
 */
package com.jalnolin.android.merchant.jobs.manifest.changeorder;

public final class ModifyStepSwitchMap {
    public static final int[] $EnumSwitchMapping$0 = new int[ChangeOrderViewState.values().length];

    static {
        $EnumSwitchMapping$0[ChangeOrderViewState.SELECTION_MODIFY_ITEM.ordinal()] = 1;
        $EnumSwitchMapping$0[ChangeOrderViewState.CONFIRM_ADD_ITEM.ordinal()] = 2;
        $EnumSwitchMapping$0[ChangeOrderViewState.SELECTION_ADD_MODIFIERS.ordinal()] = 3;
        $EnumSwitchMapping$0[ChangeOrderViewState.CONFIRM_REPLACE_ITEM.ordinal()] = 4;
        $EnumSwitchMapping$0[ChangeOrderViewState.SELECTION_REPLACE_MODIFIERS.ordinal()] = 5;
    }
}
