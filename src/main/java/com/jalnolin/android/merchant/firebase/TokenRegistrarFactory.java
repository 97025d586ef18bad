/*
 * Dagger factory feeding a DeviceRegistrar, AppPreferences and AnalyticsTracker from their
 * providers into TokenRegistrar's constructor; the constructor and create() only keep the
 * providers.
 */
package com.jalnolin.android.merchant.firebase;

import com.jalnolin.android.merchant.analytics.AnalyticsTracker;
import com.jalnolin.android.merchant.network.api.DeviceRegistrar;
import com.jalnolin.android.merchant.util.AppPreferences;

/**
 * Every get() constructs a new TokenRegistrar and reads all three providers again.
 */
public final class TokenRegistrarFactory implements dagger.internal.Factory<TokenRegistrar> {
  /**
   * Supplies the DeviceRegistrar, passed first, that sends the token.
   */
  private final javax.inject.Provider<DeviceRegistrar> configProvider;

  /**
   * Supplies the AppPreferences, passed second, where the built registrar sets pushTokenSent.
   */
  private final javax.inject.Provider<AppPreferences> repositoryProvider;

  /**
   * Supplies the AnalyticsTracker, passed third.
   */
  private final javax.inject.Provider<AnalyticsTracker> bridgeProvider;

  public TokenRegistrarFactory(javax.inject.Provider<DeviceRegistrar> configProvider,
      javax.inject.Provider<AppPreferences> repositoryProvider, javax.inject.Provider<AnalyticsTracker> bridgeProvider) {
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

  /**
   * Same as the constructor, with the same parameter order. No provider is read here, so a null
   * one fails only at get().
   */
  public static TokenRegistrarFactory create(javax.inject.Provider<DeviceRegistrar> configProvider,
      javax.inject.Provider<AppPreferences> repositoryProvider, javax.inject.Provider<AnalyticsTracker> bridgeProvider) {
    return new TokenRegistrarFactory(configProvider, repositoryProvider, bridgeProvider);
  }
}
