/*
 * Seven lookup tables, filled once at class load, each indexed by an enum constant's ordinal. Four
 * are keyed by IssueModeType: tables 0 and 1 number MERCHANT_BUYER_CALL 1 and REGULAR 2, while
 * tables 2 and 4 reverse that. The rest cover three AlertDialogUseCase constants, three
 * FragmentAnimationType constants and Result.Status SUCCESS and ERROR, and anything not listed
 * reads 0.
 */
package com.jalnolin.android.merchant.jobs.manifest;

import com.jalnolin.android.merchant.service.util.Result;
import com.jalnolin.android.merchant.util.AlertDialogUseCase;

public final class JobSwitchMaps {
    public static final int[] $EnumSwitchMapping$0 = new int[IssueModeType.values().length];
    public static final int[] $EnumSwitchMapping$1;
    public static final int[] $EnumSwitchMapping$2;
    public static final int[] $EnumSwitchMapping$3;
    public static final int[] $EnumSwitchMapping$4;
    public static final int[] $EnumSwitchMapping$5;
    public static final int[] $EnumSwitchMapping$6;

    static {
        // The order here is the reverse of table 2, so a case number only has meaning together
        // with its table: MERCHANT_BUYER_CALL is 1 here but 2 in table 2.
        $EnumSwitchMapping$0[IssueModeType.MERCHANT_BUYER_CALL.ordinal()] = 1;
        $EnumSwitchMapping$0[IssueModeType.REGULAR.ordinal()] = 2;
        $EnumSwitchMapping$1 = new int[IssueModeType.values().length];
        $EnumSwitchMapping$1[IssueModeType.MERCHANT_BUYER_CALL.ordinal()] = 1;
        $EnumSwitchMapping$1[IssueModeType.REGULAR.ordinal()] = 2;
        $EnumSwitchMapping$2 = new int[IssueModeType.values().length];
        $EnumSwitchMapping$2[IssueModeType.REGULAR.ordinal()] = 1;
        $EnumSwitchMapping$2[IssueModeType.MERCHANT_BUYER_CALL.ordinal()] = 2;
        // Tables 3, 5 and 6 are keyed by AlertDialogUseCase, FragmentAnimationType and Result.Status.
        // Each is sized by its own enum's values().length.
        $EnumSwitchMapping$3 = new int[AlertDialogUseCase.values().length];
        // Only these three dialog use cases get numbers, and any other AlertDialogUseCase reads 0.
        $EnumSwitchMapping$3[AlertDialogUseCase.CONFIRM_REMOVE_ALL_ORDER_ITEMS.ordinal()] = 1;
        $EnumSwitchMapping$3[AlertDialogUseCase.BUYER_CALL_UPDATE_ORDER_ERROR.ordinal()] = 2;
        $EnumSwitchMapping$3[AlertDialogUseCase.UPDATE_ORDER_CONFIRM_BUYER_CALL.ordinal()] = 3;
        $EnumSwitchMapping$4 = new int[IssueModeType.values().length];
        $EnumSwitchMapping$4[IssueModeType.REGULAR.ordinal()] = 1;
        $EnumSwitchMapping$4[IssueModeType.MERCHANT_BUYER_CALL.ordinal()] = 2;
        $EnumSwitchMapping$5 = new int[FragmentAnimationType.values().length];
        $EnumSwitchMapping$5[FragmentAnimationType.EXIT_CIRCULAR_REVEAL.ordinal()] = 1;
        $EnumSwitchMapping$5[FragmentAnimationType.ENTER_SLIDE_UP.ordinal()] = 2;
        $EnumSwitchMapping$5[FragmentAnimationType.EXIT_SLIDE_DOWN.ordinal()] = 3;
        // SUCCESS is 1 and ERROR is 2, and any other Result.Status constant reads 0.
        $EnumSwitchMapping$6 = new int[Result.Status.values().length];
        $EnumSwitchMapping$6[Result.Status.SUCCESS.ordinal()] = 1;
        $EnumSwitchMapping$6[Result.Status.ERROR.ordinal()] = 2;
    }
}
