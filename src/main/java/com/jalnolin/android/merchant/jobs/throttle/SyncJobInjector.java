/*
 * Static helpers that set the place repository and throttle repository fields of a
 * ThrottleViewModel, each by plain assignment of its argument with no null check.
 */
package com.jalnolin.android.merchant.jobs.throttle;

import com.jalnolin.android.merchant.sync.PlaceRepository;

public final class SyncJobInjector {
  public static void injectPlaceManager(ThrottleViewModel instance,
      PlaceRepository syncHelper) {
    instance.placeManager = syncHelper;
  }

  public static void injectThrottleRepository(ThrottleViewModel instance, ThrottleRepository syncJob) {
    instance.throttleRepository = syncJob;
  }
}
