package com.jalnolin.android.merchant;

import com.jalnolin.android.merchant.login.LogoutManager;
import com.jalnolin.android.merchant.network.api.OnBoardService;

import dagger.internal.Factory;
import javax.inject.Provider;

/**
 * Produces a LogoutManager through provideLogoutManager. Every get() fetches an OnBoardService
 * and wraps it in a new LogoutManager.
 */
public final class LoginPresenterFactory implements Factory<LogoutManager> {
  private final AppModule module;

  private final Provider<OnBoardService> provider;

  public LoginPresenterFactory(AppModule module, Provider<OnBoardService> provider) {
    this.module = module;
    this.provider = provider;
  }

  public static LoginPresenterFactory create(
      AppModule module, Provider<OnBoardService> provider) {
    return new LoginPresenterFactory(module, provider);
  }

  @Override
  public LogoutManager get() {
    LogoutManager proxyResult = module.provideLogoutManager(provider.get());
    if (proxyResult == null) {
      throw new NullPointerException(
          "Cannot return null from a non-@Nullable @Provides method");
    }
    return proxyResult;
  }
}
