/*
 * Turns a DeviceApi into a DeviceInfoApi by passing the provider's value to the module and
 * throwing NullPointerException on a null result.
 */
package com.jalnolin.android.merchant;

import com.jalnolin.android.merchant.api.DeviceApi;
import com.jalnolin.android.merchant.network.api.DeviceInfoApi;

import javax.inject.Provider;

/**
 * Each get() call runs provideDeviceInfoApi again with a fresh provider.get() value, so nothing
 * is cached at this level.
 */
public final class DeviceInfoApiFactory implements dagger.internal.Factory<DeviceInfoApi> {
  private final AppModule module;

  /**
   * Holds the DeviceApi source instead of an instance, so the DeviceApi is resolved only when
   * get() runs.
   */
  private final Provider<DeviceApi> provider;

  public DeviceInfoApiFactory(AppModule module, Provider<DeviceApi> provider) {
    this.module = module;
    this.provider = provider;
  }

  @Override
  public DeviceInfoApi get() {
    // The module result is passed on with a message that it must not be null.
    return dagger.internal.Preconditions.checkNotNull(module.provideDeviceInfoApi(provider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Static creator that only forwards to the constructor.
   */
  public static DeviceInfoApiFactory create(AppModule module, Provider<DeviceApi> provider) {
    return new DeviceInfoApiFactory(module, provider);
  }
}
