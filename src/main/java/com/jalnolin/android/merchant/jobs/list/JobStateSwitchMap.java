package com.jalnolin.android.merchant.jobs.list;

import com.jalnolin.android.merchant.jobs.JobStatus;
import com.jalnolin.android.merchant.jobs.manifest.ManifestState;

/**
 * Each array maps an enum ordinal to a case number starting at 1. Unlisted constants keep the
 * array's default 0, which no listed case uses.
 */
public final class JobStateSwitchMap {
  public static final int[] $EnumSwitchMapping$0 = new int[ManifestState.values().length];
  public static final int[] $EnumSwitchMapping$1;
  public static final int[] $EnumSwitchMapping$2;

  static {
    $EnumSwitchMapping$0[ManifestState.NEW.ordinal()] = 1;
    $EnumSwitchMapping$0[ManifestState.CONFIRMED.ordinal()] = 2;
    $EnumSwitchMapping$0[ManifestState.READY.ordinal()] = 3;
    $EnumSwitchMapping$1 = new int[ManifestState.values().length];
    $EnumSwitchMapping$1[ManifestState.NEW.ordinal()] = 1;
    $EnumSwitchMapping$1[ManifestState.CONFIRMED.ordinal()] = 2;
    $EnumSwitchMapping$1[ManifestState.READY.ordinal()] = 3;
    // This third table is keyed by JobStatus.State, not ManifestState, so its length follows that
    // enum.
    $EnumSwitchMapping$2 = new int[JobStatus.State.values().length];
    $EnumSwitchMapping$2[JobStatus.State.NEW.ordinal()] = 1;
    $EnumSwitchMapping$2[JobStatus.State.CONFIRMED.ordinal()] = 2;
    $EnumSwitchMapping$2[JobStatus.State.READY.ordinal()] = 3;
  }
}
