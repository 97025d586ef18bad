/*
 * Builds one ordinal-indexed IssueType table where SPECIAL_INST_CANNOT_HONOR reads 1,
 * SPECIAL_INST_PRICE_CHANGE reads 2 and every other issue type reads 0.
 */
package com.jalnolin.android.merchant.jobs.manifest.adapter;

import com.jalnolin.android.merchant.service.model.issue.IssueType;

public final class SpecialInstMappings {
    public static final int[] $EnumSwitchMapping$0 = new int[IssueType.values().length];

    static {
        $EnumSwitchMapping$0[IssueType.SPECIAL_INST_CANNOT_HONOR.ordinal()] = 1;
        $EnumSwitchMapping$0[IssueType.SPECIAL_INST_PRICE_CHANGE.ordinal()] = 2;
    }
}
