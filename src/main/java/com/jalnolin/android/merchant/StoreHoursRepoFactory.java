/*
 * Supplies a StoreHoursRepo built by AppModule.provideStoreHoursRepo from the HoursApi that its
 * provider yields. Creation only stores the module and provider, and get() rejects a null result
 * with NullPointerException.
 */
package com.jalnolin.android.merchant;

import com.jalnolin.android.merchant.api.HoursApi;
import com.jalnolin.android.merchant.network.api.StoreHoursRepo;

import javax.inject.Provider;

/**
 * Each get() call runs the module method again with a fresh provider.get() value, so nothing is
 * cached at this level.
 */
public final class StoreHoursRepoFactory implements dagger.internal.Factory<StoreHoursRepo> {
  private final AppModule module;

  /**
   * Queried on every get(), so this binding's own scope decides whether repos share one HoursApi
   * instance.
   */
  private final Provider<HoursApi> provider;

  public StoreHoursRepoFactory(AppModule module, Provider<HoursApi> provider) {
    this.module = module;
    this.provider = provider;
  }

  @Override
  public StoreHoursRepo get() {
    // The module result is passed on with a message that a non-@Nullable @Provides method must not
    // return null.
    return dagger.internal.Preconditions.checkNotNull(module.provideStoreHoursRepo(provider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static StoreHoursRepoFactory create(AppModule module, Provider<HoursApi> provider) {
    return new StoreHoursRepoFactory(module, provider);
  }
}
