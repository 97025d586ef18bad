package com.jalnolin.android.merchant.autoconfirm;

import com.jalnolin.android.merchant.blocker.BlockerType;
import com.jalnolin.android.merchant.service.util.Result;

/** Ordinal lookup tables for switches over enums. */
public final class AutoConfirmSwitchMaps {
    /**
     * Indexed by Result.Status ordinal: SUCCESS reads 1, ERROR 2, and any other status
     * keeps the default 0.
     */
    public static final int[] $EnumSwitchMapping$0 = new int[Result.Status.values().length];
    public static final int[] $EnumSwitchMapping$1;

    static {
        $EnumSwitchMapping$0[Result.Status.SUCCESS.ordinal()] = 1;
        $EnumSwitchMapping$0[Result.Status.ERROR.ordinal()] = 2;
        // Sizing from values() and reading ordinal() at class load keeps the map right if
        // BlockerType constants are added or reordered.
        $EnumSwitchMapping$1 = new int[BlockerType.values().length];
        $EnumSwitchMapping$1[BlockerType.PRINTER_CONNECTED_SUCCESS.ordinal()] = 1;
        $EnumSwitchMapping$1[BlockerType.PRINTER_CONNECTED_FAIL.ordinal()] = 2;
    }
}
