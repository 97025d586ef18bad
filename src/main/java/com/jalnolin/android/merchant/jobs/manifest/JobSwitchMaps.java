package com.jalnolin.android.merchant.jobs.manifest;

import com.jalnolin.android.merchant.service.util.RequestResult;
import com.jalnolin.android.merchant.util.DialogType;

public final class JobSwitchMaps {
    public static final int[] $EnumSwitchMapping$0 = new int[ManifestType.values().length];
    public static final int[] $EnumSwitchMapping$1;
    public static final int[] $EnumSwitchMapping$2;
    public static final int[] $EnumSwitchMapping$3;
    public static final int[] $EnumSwitchMapping$4;
    public static final int[] $EnumSwitchMapping$5;
    public static final int[] $EnumSwitchMapping$6;

    static {
        // Tables 0 and 1 number MERCHANT_BUYER_CALL as 1, while tables 2 and 4 number REGULAR as
        // 1. The case number for a type depends on which table the switch reads.
        $EnumSwitchMapping$0[ManifestType.MERCHANT_BUYER_CALL.ordinal()] = 1;
        $EnumSwitchMapping$0[ManifestType.REGULAR.ordinal()] = 2;
        $EnumSwitchMapping$1 = new int[ManifestType.values().length];
        $EnumSwitchMapping$1[ManifestType.MERCHANT_BUYER_CALL.ordinal()] = 1;
        $EnumSwitchMapping$1[ManifestType.REGULAR.ordinal()] = 2;
        $EnumSwitchMapping$2 = new int[ManifestType.values().length];
        $EnumSwitchMapping$2[ManifestType.REGULAR.ordinal()] = 1;
        $EnumSwitchMapping$2[ManifestType.MERCHANT_BUYER_CALL.ordinal()] = 2;
        // Tables 3, 5 and 6 are keyed by DialogType, TransitionAnimation and RequestResult.Status.
        // Each is sized by its own enum's values().length.
        $EnumSwitchMapping$3 = new int[DialogType.values().length];
        $EnumSwitchMapping$3[DialogType.CONFIRM_REMOVE_ALL_ORDER_ITEMS.ordinal()] = 1;
        $EnumSwitchMapping$3[DialogType.BUYER_CALL_UPDATE_ORDER_ERROR.ordinal()] = 2;
        $EnumSwitchMapping$3[DialogType.UPDATE_ORDER_CONFIRM_BUYER_CALL.ordinal()] = 3;
        $EnumSwitchMapping$4 = new int[ManifestType.values().length];
        $EnumSwitchMapping$4[ManifestType.REGULAR.ordinal()] = 1;
        $EnumSwitchMapping$4[ManifestType.MERCHANT_BUYER_CALL.ordinal()] = 2;
        $EnumSwitchMapping$5 = new int[TransitionAnimation.values().length];
        $EnumSwitchMapping$5[TransitionAnimation.EXIT_CIRCULAR_REVEAL.ordinal()] = 1;
        $EnumSwitchMapping$5[TransitionAnimation.ENTER_SLIDE_UP.ordinal()] = 2;
        $EnumSwitchMapping$5[TransitionAnimation.EXIT_SLIDE_DOWN.ordinal()] = 3;
        // Here ERROR gets its own case, 2. Any other Status constant reads 0.
        $EnumSwitchMapping$6 = new int[RequestResult.Status.values().length];
        $EnumSwitchMapping$6[RequestResult.Status.SUCCESS.ordinal()] = 1;
        $EnumSwitchMapping$6[RequestResult.Status.ERROR.ordinal()] = 2;
    }
}
