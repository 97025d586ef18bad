package com.jalnolin.android.merchant;

import com.jalnolin.android.merchant.api.FoodFightApi;

import h.a.a;

/**
 * Each get() call runs provideStoreService again with a fresh provider.get() value, so nothing is
 * cached at this level.
 */
public final class StoreRepositoryFactory2 implements e.a.b_2<FoodFightApi> {
  private final AppModule module;

  private final a<retrofit2.m> provider;

  public StoreRepositoryFactory2(AppModule module, a<retrofit2.m> provider) {
    this.module = module;
    this.provider = provider;
  }

  @Override
  public FoodFightApi get() {
    // The module result is passed on with a message that it must not be null.
    return e.a.d_2.c(module.provideStoreService(provider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static StoreRepositoryFactory2 create(AppModule module, a<retrofit2.m> provider) {
    return new StoreRepositoryFactory2(module, provider);
  }
}
