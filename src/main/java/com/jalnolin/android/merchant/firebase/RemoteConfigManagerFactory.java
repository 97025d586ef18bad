/*
 * Dagger factory handing an AppPreferences and an AnalyticsTracker from their providers to
 * RemoteConfigManager's constructor.
 */
package com.jalnolin.android.merchant.firebase;

import com.jalnolin.android.merchant.analytics.AnalyticsTracker;
import com.jalnolin.android.merchant.util.AppPreferences;

/**
 * Every get() builds a new RemoteConfigManager. Both providers are read at that moment, not at
 * construction.
 */
public final class RemoteConfigManagerFactory implements dagger.internal.Factory<RemoteConfigManager> {
  /**
   * Supplies the AppPreferences whose shouldFetchRemoteConfig flag the built manager reads and
   * clears.
   */
  private final javax.inject.Provider<AppPreferences> repositoryProvider;

  /**
   * Supplies the AnalyticsTracker that receives the sync success and failure reports.
   */
  private final javax.inject.Provider<AnalyticsTracker> bridgeProvider;

  public RemoteConfigManagerFactory(javax.inject.Provider<AppPreferences> repositoryProvider,
      javax.inject.Provider<AnalyticsTracker> bridgeProvider) {
    this.repositoryProvider = repositoryProvider;
    this.bridgeProvider = bridgeProvider;
  }

  @Override
  public RemoteConfigManager get() {
    // Preferences go first and the tracker second, matching RemoteConfigManager's constructor; a
    // null provider fails here, not at construction.
    return new RemoteConfigManager(repositoryProvider.get(), bridgeProvider.get());
  }

  /**
   * This only wraps the constructor, so it keeps the same argument order.
   */
  public static RemoteConfigManagerFactory create(
      javax.inject.Provider<AppPreferences> repositoryProvider, javax.inject.Provider<AnalyticsTracker> bridgeProvider) {
    return new RemoteConfigManagerFactory(repositoryProvider, bridgeProvider);
  }
}
