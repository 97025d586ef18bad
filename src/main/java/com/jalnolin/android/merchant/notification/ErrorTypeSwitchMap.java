/*
 * Numbers the three error NotificationType constants 1 to 3 in a table indexed by ordinal, filled
 * once at class load; every other NotificationType reads 0.
 */
package com.jalnolin.android.merchant.notification;

import com.jalnolin.android.merchant.service.model.notifications.NotificationType;

/**
 * Ordinal lookup table for switches over error {@link NotificationType}s.
 */
public final class ErrorTypeSwitchMap {
  public static final int[] $EnumSwitchMapping$0 = new int[NotificationType.values().length];

  static {
    $EnumSwitchMapping$0[NotificationType.ERROR_BATTERY.ordinal()] = 1;
    $EnumSwitchMapping$0[NotificationType.ERROR_INTERNET.ordinal()] = 2;
    $EnumSwitchMapping$0[NotificationType.ERROR_PRINTER.ordinal()] = 3;
  }
}
