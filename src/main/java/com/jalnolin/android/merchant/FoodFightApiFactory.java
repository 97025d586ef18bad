/*
 * Supplies FoodFightApi by giving the Retrofit from the bound provider to
 * AppModule.provideFoodFightApi and returning the module's result, which must be non-null.
 */
package com.jalnolin.android.merchant;

import com.jalnolin.android.merchant.api.FoodFightApi;

import javax.inject.Provider;

/**
 * Each get() call runs provideFoodFightApi again with a fresh provider.get() value, so nothing is
 * cached at this level.
 */
public final class FoodFightApiFactory implements dagger.internal.Factory<FoodFightApi> {
  private final AppModule module;

  /**
   * Retrofit source; the FoodFightApi produced depends on whichever Retrofit this provider is
   * bound to.
   */
  private final Provider<retrofit2.Retrofit> provider;

  public FoodFightApiFactory(AppModule module, Provider<retrofit2.Retrofit> provider) {
    this.module = module;
    this.provider = provider;
  }

  @Override
  public FoodFightApi get() {
    // The module result is passed on with a message that it must not be null.
    return dagger.internal.Preconditions.checkNotNull(module.provideFoodFightApi(provider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Only stores its arguments; nothing is created until get().
   */
  public static FoodFightApiFactory create(AppModule module, Provider<retrofit2.Retrofit> provider) {
    return new FoodFightApiFactory(module, provider);
  }
}
