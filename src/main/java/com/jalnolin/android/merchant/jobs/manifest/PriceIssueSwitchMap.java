/*
 * Five lookup tables filled at class load and indexed by ordinal. Table 0 numbers four
 * price-related IssueType constants 1 to 4. Tables 1 to 4 are keyed by
 * PriceChangeView.PriceChangeType and cover the same four change types, but table 1 uses its own
 * order, and only table 3 also numbers NONE, as 5. An unlisted constant reads 0 in every table.
 */
package com.jalnolin.android.merchant.jobs.manifest;

import com.jalnolin.android.merchant.service.model.issue.IssueType;

public final class PriceIssueSwitchMap {
  public static final int[] $EnumSwitchMapping$0 = new int[IssueType.values().length];
  public static final int[] $EnumSwitchMapping$1;
  public static final int[] $EnumSwitchMapping$2;
  public static final int[] $EnumSwitchMapping$3;
  public static final int[] $EnumSwitchMapping$4;

  static {
    // Covers the menu, modifier choice and both special instruction price types; out-of-stock
    // types read 0.
    $EnumSwitchMapping$0[IssueType.MENU_PRICE_WRONG.ordinal()] = 1;
    $EnumSwitchMapping$0[IssueType.MODIFIER_CHOICE_PRICE_WRONG.ordinal()] = 2;
    $EnumSwitchMapping$0[IssueType.SPECIAL_INST_PRICE_CHANGE.ordinal()] = 3;
    $EnumSwitchMapping$0[IssueType.MERCHANT_BUYER_UPDATE_SPECIAL_INSTRUCTIONS_PRICE.ordinal()] = 4;
    // Here SPECIAL_INSTRUCTION_CHARGE is 2 and OPTION_ITEM_PRICE_CHANGE is 4. In tables 2 to 4,
    // OPTION_ITEM_PRICE_CHANGE is 2 and SPECIAL_INSTRUCTION_CHARGE is 3.
    $EnumSwitchMapping$1 = new int[PriceChangeView.PriceChangeType.values().length];
    $EnumSwitchMapping$1[PriceChangeView.PriceChangeType.MENU_PRICE_CHANGE.ordinal()] = 1;
    $EnumSwitchMapping$1[PriceChangeView.PriceChangeType.SPECIAL_INSTRUCTION_CHARGE.ordinal()] = 2;
    $EnumSwitchMapping$1[PriceChangeView.PriceChangeType.MERCHANT_BUYER_UPDATE_SPECIAL_INSTRUCTION_PRICE.ordinal()] = 3;
    $EnumSwitchMapping$1[PriceChangeView.PriceChangeType.OPTION_ITEM_PRICE_CHANGE.ordinal()] = 4;
    $EnumSwitchMapping$2 = new int[PriceChangeView.PriceChangeType.values().length];
    $EnumSwitchMapping$2[PriceChangeView.PriceChangeType.MENU_PRICE_CHANGE.ordinal()] = 1;
    $EnumSwitchMapping$2[PriceChangeView.PriceChangeType.OPTION_ITEM_PRICE_CHANGE.ordinal()] = 2;
    $EnumSwitchMapping$2[PriceChangeView.PriceChangeType.SPECIAL_INSTRUCTION_CHARGE.ordinal()] = 3;
    $EnumSwitchMapping$2[PriceChangeView.PriceChangeType.MERCHANT_BUYER_UPDATE_SPECIAL_INSTRUCTION_PRICE.ordinal()] = 4;
    // Same as table 2 plus NONE at 5. In tables 1, 2 and 4, NONE reads 0 like any unlisted
    // constant.
    $EnumSwitchMapping$3 = new int[PriceChangeView.PriceChangeType.values().length];
    $EnumSwitchMapping$3[PriceChangeView.PriceChangeType.MENU_PRICE_CHANGE.ordinal()] = 1;
    $EnumSwitchMapping$3[PriceChangeView.PriceChangeType.OPTION_ITEM_PRICE_CHANGE.ordinal()] = 2;
    $EnumSwitchMapping$3[PriceChangeView.PriceChangeType.SPECIAL_INSTRUCTION_CHARGE.ordinal()] = 3;
    $EnumSwitchMapping$3[PriceChangeView.PriceChangeType.MERCHANT_BUYER_UPDATE_SPECIAL_INSTRUCTION_PRICE.ordinal()] = 4;
    $EnumSwitchMapping$3[PriceChangeView.PriceChangeType.NONE.ordinal()] = 5;
    $EnumSwitchMapping$4 = new int[PriceChangeView.PriceChangeType.values().length];
    $EnumSwitchMapping$4[PriceChangeView.PriceChangeType.MENU_PRICE_CHANGE.ordinal()] = 1;
    $EnumSwitchMapping$4[PriceChangeView.PriceChangeType.OPTION_ITEM_PRICE_CHANGE.ordinal()] = 2;
    $EnumSwitchMapping$4[PriceChangeView.PriceChangeType.SPECIAL_INSTRUCTION_CHARGE.ordinal()] = 3;
    $EnumSwitchMapping$4[PriceChangeView.PriceChangeType.MERCHANT_BUYER_UPDATE_SPECIAL_INSTRUCTION_PRICE.ordinal()] = 4;
  }
}
