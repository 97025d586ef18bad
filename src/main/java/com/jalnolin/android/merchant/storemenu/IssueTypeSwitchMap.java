/*
 * Maps IssueType ordinals to small case numbers for switches: table 0 gives permanent and
 * temporary out-of-stock 1 and 2, and table 1 adds wrong price as 3. Any other type reads 0, which
 * no case matches, so it takes the default branch.
 */
package com.jalnolin.android.merchant.storemenu;

import com.jalnolin.android.merchant.service.model.issue.IssueType;

/**
 * Ordinal lookup tables for switches over {@link IssueType}.
 */
public final class IssueTypeSwitchMap {
    public static final int[] $EnumSwitchMapping$0 = new int[IssueType.values().length];
    public static final int[] $EnumSwitchMapping$1;

    static {
        $EnumSwitchMapping$0[IssueType.MODIFIER_CHOICE_ISSUE_OUT_OF_STOCK_PERM.ordinal()] = 1;
        $EnumSwitchMapping$0[IssueType.MODIFIER_CHOICE_ISSUE_OUT_OF_STOCK_TEMP.ordinal()] = 2;
        $EnumSwitchMapping$1 = new int[IssueType.values().length];
        $EnumSwitchMapping$1[IssueType.MODIFIER_CHOICE_ISSUE_OUT_OF_STOCK_PERM.ordinal()] = 1;
        $EnumSwitchMapping$1[IssueType.MODIFIER_CHOICE_ISSUE_OUT_OF_STOCK_TEMP.ordinal()] = 2;
        $EnumSwitchMapping$1[IssueType.MODIFIER_CHOICE_PRICE_WRONG.ordinal()] = 3;
    }
}
