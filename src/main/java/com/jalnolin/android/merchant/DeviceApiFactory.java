/*
 * Derives a DeviceApi from a Retrofit instance by passing the provider's value to the module. It
 * fails with NullPointerException if the module returns null.
 */
package com.jalnolin.android.merchant;

import com.jalnolin.android.merchant.api.DeviceApi;

import javax.inject.Provider;

/**
 * Each get() call runs provideDeviceApi again with a fresh provider.get() value; nothing is
 * cached here.
 */
public final class DeviceApiFactory implements dagger.internal.Factory<DeviceApi> {
  private final AppModule module;

  /**
   * Which Retrofit binding this supplies is decided by whoever constructs the factory; it is read
   * once per get() call.
   */
  private final Provider<retrofit2.Retrofit> provider;

  public DeviceApiFactory(AppModule module, Provider<retrofit2.Retrofit> provider) {
    this.module = module;
    this.provider = provider;
  }

  @Override
  public DeviceApi get() {
    // The module result is passed on with a message that it must not be null.
    return dagger.internal.Preconditions.checkNotNull(module.provideDeviceApi(provider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Static creator equal to the constructor.
   */
  public static DeviceApiFactory create(AppModule module, Provider<retrofit2.Retrofit> provider) {
    return new DeviceApiFactory(module, provider);
  }
}
