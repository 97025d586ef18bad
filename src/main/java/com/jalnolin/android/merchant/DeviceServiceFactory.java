/*
 * Adapts AppModule.provideDeviceService into a Dagger Factory. The constructor or create stores
 * the module and a MerchantConfigApi provider. Each get() then pulls a MerchantConfigApi, passes
 * it to the module and rejects a null result. No DeviceService is kept between calls.
 */
package com.jalnolin.android.merchant;

import com.jalnolin.android.merchant.api.MerchantConfigApi;
import com.jalnolin.android.merchant.network.api.DeviceService;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Supplies DeviceService from AppModule.provideDeviceService, built on the MerchantConfigApi
 * provider.
 */
public final class DeviceServiceFactory implements Factory<DeviceService> {
  /**
   * Module whose provideDeviceService method does the actual construction; the field is final, so
   * it is never replaced after construction.
   */
  private final AppModule module;

  private final Provider<MerchantConfigApi> merchantConfigApiProvider;

  public DeviceServiceFactory(AppModule module,
      Provider<MerchantConfigApi> merchantConfigApiProvider) {
    this.module = module;
    this.merchantConfigApiProvider = merchantConfigApiProvider;
  }

  @Override
  public DeviceService get() {
    // Resolves MerchantConfigApi on each call. A null DeviceService throws NullPointerException
    // instead of being injected.
    return Preconditions.checkNotNull(
        module.provideDeviceService(merchantConfigApiProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Has the same effect as the constructor and resolves nothing, so no DeviceService is built
   * until get() runs.
   */
  public static DeviceServiceFactory create(AppModule module,
      Provider<MerchantConfigApi> merchantConfigApiProvider) {
    return new DeviceServiceFactory(module, merchantConfigApiProvider);
  }
}
