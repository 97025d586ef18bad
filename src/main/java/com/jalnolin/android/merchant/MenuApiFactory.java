/*
 * Builds MenuApi on demand by handing the provider's Retrofit to the module method and refusing a
 * null result.
 */
package com.jalnolin.android.merchant;

import com.jalnolin.android.merchant.api.MenuApi;

import javax.inject.Provider;

/**
 * Each get() call runs provideMenuApi again with a fresh provider.get() value; nothing is
 * cached here.
 */
public final class MenuApiFactory implements dagger.internal.Factory<MenuApi> {
  private final AppModule module;

  private final Provider<retrofit2.Retrofit> provider;

  public MenuApiFactory(AppModule module, Provider<retrofit2.Retrofit> provider) {
    this.module = module;
    this.provider = provider;
  }

  @Override
  public MenuApi get() {
    // provider.get() runs before provideMenuApi, and a null return throws NullPointerException
    // carrying the message below.
    return dagger.internal.Preconditions.checkNotNull(module.provideMenuApi(provider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Static creator matching the constructor; both arguments are stored as given.
   */
  public static MenuApiFactory create(AppModule module, Provider<retrofit2.Retrofit> provider) {
    return new MenuApiFactory(module, provider);
  }
}
