package com.jalnolin.android.merchant.firebase;

import com.jalnolin.android.merchant.analytics.AnalyticsTracker;
import com.jalnolin.android.merchant.network.api.DeviceRegistrar;
import com.jalnolin.android.merchant.util.AppPreferences;

/**
 * Every get() constructs a new TokenRegistrar and reads all three providers again.
 */
public final class NotificationHandlerFactory implements e.a.b_2<TokenRegistrar> {
  private final h.a.a<DeviceRegistrar> configProvider;

  private final h.a.a<AppPreferences> repositoryProvider;

  private final h.a.a<AnalyticsTracker> bridgeProvider;

  public NotificationHandlerFactory(h.a.a<DeviceRegistrar> configProvider,
      h.a.a<AppPreferences> repositoryProvider, h.a.a<AnalyticsTracker> bridgeProvider) {
    this.configProvider = configProvider;
    this.repositoryProvider = repositoryProvider;
    this.bridgeProvider = bridgeProvider;
  }

  @Override
  public TokenRegistrar get() {
    // The argument order is DeviceRegistrar, AppPreferences, AnalyticsTracker. Swapping the two
    // providers of distinct types would not compile, but the order must track the constructor.
    return new TokenRegistrar(configProvider.get(), repositoryProvider.get(), bridgeProvider.get());
  }

  public static NotificationHandlerFactory create(h.a.a<DeviceRegistrar> configProvider,
      h.a.a<AppPreferences> repositoryProvider, h.a.a<AnalyticsTracker> bridgeProvider) {
    return new NotificationHandlerFactory(configProvider, repositoryProvider, bridgeProvider);
  }
}
