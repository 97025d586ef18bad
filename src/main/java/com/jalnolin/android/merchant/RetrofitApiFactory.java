package com.jalnolin.android.merchant;

import com.jalnolin.android.merchant.api.MenuApi;

import h.a.a;

/**
 * Each get() call runs provideBillingService again with a fresh provider.get() value; nothing is
 * cached here.
 */
public final class RetrofitApiFactory implements e.a.b_2<MenuApi> {
  private final AppModule module;

  private final a<retrofit2.m> provider;

  public RetrofitApiFactory(AppModule module, a<retrofit2.m> provider) {
    this.module = module;
    this.provider = provider;
  }

  @Override
  public MenuApi get() {
    // The module result is passed on with a message that it must not be null.
    return e.a.d_2.c(module.provideBillingService(provider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static RetrofitApiFactory create(AppModule module, a<retrofit2.m> provider) {
    return new RetrofitApiFactory(module, provider);
  }
}
