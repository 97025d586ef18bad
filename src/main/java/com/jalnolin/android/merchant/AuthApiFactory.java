/*
 * Wraps one module provider method as a Factory: get pulls a Retrofit from the injected provider,
 * passes it to the module, and rejects a null result.
 */
package com.jalnolin.android.merchant;

import com.jalnolin.android.merchant.api.AuthApi;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;
import retrofit2.Retrofit;

/**
 * Supplies AuthApi from AppModule.provideAuthApi, built on whatever Retrofit the injected
 * provider yields.
 */
public final class AuthApiFactory implements Factory<AuthApi> {
  private final AppModule module;

  private final Provider<Retrofit> provider;

  public AuthApiFactory(AppModule module, Provider<Retrofit> provider) {
    this.module = module;
    this.provider = provider;
  }

  @Override
  public AuthApi get() {
    // A null AuthApi from the module throws NullPointerException with this message instead of
    // reaching the caller.
    return Preconditions.checkNotNull(
        module.provideAuthApi(provider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static AuthApiFactory create(AppModule module, Provider<Retrofit> provider) {
    return new AuthApiFactory(module, provider);
  }
}
