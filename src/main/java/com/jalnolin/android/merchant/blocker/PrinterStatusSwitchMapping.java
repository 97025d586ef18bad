/*
 * Holds two ordinal lookup tables, one over PrinterStatus and one over BlockerType. Both are
 * filled once when the class initializes, and unlisted values read 0.
 */
package com.jalnolin.android.merchant.blocker;

import com.jalnolin.android.merchant.printers.PrinterStatus;

/* Ordinal lookup tables for `when` branches over PrinterStatus and BlockerType. */
public final class PrinterStatusSwitchMapping {

    /**
     * Four error statuses get 1 to 4 in listing order. Any status not listed here reads 0.
     */
    public static final int[] $EnumSwitchMapping$0 = new int[PrinterStatus.values().length];
    public static final int[] $EnumSwitchMapping$1;

    static {
        $EnumSwitchMapping$0[PrinterStatus.ERROR_COVER_OPEN.ordinal()] = 1;
        $EnumSwitchMapping$0[PrinterStatus.ERROR_FAILED_TO_COMMUNICATE.ordinal()] = 2;
        $EnumSwitchMapping$0[PrinterStatus.ERROR_PAPER_EMPTY.ordinal()] = 3;
        $EnumSwitchMapping$0[PrinterStatus.ERROR_OTHER.ordinal()] = 4;
        // Five printer blocker types get 1 to 5, in an order unlike BlockerTypeSwitchMapping:
        // there PRINTER_OFFLINE is 6, here it is 1. PRINTER_CONNECTED_FAIL is absent and reads 0.
        $EnumSwitchMapping$1 = new int[BlockerType.values().length];
        $EnumSwitchMapping$1[BlockerType.PRINTER_OFFLINE.ordinal()] = 1;
        $EnumSwitchMapping$1[BlockerType.PRINTER_OUT_OF_PAPER.ordinal()] = 2;
        $EnumSwitchMapping$1[BlockerType.PRINTER_COVER_OPEN.ordinal()] = 3;
        $EnumSwitchMapping$1[BlockerType.PRINTER_UNKNOWN_ERROR.ordinal()] = 4;
        $EnumSwitchMapping$1[BlockerType.PRINTER_CONNECTED_SUCCESS.ordinal()] = 5;
    }
}
