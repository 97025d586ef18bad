/*
 * Dagger factory for the LoginManager binding: every get() call passes the Application from its
 * provider into AppModule.provideLoginManager. The static create method is a shortcut for the
 * constructor.
 */
package com.jalnolin.android.merchant;

import android.app.Application;

import com.jalnolin.android.merchant.login.LoginManager;

import javax.inject.Provider;

public final class LoginManagerFactory implements dagger.internal.Factory<LoginManager> {
  private final AppModule module;

  private final Provider<Application> provider;

  public LoginManagerFactory(AppModule module, Provider<Application> provider) {
    this.module = module;
    this.provider = provider;
  }

  @Override
  public LoginManager get() {
    // Preconditions.checkNotNull throws a NullPointerException with this message when the module
    // method returns null.
    return dagger.internal.Preconditions.checkNotNull(module.provideLoginManager(provider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static LoginManagerFactory create(AppModule module, Provider<Application> provider) {
    return new LoginManagerFactory(module, provider);
  }
}
