package com.jalnolin.android.merchant;

import android.app.Application;

import com.jalnolin.android.merchant.login.LoginManager;

import h.a.a;

/**
 * Each get() call runs provideLoginManager again with a fresh provider.get() value, so nothing is
 * cached here.
 */
public final class LoginManagerFactory implements e.a.b_2<LoginManager> {
  private final AppModule module;

  private final a<Application> provider;

  public LoginManagerFactory(AppModule module, a<Application> provider) {
    this.module = module;
    this.provider = provider;
  }

  @Override
  public LoginManager get() {
    // The module result is passed on with a message that it must not be null.
    return e.a.d_2.c(module.provideLoginManager(provider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static LoginManagerFactory create(AppModule module, a<Application> provider) {
    return new LoginManagerFactory(module, provider);
  }
}
