/*
 * Maps five NotificationType constants to 1 through 5 by ordinal, filled at class load, leaving
 * all others 0.
 */
package com.jalnolin.android.merchant.notification;

import com.jalnolin.android.merchant.service.model.notifications.NotificationType;

/**
 * Ordinal lookup table for switches over {@link NotificationType}.
 */
public final class NotificationTypeSwitchMap {
  public static final int[] $EnumSwitchMapping$0 = new int[NotificationType.values().length];

  static {
    // The numbering differs from ErrorTypeSwitchMap: ERROR_BATTERY is 4 here but 1 there, so the
    // two tables are not interchangeable.
    $EnumSwitchMapping$0[NotificationType.CANCELLED.ordinal()] = 1;
    $EnumSwitchMapping$0[NotificationType.MISSING_ITEM_REPORTED.ordinal()] = 2;
    $EnumSwitchMapping$0[NotificationType.ERROR_PRINTER.ordinal()] = 3;
    $EnumSwitchMapping$0[NotificationType.ERROR_BATTERY.ordinal()] = 4;
    $EnumSwitchMapping$0[NotificationType.ERROR_INTERNET.ordinal()] = 5;
  }
}
