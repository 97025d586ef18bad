package com.jalnolin.android.merchant;

import com.jalnolin.android.merchant.api.DeviceApi;

import h.a.a;

/**
 * Each get() call runs provideReportService again with a fresh provider.get() value; nothing is
 * cached here.
 */
public final class ApiClientFactory implements e.a.b_2<DeviceApi> {
  private final AppModule module;

  private final a<retrofit2.m> provider;

  public ApiClientFactory(AppModule module, a<retrofit2.m> provider) {
    this.module = module;
    this.provider = provider;
  }

  @Override
  public DeviceApi get() {
    // The module result is passed on with a message that it must not be null.
    return e.a.d_2.c(module.provideReportService(provider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static ApiClientFactory create(AppModule module, a<retrofit2.m> provider) {
    return new ApiClientFactory(module, provider);
  }
}
