/*
 * Builds one ordinal-indexed IssueType table giving fifteen issue types the case numbers 1 to 15;
 * any other type, such as MERCHANT_BUYER_ITEM_MODIFIED, reads 0.
 */
package com.jalnolin.android.merchant.jobs.manifest.issues;

import com.jalnolin.android.merchant.service.model.issue.IssueType;

public final class IssueTypeMappings {
    public static final int[] $EnumSwitchMapping$0 = new int[IssueType.values().length];

    static {
        // Item and modifier choice variants sit next to each other: temporary out of stock takes 1
        // and 2, permanent out of stock 3 and 4, and wrong price 5 and 6.
        $EnumSwitchMapping$0[IssueType.OUT_OF_STOCK_TEMP.ordinal()] = 1;
        $EnumSwitchMapping$0[IssueType.MODIFIER_CHOICE_ISSUE_OUT_OF_STOCK_TEMP.ordinal()] = 2;
        $EnumSwitchMapping$0[IssueType.OUT_OF_STOCK_PERM.ordinal()] = 3;
        $EnumSwitchMapping$0[IssueType.MODIFIER_CHOICE_ISSUE_OUT_OF_STOCK_PERM.ordinal()] = 4;
        $EnumSwitchMapping$0[IssueType.MENU_PRICE_WRONG.ordinal()] = 5;
        $EnumSwitchMapping$0[IssueType.MODIFIER_CHOICE_PRICE_WRONG.ordinal()] = 6;
        // Special instruction kinds take 7 to 9, then missing item and modifier group take 10 and
        // 11, buyer removals 12 to 14, and item replacement 15.
        $EnumSwitchMapping$0[IssueType.SPECIAL_INST_CANNOT_HONOR.ordinal()] = 7;
        $EnumSwitchMapping$0[IssueType.SPECIAL_INST_PRICE_CHANGE.ordinal()] = 8;
        $EnumSwitchMapping$0[IssueType.MERCHANT_BUYER_UPDATE_SPECIAL_INSTRUCTIONS_PRICE.ordinal()] = 9;
        $EnumSwitchMapping$0[IssueType.ITEM_MISSING.ordinal()] = 10;
        $EnumSwitchMapping$0[IssueType.MODIFIER_GROUP_ISSUE.ordinal()] = 11;
        $EnumSwitchMapping$0[IssueType.MERCHANT_BUYER_ORDER_ITEM_REMOVE.ordinal()] = 12;
        $EnumSwitchMapping$0[IssueType.MERCHANT_BUYER_MODIFIER_REMOVE.ordinal()] = 13;
        $EnumSwitchMapping$0[IssueType.MERCHANT_BUYER_SPECIAL_INSTRUCTIONS_REMOVE.ordinal()] = 14;
        $EnumSwitchMapping$0[IssueType.MERCHANT_BUYER_ITEM_REPLACED.ordinal()] = 15;
    }
}
