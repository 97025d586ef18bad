/*
 * Builds two ordinal-indexed tables of case numbers: the first matches CompletionMappings for
 * JobManifestType, and the second numbers five IssueType constants from 1 to 5.
 */
package com.jalnolin.android.merchant.jobs.manifest.adapter;

import com.jalnolin.android.merchant.jobs.manifest.JobManifestType;
import com.jalnolin.android.merchant.service.model.issue.IssueType;

public final class MissingItemMappings {
    public static final int[] $EnumSwitchMapping$0 = new int[JobManifestType.values().length];
    public static final int[] $EnumSwitchMapping$1;

    static {
        $EnumSwitchMapping$0[JobManifestType.MISSING_ITEM.ordinal()] = 1;
        $EnumSwitchMapping$0[JobManifestType.COMPLETED.ordinal()] = 2;
        // Issue types outside these five, such as SPECIAL_INST_CANNOT_HONOR or the modifier choice
        // kinds, read 0.
        $EnumSwitchMapping$1 = new int[IssueType.values().length];
        $EnumSwitchMapping$1[IssueType.ITEM_MISSING.ordinal()] = 1;
        $EnumSwitchMapping$1[IssueType.MODIFIER_GROUP_ISSUE.ordinal()] = 2;
        $EnumSwitchMapping$1[IssueType.OUT_OF_STOCK_TEMP.ordinal()] = 3;
        $EnumSwitchMapping$1[IssueType.OUT_OF_STOCK_PERM.ordinal()] = 4;
        $EnumSwitchMapping$1[IssueType.MENU_PRICE_WRONG.ordinal()] = 5;
    }
}
