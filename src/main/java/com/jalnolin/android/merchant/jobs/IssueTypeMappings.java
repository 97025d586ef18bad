/*
 * Builds four ordinal tables over IssueType, each covering its own subset of constants for one
 * switch; a constant missing from a table reads 0 there, and the same constant can hold different
 * case numbers across tables.
 */
package com.jalnolin.android.merchant.jobs;

import com.jalnolin.android.merchant.service.model.issue.IssueType;

/**
 * Ordinal lookup tables for switches over {@link IssueType}.
 */
public final class IssueTypeMappings {
    /**
     * Covers price and modifier out-of-stock issues: MENU_PRICE_WRONG is 1,
     * MODIFIER_CHOICE_PRICE_WRONG is 2, and the permanent and temporary modifier out-of-stock
     * types are 3 and 4.
     */
    public static final int[] $EnumSwitchMapping$0 = new int[IssueType.values().length];
    public static final int[] $EnumSwitchMapping$1;
    public static final int[] $EnumSwitchMapping$2;
    public static final int[] $EnumSwitchMapping$3;

    static {
        $EnumSwitchMapping$0[IssueType.MENU_PRICE_WRONG.ordinal()] = 1;
        $EnumSwitchMapping$0[IssueType.MODIFIER_CHOICE_PRICE_WRONG.ordinal()] = 2;
        $EnumSwitchMapping$0[IssueType.MODIFIER_CHOICE_ISSUE_OUT_OF_STOCK_PERM.ordinal()] = 3;
        $EnumSwitchMapping$0[IssueType.MODIFIER_CHOICE_ISSUE_OUT_OF_STOCK_TEMP.ordinal()] = 4;
        $EnumSwitchMapping$1 = new int[IssueType.values().length];
        // Only the three ROVER_ issue types are listed; any other type yields 0.
        $EnumSwitchMapping$1[IssueType.ROVER_TALK_TO_AGENT.ordinal()] = 1;
        $EnumSwitchMapping$1[IssueType.ROVER_ORDER_TOO_LARGE.ordinal()] = 2;
        $EnumSwitchMapping$1[IssueType.ROVER_TOO_BUSY.ordinal()] = 3;
        $EnumSwitchMapping$2 = new int[IssueType.values().length];
        // Reorders the modifier issues: MODIFIER_CHOICE_PRICE_WRONG, case 2 in the first table, is
        // case 3 here and case 8 in the last table.
        $EnumSwitchMapping$2[IssueType.MODIFIER_CHOICE_ISSUE_OUT_OF_STOCK_PERM.ordinal()] = 1;
        $EnumSwitchMapping$2[IssueType.MODIFIER_CHOICE_ISSUE_OUT_OF_STOCK_TEMP.ordinal()] = 2;
        $EnumSwitchMapping$2[IssueType.MODIFIER_CHOICE_PRICE_WRONG.ordinal()] = 3;
        $EnumSwitchMapping$3 = new int[IssueType.values().length];
        // The widest table, with nine constants numbered 1 to 9; none of the ROVER_ types appears,
        // so they read 0 here.
        $EnumSwitchMapping$3[IssueType.MENU_PRICE_WRONG.ordinal()] = 1;
        $EnumSwitchMapping$3[IssueType.OUT_OF_STOCK_TEMP.ordinal()] = 2;
        $EnumSwitchMapping$3[IssueType.OUT_OF_STOCK_PERM.ordinal()] = 3;
        $EnumSwitchMapping$3[IssueType.SPECIAL_INST_PRICE_CHANGE.ordinal()] = 4;
        $EnumSwitchMapping$3[IssueType.SPECIAL_INST_CANNOT_HONOR.ordinal()] = 5;
        $EnumSwitchMapping$3[IssueType.MODIFIER_CHOICE_ISSUE_OUT_OF_STOCK_PERM.ordinal()] = 6;
        $EnumSwitchMapping$3[IssueType.MODIFIER_CHOICE_ISSUE_OUT_OF_STOCK_TEMP.ordinal()] = 7;
        $EnumSwitchMapping$3[IssueType.MODIFIER_CHOICE_PRICE_WRONG.ordinal()] = 8;
        $EnumSwitchMapping$3[IssueType.MODIFIER_CHOICE_ISSUE_OTHER.ordinal()] = 9;
    }
}
