/*
 * Gives ten VariantName constants fixed case numbers from 1 to 10 in a static int array indexed by
 * ordinal, filled once when the class initializes.
 */
package com.jalnolin.android.merchant.debug;

import com.jalnolin.android.merchant.variant.VariantName;

// Ordinal lookup table for switches over ExperimentVariant.
public final class DebugVariantMapping {
  /**
   * Sized from values().length so that every ordinal is a valid index; constants not assigned
   * below keep 0, and VARIANT_ALLOWS_POS_PUSH, for example, maps to 4.
   */
  public static final int[] $EnumSwitchMapping$0 = new int[VariantName.values().length];

  static {
    $EnumSwitchMapping$0[VariantName.VARIANT_ALLOWS_AUTO_CONFIRM.ordinal()] = 1;
    $EnumSwitchMapping$0[VariantName.VARIANT_ALLOWS_AUTO_CONFIRM_PRINTER_NOT_REQUIRED.ordinal()] = 2;
    $EnumSwitchMapping$0[VariantName.VARIANT_CHIME_WITH_AUTO_CONFIRM.ordinal()] = 3;
    $EnumSwitchMapping$0[VariantName.VARIANT_ALLOWS_POS_PUSH.ordinal()] = 4;
    $EnumSwitchMapping$0[VariantName.VARIANT_AUTO_CLOSE_ORDERS.ordinal()] = 5;
    $EnumSwitchMapping$0[VariantName.VARIANT_ALLOWS_MERCHANT_BUYER_COMMS.ordinal()] = 6;
    $EnumSwitchMapping$0[VariantName.VARIANT_PLACE_ON_CATALOG_API.ordinal()] = 7;
    $EnumSwitchMapping$0[VariantName.VARIANT_PLACE_FULFILLS_OWN_DELIVERIES.ordinal()] = 8;
    $EnumSwitchMapping$0[VariantName.VARIANT_CURBSIDE_HANDOFF_NOTIFICATION_BUFFER.ordinal()] = 9;
    $EnumSwitchMapping$0[VariantName.VARIANT_MERCHANT_JALNOLIN_TEXT_SUBFLOW.ordinal()] = 10;
  }
}
