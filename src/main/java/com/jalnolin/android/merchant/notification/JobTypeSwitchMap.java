package com.jalnolin.android.merchant.notification;

import com.jalnolin.android.merchant.jobs.JobType;

/**
 * Ordinal lookup tables for switches over {@link JobType}.
 */
public final class JobTypeSwitchMap {
  public static final int[] $EnumSwitchMapping$0 = new int[JobType.values().length];
  public static final int[] $EnumSwitchMapping$1;
  public static final int[] $EnumSwitchMapping$2;

  static {
    $EnumSwitchMapping$0[JobType.ROVER_PICKUP.ordinal()] = 1;
    $EnumSwitchMapping$1 = new int[JobType.values().length];
    $EnumSwitchMapping$1[JobType.OPEN_PROMPT_CHECK.ordinal()] = 1;
    $EnumSwitchMapping$1[JobType.UNTHROTTLE_PLACE_CHECK.ordinal()] = 2;
    $EnumSwitchMapping$2 = new int[JobType.values().length];
    $EnumSwitchMapping$2[JobType.OPEN_PROMPT_CHECK.ordinal()] = 1;
    $EnumSwitchMapping$2[JobType.UNTHROTTLE_PLACE_CHECK.ordinal()] = 2;
  }
}
