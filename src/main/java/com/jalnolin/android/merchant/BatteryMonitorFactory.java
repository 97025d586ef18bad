/*
 * Builds a BatteryMonitor through AppModule.provideBatteryMonitor, feeding it the Application and
 * AnalyticsTracker pulled from their Providers. Nothing is resolved at construction; each get()
 * fetches both inputs and calls the module anew.
 */
package com.jalnolin.android.merchant;

import android.app.Application;
import com.jalnolin.android.merchant.analytics.AnalyticsTracker;
import com.jalnolin.android.merchant.battery.BatteryMonitor;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class BatteryMonitorFactory implements Factory<BatteryMonitor> {
  private final AppModule module;

  private final Provider<Application> applicationProvider;

  private final Provider<AnalyticsTracker> analyticsTrackerProvider;

  public BatteryMonitorFactory(AppModule module, Provider<Application> applicationProvider,
      Provider<AnalyticsTracker> analyticsTrackerProvider) {
    this.module = module;
    this.applicationProvider = applicationProvider;
    this.analyticsTrackerProvider = analyticsTrackerProvider;
  }

  @Override
  public BatteryMonitor get() {
    // Application is fetched before AnalyticsTracker because Java evaluates arguments left to
    // right; a null result from the module makes checkNotNull throw NullPointerException with the
    // given message.
    return Preconditions.checkNotNull(
        module.provideBatteryMonitor(applicationProvider.get(), analyticsTrackerProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static BatteryMonitorFactory create(AppModule module,
      Provider<Application> applicationProvider, Provider<AnalyticsTracker> analyticsTrackerProvider) {
    return new BatteryMonitorFactory(module, applicationProvider, analyticsTrackerProvider);
  }
}
