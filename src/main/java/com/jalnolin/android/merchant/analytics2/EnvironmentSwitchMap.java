package com.jalnolin.android.merchant.analytics2;

import com.jalnolin.android.merchant.analytics.AnalyticsConfig;

/**
 * Ordinal lookup tables for switches over the server environment.
 */
public final class EnvironmentSwitchMap {
  /**
   * Loading this class loads AnalyticsConfig.Environment, because the table length comes from
   * values().
   */
  public static final int[] $EnumSwitchMapping$0 =
      new int[AnalyticsConfig.Environment.values().length];
  public static final int[] $EnumSwitchMapping$1;
  public static final int[] $EnumSwitchMapping$2;

  static {
    $EnumSwitchMapping$0[AnalyticsConfig.Environment.DEV.ordinal()] = 1;
    $EnumSwitchMapping$0[AnalyticsConfig.Environment.STAGE.ordinal()] = 2;
    $EnumSwitchMapping$0[AnalyticsConfig.Environment.PRODUCTION.ordinal()] = 3;
    // Tables 1 and 2 mark only PRODUCTION; DEV and STAGE read 0 in both.
    $EnumSwitchMapping$1 = new int[AnalyticsConfig.Environment.values().length];
    $EnumSwitchMapping$1[AnalyticsConfig.Environment.PRODUCTION.ordinal()] = 1;
    $EnumSwitchMapping$2 = new int[AnalyticsConfig.Environment.values().length];
    $EnumSwitchMapping$2[AnalyticsConfig.Environment.PRODUCTION.ordinal()] = 1;
  }
}
