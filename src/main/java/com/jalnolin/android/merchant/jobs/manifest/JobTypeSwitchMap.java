package com.jalnolin.android.merchant.jobs.manifest;

public final class JobTypeSwitchMap {
  public static final int[] $EnumSwitchMapping$0 = new int[IssueModeType.values().length];

  static {
    // Both listed IssueModeType constants are numbered. A constant added later reads 0 until it is
    // listed here.
    $EnumSwitchMapping$0[IssueModeType.REGULAR.ordinal()] = 1;
    $EnumSwitchMapping$0[IssueModeType.MERCHANT_BUYER_CALL.ordinal()] = 2;
  }
}
