package com.jalnolin.android.merchant.firebase;

import com.jalnolin.android.merchant.analytics.AnalyticsTracker;
import com.jalnolin.android.merchant.util.AppPreferences;

/**
 * Every get() builds a new RemoteConfigManager. Both providers are read at that moment, not at
 * construction.
 */
public final class RemoteConfigSyncFactory implements e.a.b_2<RemoteConfigManager> {
  private final h.a.a<AppPreferences> repositoryProvider;

  private final h.a.a<AnalyticsTracker> bridgeProvider;

  public RemoteConfigSyncFactory(h.a.a<AppPreferences> repositoryProvider,
      h.a.a<AnalyticsTracker> bridgeProvider) {
    this.repositoryProvider = repositoryProvider;
    this.bridgeProvider = bridgeProvider;
  }

  @Override
  public RemoteConfigManager get() {
    return new RemoteConfigManager(repositoryProvider.get(), bridgeProvider.get());
  }

  /**
   * This only wraps the constructor, so it keeps the same argument order.
   */
  public static RemoteConfigSyncFactory create(
      h.a.a<AppPreferences> repositoryProvider, h.a.a<AnalyticsTracker> bridgeProvider) {
    return new RemoteConfigSyncFactory(repositoryProvider, bridgeProvider);
  }
}
