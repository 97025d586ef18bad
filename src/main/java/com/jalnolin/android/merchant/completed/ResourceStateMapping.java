package com.jalnolin.android.merchant.completed;

import com.jalnolin.android.merchant.service.util.Result;

// Maps Result.Status constants to the branch indices used by when-expressions.
public final class ResourceStateMapping {
  /**
   * Sized to the Status constant count. Unlisted constants stay 0, meaning no branch. For example,
   * SUCCESS maps to 2.
   */
  public static final int[] $EnumSwitchMapping$0 = new int[Result.Status.values().length];

  static {
    $EnumSwitchMapping$0[Result.Status.LOADING.ordinal()] = 1;
    $EnumSwitchMapping$0[Result.Status.SUCCESS.ordinal()] = 2;
    $EnumSwitchMapping$0[Result.Status.ERROR.ordinal()] = 3;
  }
}
