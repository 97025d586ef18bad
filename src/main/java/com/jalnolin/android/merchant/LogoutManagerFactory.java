/*
 * Bridges AppModule.provideLogoutManager into Dagger. An OnBoardService is pulled from the
 * provider only when get() runs, passed to the module, and the result is null-checked before being
 * returned.
 */
package com.jalnolin.android.merchant;

import com.jalnolin.android.merchant.login.LogoutManager;
import com.jalnolin.android.merchant.network.api.OnBoardService;

import dagger.internal.Factory;
import javax.inject.Provider;

/**
 * Produces a LogoutManager through provideLogoutManager. Every get() fetches an OnBoardService
 * and wraps it in a new LogoutManager.
 */
public final class LogoutManagerFactory implements Factory<LogoutManager> {
  private final AppModule module;

  private final Provider<OnBoardService> provider;

  public LogoutManagerFactory(AppModule module, Provider<OnBoardService> provider) {
    this.module = module;
    this.provider = provider;
  }

  public static LogoutManagerFactory create(
      AppModule module, Provider<OnBoardService> provider) {
    return new LogoutManagerFactory(module, provider);
  }

  @Override
  public LogoutManager get() {
    LogoutManager proxyResult = module.provideLogoutManager(provider.get());
    // A null here means the module broke its non-null contract, and failing now keeps that null
    // from reaching an injected field.
    if (proxyResult == null) {
      throw new NullPointerException(
          "Cannot return null from a non-@Nullable @Provides method");
    }
    return proxyResult;
  }
}
