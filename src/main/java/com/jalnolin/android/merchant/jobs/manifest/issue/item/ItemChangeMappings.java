/*
 * Builds two IssueType tables covering the same two buyer item changes, each indexed by ordinal,
 * with 0 for every other type.
 */
package com.jalnolin.android.merchant.jobs.manifest.issue.item;

import com.jalnolin.android.merchant.service.model.issue.IssueType;

public final class ItemChangeMappings {
    public static final int[] $EnumSwitchMapping$0 = new int[IssueType.values().length];
    public static final int[] $EnumSwitchMapping$1;

    static {
        $EnumSwitchMapping$0[IssueType.MERCHANT_BUYER_ITEM_REPLACED.ordinal()] = 1;
        $EnumSwitchMapping$0[IssueType.MERCHANT_BUYER_ITEM_MODIFIED.ordinal()] = 2;
        // The numbers are swapped relative to the first table: MODIFIED reads 1 here but 2 there,
        // and REPLACED the reverse.
        $EnumSwitchMapping$1 = new int[IssueType.values().length];
        $EnumSwitchMapping$1[IssueType.MERCHANT_BUYER_ITEM_MODIFIED.ordinal()] = 1;
        $EnumSwitchMapping$1[IssueType.MERCHANT_BUYER_ITEM_REPLACED.ordinal()] = 2;
    }
}
