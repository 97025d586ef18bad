/*
 * Writes the two manager fields of a StoreHoursViewModel directly, one static method per field, so
 * they can be filled after construction; no value is checked.
 */
package com.jalnolin.android.merchant.storehours;

import com.jalnolin.android.merchant.sync.JobSyncManager;

public final class StoreHoursFieldInjector {
  public static void injectJobSyncManager(StoreHoursViewModel target, JobSyncManager jobSyncManager) {
    target.jobSyncManager = jobSyncManager;
  }

  public static void injectStoreHoursManager(StoreHoursViewModel target,
      StoreHoursManager storeHoursManager) {
    target.storeHoursManager = storeHoursManager;
  }
}
