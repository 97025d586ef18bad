/*
 * Holds four lookup tables that turn enum ordinals into case numbers: one for Result.Status and
 * three for ChangeOrderViewState. All four are filled in the static block the first time the class
 * is used. Each is sized to its enum's full values() length, so an ordinal can never run past the
 * end of its table. Any constant that is not assigned keeps 0, which matches no numbered case.
 */
package com.jalnolin.android.merchant.jobs.manifest.changeorder;

import com.jalnolin.android.merchant.service.util.Result;

/**
 * Ordinal lookup tables used by switches over {@link Result.Status}
 * and {@link ChangeOrderViewState}.
 */
public final class StatusSwitchMaps {
    /**
     * SUCCESS maps to 1 and ERROR to 2; any other Result.Status value reads 0.
     */
    public static final int[] $EnumSwitchMapping$0 = new int[Result.Status.values().length];
    /**
     * These three ChangeOrderViewState tables are final without an initializer, so each must be
     * assigned exactly once inside the static block below.
     */
    public static final int[] $EnumSwitchMapping$1;
    public static final int[] $EnumSwitchMapping$2;
    public static final int[] $EnumSwitchMapping$3;

    static {
        $EnumSwitchMapping$0[Result.Status.SUCCESS.ordinal()] = 1;
        $EnumSwitchMapping$0[Result.Status.ERROR.ordinal()] = 2;
        // Tables 1 and 2 are identical: both number the nine listed states 1 through 9 in the same
        // order, from SELECTION_ADD_ITEM as 1 to UNSUPPORTED as 9.
        $EnumSwitchMapping$1 = new int[ChangeOrderViewState.values().length];
        $EnumSwitchMapping$1[ChangeOrderViewState.SELECTION_ADD_ITEM.ordinal()] = 1;
        $EnumSwitchMapping$1[ChangeOrderViewState.SELECTION_REPLACE_ITEM.ordinal()] = 2;
        $EnumSwitchMapping$1[ChangeOrderViewState.SELECTION_MODIFY_ITEM.ordinal()] = 3;
        $EnumSwitchMapping$1[ChangeOrderViewState.SELECTION_ADD_MODIFIERS.ordinal()] = 4;
        $EnumSwitchMapping$1[ChangeOrderViewState.SELECTION_REPLACE_MODIFIERS.ordinal()] = 5;
        $EnumSwitchMapping$1[ChangeOrderViewState.CONFIRM_ADD_ITEM.ordinal()] = 6;
        $EnumSwitchMapping$1[ChangeOrderViewState.CONFIRM_REPLACE_ITEM.ordinal()] = 7;
        $EnumSwitchMapping$1[ChangeOrderViewState.COMPLETED.ordinal()] = 8;
        $EnumSwitchMapping$1[ChangeOrderViewState.UNSUPPORTED.ordinal()] = 9;
        $EnumSwitchMapping$2 = new int[ChangeOrderViewState.values().length];
        $EnumSwitchMapping$2[ChangeOrderViewState.SELECTION_ADD_ITEM.ordinal()] = 1;
        $EnumSwitchMapping$2[ChangeOrderViewState.SELECTION_REPLACE_ITEM.ordinal()] = 2;
        $EnumSwitchMapping$2[ChangeOrderViewState.SELECTION_MODIFY_ITEM.ordinal()] = 3;
        $EnumSwitchMapping$2[ChangeOrderViewState.SELECTION_ADD_MODIFIERS.ordinal()] = 4;
        $EnumSwitchMapping$2[ChangeOrderViewState.SELECTION_REPLACE_MODIFIERS.ordinal()] = 5;
        $EnumSwitchMapping$2[ChangeOrderViewState.CONFIRM_ADD_ITEM.ordinal()] = 6;
        $EnumSwitchMapping$2[ChangeOrderViewState.CONFIRM_REPLACE_ITEM.ordinal()] = 7;
        $EnumSwitchMapping$2[ChangeOrderViewState.COMPLETED.ordinal()] = 8;
        $EnumSwitchMapping$2[ChangeOrderViewState.UNSUPPORTED.ordinal()] = 9;
        // Only SELECTION_ADD_ITEM (1) and SELECTION_REPLACE_ITEM (2) are set; every other state
        // reads 0.
        $EnumSwitchMapping$3 = new int[ChangeOrderViewState.values().length];
        $EnumSwitchMapping$3[ChangeOrderViewState.SELECTION_ADD_ITEM.ordinal()] = 1;
        $EnumSwitchMapping$3[ChangeOrderViewState.SELECTION_REPLACE_ITEM.ordinal()] = 2;
    }
}
