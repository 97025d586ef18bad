package com.jalnolin.android.merchant.analytics2;

import com.jalnolin.android.merchant.analytics.AnalyticsManager;

/**
 * Ordinal lookup tables for switches over the server environment.
 */
public final class EnvironmentSwitchMap {
  /**
   * Loading this class loads AnalyticsManager.Environment, because the table length comes from
   * values().
   */
  public static final int[] $EnumSwitchMapping$0 =
      new int[AnalyticsManager.Environment.values().length];
  public static final int[] $EnumSwitchMapping$1;
  public static final int[] $EnumSwitchMapping$2;

  static {
    $EnumSwitchMapping$0[AnalyticsManager.Environment.DEV.ordinal()] = 1;
    $EnumSwitchMapping$0[AnalyticsManager.Environment.STAGE.ordinal()] = 2;
    $EnumSwitchMapping$0[AnalyticsManager.Environment.PRODUCTION.ordinal()] = 3;
    // Tables 1 and 2 mark only PRODUCTION; DEV and STAGE read 0 in both.
    $EnumSwitchMapping$1 = new int[AnalyticsManager.Environment.values().length];
    $EnumSwitchMapping$1[AnalyticsManager.Environment.PRODUCTION.ordinal()] = 1;
    $EnumSwitchMapping$2 = new int[AnalyticsManager.Environment.values().length];
    $EnumSwitchMapping$2[AnalyticsManager.Environment.PRODUCTION.ordinal()] = 1;
  }
}
