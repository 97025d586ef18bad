package com.jalnolin.android.merchant.notification;

/**
 * Ordinal lookup table for switches over {@link NotificationAction}.
 */
public final class NotificationActionSwitchMap {
  /**
   * NONE reads 1 and NEW_JOB reads 2; any other NotificationAction reads 0.
   */
  public static final int[] $EnumSwitchMapping$0 = new int[NotificationAction.values().length];

  static {
    $EnumSwitchMapping$0[NotificationAction.NONE.ordinal()] = 1;
    $EnumSwitchMapping$0[NotificationAction.NEW_JOB.ordinal()] = 2;
  }
}
