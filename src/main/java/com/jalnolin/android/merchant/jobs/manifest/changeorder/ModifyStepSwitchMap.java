package com.jalnolin.android.merchant.jobs.manifest.changeorder;

public final class ModifyStepSwitchMap {
    /**
     * Only five steps get numbers here, in this table's own order. All other steps read 0.
     */
    public static final int[] $EnumSwitchMapping$0 = new int[ChangeOrderStep.values().length];

    static {
        $EnumSwitchMapping$0[ChangeOrderStep.SELECTION_MODIFY_ITEM.ordinal()] = 1;
        $EnumSwitchMapping$0[ChangeOrderStep.CONFIRM_ADD_ITEM.ordinal()] = 2;
        $EnumSwitchMapping$0[ChangeOrderStep.SELECTION_ADD_MODIFIERS.ordinal()] = 3;
        $EnumSwitchMapping$0[ChangeOrderStep.CONFIRM_REPLACE_ITEM.ordinal()] = 4;
        $EnumSwitchMapping$0[ChangeOrderStep.SELECTION_REPLACE_MODIFIERS.ordinal()] = 5;
    }
}
