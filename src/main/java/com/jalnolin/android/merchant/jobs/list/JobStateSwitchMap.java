/*
 * Three ordinal lookup tables, filled once when the class loads, each numbering NEW, CONFIRMED and
 * READY as 1, 2 and 3. The first two are indexed by JobManifestType ordinals and the third by
 * JobStore.JobCategory ordinals, so each table must be indexed with the enum it was built from,
 * and any other constant reads 0.
 */
package com.jalnolin.android.merchant.jobs.list;

import com.jalnolin.android.merchant.jobs.JobStore;
import com.jalnolin.android.merchant.jobs.manifest.JobManifestType;

public final class JobStateSwitchMap {
  public static final int[] $EnumSwitchMapping$0 = new int[JobManifestType.values().length];
  public static final int[] $EnumSwitchMapping$1;
  public static final int[] $EnumSwitchMapping$2;

  static {
    $EnumSwitchMapping$0[JobManifestType.NEW.ordinal()] = 1;
    $EnumSwitchMapping$0[JobManifestType.CONFIRMED.ordinal()] = 2;
    $EnumSwitchMapping$0[JobManifestType.READY.ordinal()] = 3;
    // Same contents as table 0, held in a separate array.
    $EnumSwitchMapping$1 = new int[JobManifestType.values().length];
    $EnumSwitchMapping$1[JobManifestType.NEW.ordinal()] = 1;
    $EnumSwitchMapping$1[JobManifestType.CONFIRMED.ordinal()] = 2;
    $EnumSwitchMapping$1[JobManifestType.READY.ordinal()] = 3;
    // This third table is keyed by JobStore.JobCategory, not JobManifestType, so its length follows that
    // enum.
    $EnumSwitchMapping$2 = new int[JobStore.JobCategory.values().length];
    $EnumSwitchMapping$2[JobStore.JobCategory.NEW.ordinal()] = 1;
    $EnumSwitchMapping$2[JobStore.JobCategory.CONFIRMED.ordinal()] = 2;
    $EnumSwitchMapping$2[JobStore.JobCategory.READY.ordinal()] = 3;
  }
}
