/*
 * Five ordinal-indexed tables turn HelpCenterSource, OnBoardStatus.ErrorReason and Result.Status
 * constants into case numbers. All are filled once in the static block when the class loads. Each
 * table serves its own switch, and any constant left unassigned reads 0.
 */
package com.jalnolin.android.merchant.onboard;

import com.jalnolin.android.merchant.helpsupport.HelpCenterSource;
import com.jalnolin.android.merchant.service.model.onboard.OnBoardStatus;
import com.jalnolin.android.merchant.service.util.Result;

/** Ordinal lookup tables for switches over enums. */
public final class OnBoardSwitchMaps {
    /**
     * Tables 0, 1 and 4 hold the same HelpCenterSource mapping in separate arrays, so editing one
     * leaves the others unchanged.
     */
    public static final int[] $EnumSwitchMapping$0 = new int[HelpCenterSource.values().length];
    /**
     * Tables 1 to 4 are blank finals, so the static block must assign each of them exactly once.
     */
    public static final int[] $EnumSwitchMapping$1;
    public static final int[] $EnumSwitchMapping$2;
    public static final int[] $EnumSwitchMapping$3;
    public static final int[] $EnumSwitchMapping$4;

    static {
        $EnumSwitchMapping$0[HelpCenterSource.PRIVACY_POLICY.ordinal()] = 1;
        $EnumSwitchMapping$0[HelpCenterSource.BECOME_A_PARTNER.ordinal()] = 2;
        $EnumSwitchMapping$1 = new int[HelpCenterSource.values().length];
        $EnumSwitchMapping$1[HelpCenterSource.PRIVACY_POLICY.ordinal()] = 1;
        $EnumSwitchMapping$1[HelpCenterSource.BECOME_A_PARTNER.ordinal()] = 2;
        // MERCHANT_NOT_FOUND reads 1 and MULTIPLE_MERCHANTS reads 2; any other ErrorReason reads
        // 0.
        $EnumSwitchMapping$2 = new int[OnBoardStatus.ErrorReason.values().length];
        $EnumSwitchMapping$2[OnBoardStatus.ErrorReason.MERCHANT_NOT_FOUND.ordinal()] = 1;
        $EnumSwitchMapping$2[OnBoardStatus.ErrorReason.MULTIPLE_MERCHANTS.ordinal()] = 2;
        // Only SUCCESS is mapped here, so ERROR reads 0, unlike ResultSwitchMap, where ERROR reads
        // 2.
        $EnumSwitchMapping$3 = new int[Result.Status.values().length];
        $EnumSwitchMapping$3[Result.Status.SUCCESS.ordinal()] = 1;
        $EnumSwitchMapping$4 = new int[HelpCenterSource.values().length];
        $EnumSwitchMapping$4[HelpCenterSource.PRIVACY_POLICY.ordinal()] = 1;
        $EnumSwitchMapping$4[HelpCenterSource.BECOME_A_PARTNER.ordinal()] = 2;
    }
}
