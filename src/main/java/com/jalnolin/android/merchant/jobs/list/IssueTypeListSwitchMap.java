/*
 * Holds six static lookup tables that turn an enum constant into a small case number by indexing
 * with its ordinal(). Table 0 numbers six merchant-buyer IssueType constants 1 to 6, and tables 1
 * to 5 each map IssueModeType REGULAR to 1 and MERCHANT_BUYER_CALL to 2. All are filled once in
 * the static initializer when the class first loads, and any constant not listed reads 0.
 */
package com.jalnolin.android.merchant.jobs.list;

import com.jalnolin.android.merchant.jobs.manifest.IssueModeType;
import com.jalnolin.android.merchant.service.model.issue.IssueType;

public final class IssueTypeListSwitchMap {
  /**
   * Sized by IssueType.values().length so every ordinal is a valid index; for example
   * MERCHANT_BUYER_ITEM_MODIFIED reads 6, while OUT_OF_STOCK_TEMP reads 0.
   */
  public static final int[] $EnumSwitchMapping$0 = new int[IssueType.values().length];
  public static final int[] $EnumSwitchMapping$1;
  public static final int[] $EnumSwitchMapping$2;
  public static final int[] $EnumSwitchMapping$3;
  public static final int[] $EnumSwitchMapping$4;
  public static final int[] $EnumSwitchMapping$5;

  static {
    $EnumSwitchMapping$0[IssueType.MERCHANT_BUYER_ORDER_ITEM_REMOVE.ordinal()] = 1;
    $EnumSwitchMapping$0[IssueType.MERCHANT_BUYER_SPECIAL_INSTRUCTIONS_REMOVE.ordinal()] = 2;
    $EnumSwitchMapping$0[IssueType.MERCHANT_BUYER_UPDATE_SPECIAL_INSTRUCTIONS_PRICE.ordinal()] = 3;
    $EnumSwitchMapping$0[IssueType.MERCHANT_BUYER_MODIFIER_REMOVE.ordinal()] = 4;
    $EnumSwitchMapping$0[IssueType.MERCHANT_BUYER_ITEM_REPLACED.ordinal()] = 5;
    $EnumSwitchMapping$0[IssueType.MERCHANT_BUYER_ITEM_MODIFIED.ordinal()] = 6;
    // Tables 1 to 5 hold the same two entries, but each is a separate array, so writing to one
    // leaves the others unchanged.
    $EnumSwitchMapping$1 = new int[IssueModeType.values().length];
    $EnumSwitchMapping$1[IssueModeType.REGULAR.ordinal()] = 1;
    $EnumSwitchMapping$1[IssueModeType.MERCHANT_BUYER_CALL.ordinal()] = 2;
    $EnumSwitchMapping$2 = new int[IssueModeType.values().length];
    $EnumSwitchMapping$2[IssueModeType.REGULAR.ordinal()] = 1;
    $EnumSwitchMapping$2[IssueModeType.MERCHANT_BUYER_CALL.ordinal()] = 2;
    $EnumSwitchMapping$3 = new int[IssueModeType.values().length];
    $EnumSwitchMapping$3[IssueModeType.REGULAR.ordinal()] = 1;
    $EnumSwitchMapping$3[IssueModeType.MERCHANT_BUYER_CALL.ordinal()] = 2;
    $EnumSwitchMapping$4 = new int[IssueModeType.values().length];
    $EnumSwitchMapping$4[IssueModeType.REGULAR.ordinal()] = 1;
    $EnumSwitchMapping$4[IssueModeType.MERCHANT_BUYER_CALL.ordinal()] = 2;
    $EnumSwitchMapping$5 = new int[IssueModeType.values().length];
    $EnumSwitchMapping$5[IssueModeType.REGULAR.ordinal()] = 1;
    $EnumSwitchMapping$5[IssueModeType.MERCHANT_BUYER_CALL.ordinal()] = 2;
  }
}
