package com.jalnolin.android.merchant.jobs.manifest;

public final class JobTypeSwitchMap {
  public static final int[] $EnumSwitchMapping$0 = new int[ManifestType.values().length];

  static {
    // Both listed ManifestType constants are numbered. A constant added later reads 0 until it is
    // listed here.
    $EnumSwitchMapping$0[ManifestType.REGULAR.ordinal()] = 1;
    $EnumSwitchMapping$0[ManifestType.MERCHANT_BUYER_CALL.ordinal()] = 2;
  }
}
