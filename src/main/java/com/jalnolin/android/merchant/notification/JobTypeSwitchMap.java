/*
 * Three tables indexed by JobEvent ordinal, each sized to values().length and filled at class
 * load; unlisted events read 0.
 */
package com.jalnolin.android.merchant.notification;

import com.jalnolin.android.merchant.jobs.JobEvent;

/**
 * Ordinal lookup tables for switches over {@link JobType}.
 */
public final class JobTypeSwitchMap {
  public static final int[] $EnumSwitchMapping$0 = new int[JobEvent.values().length];
  public static final int[] $EnumSwitchMapping$1;
  public static final int[] $EnumSwitchMapping$2;

  static {
    $EnumSwitchMapping$0[JobEvent.ROVER_PICKUP.ordinal()] = 1;
    $EnumSwitchMapping$1 = new int[JobEvent.values().length];
    $EnumSwitchMapping$1[JobEvent.OPEN_PROMPT_CHECK.ordinal()] = 1;
    $EnumSwitchMapping$1[JobEvent.UNTHROTTLE_PLACE_CHECK.ordinal()] = 2;
    // This table repeats the previous one, with OPEN_PROMPT_CHECK at 1 and UNTHROTTLE_PLACE_CHECK
    // at 2, but it is a separate array.
    $EnumSwitchMapping$2 = new int[JobEvent.values().length];
    $EnumSwitchMapping$2[JobEvent.OPEN_PROMPT_CHECK.ordinal()] = 1;
    $EnumSwitchMapping$2[JobEvent.UNTHROTTLE_PLACE_CHECK.ordinal()] = 2;
  }
}
