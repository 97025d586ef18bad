package com.jalnolin.android.merchant;

import com.jalnolin.android.merchant.api.HoursApi;
import com.jalnolin.android.merchant.network.api.StoreHoursRepo;

import h.a.a;

/**
 * Each get() call runs the module method again with a fresh provider.get() value, so nothing is
 * cached at this level.
 */
public final class OrderServiceFactory3 implements e.a.b_2<StoreHoursRepo> {
  private final AppModule module;

  private final a<HoursApi> provider;

  public OrderServiceFactory3(AppModule module, a<HoursApi> provider) {
    this.module = module;
    this.provider = provider;
  }

  @Override
  public StoreHoursRepo get() {
    // The module result is passed on with a message that a non-@Nullable @Provides method must not
    // return null.
    return e.a.d_2.c(module.provideAddressViewModelFactory(provider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static OrderServiceFactory3 create(AppModule module, a<HoursApi> provider) {
    return new OrderServiceFactory3(module, provider);
  }
}
