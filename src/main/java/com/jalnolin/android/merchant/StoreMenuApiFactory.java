/*
 * Wraps the MenuApi binding into a StoreMenuApi through AppModule.provideStoreMenuApi. The factory
 * stores only the module and the MenuApi provider and resolves nothing until get().
 */
package com.jalnolin.android.merchant;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Supplies StoreMenuApi from AppModule.provideStoreMenuApi using the MenuApi binding.
 */
public final class StoreMenuApiFactory implements Factory<com.jalnolin.android.merchant.network.api.StoreMenuApi> {
  private final AppModule appModule;

  /**
   * Held as a provider, so creating this factory never creates a MenuApi.
   */
  private final Provider<com.jalnolin.android.merchant.api.MenuApi> menuApiProvider;

  public StoreMenuApiFactory(AppModule appModule,
      Provider<com.jalnolin.android.merchant.api.MenuApi> menuApiProvider) {
    this.appModule = appModule;
    this.menuApiProvider = menuApiProvider;
  }

  /**
   * Static counterpart of the constructor with the same argument order; it performs no lookup.
   */
  public static StoreMenuApiFactory create(AppModule appModule,
      Provider<com.jalnolin.android.merchant.api.MenuApi> menuApiProvider) {
    return new StoreMenuApiFactory(appModule, menuApiProvider);
  }

  @Override
  public com.jalnolin.android.merchant.network.api.StoreMenuApi get() {
    // MenuApi is fetched and the module is called on every get(). A null result throws
    // NullPointerException with this message.
    return Preconditions.checkNotNull(appModule.provideStoreMenuApi(menuApiProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
