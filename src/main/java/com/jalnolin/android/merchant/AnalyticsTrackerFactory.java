/*
 * Builds the AnalyticsTracker by passing the current Application to
 * AppModule.provideAnalyticsTracker and rejecting a null result. Nothing is cached here, because
 * each get call runs the module method again. Any sharing of one tracker therefore depends on the
 * caller wrapping this factory, as AppComponent does with single.
 */
package com.jalnolin.android.merchant;

import android.app.Application;
import com.jalnolin.android.merchant.analytics.AnalyticsTracker;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Supplies AnalyticsTracker from AppModule.provideAnalyticsTracker, given the Application.
 */
public final class AnalyticsTrackerFactory implements Factory<AnalyticsTracker> {
  private final AppModule module;

  private final Provider<Application> applicationProvider;

  public AnalyticsTrackerFactory(AppModule module, Provider<Application> applicationProvider) {
    this.module = module;
    this.applicationProvider = applicationProvider;
  }

  @Override
  public AnalyticsTracker get() {
    // Application is fetched on every call. A null tracker throws NullPointerException rather than
    // reaching consumers.
    return Preconditions.checkNotNull(module.provideAnalyticsTracker(applicationProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Static creator that AppComponent calls. It only stores both arguments and builds nothing.
   */
  public static AnalyticsTrackerFactory create(AppModule module,
      Provider<Application> applicationProvider) {
    return new AnalyticsTrackerFactory(module, applicationProvider);
  }
}
