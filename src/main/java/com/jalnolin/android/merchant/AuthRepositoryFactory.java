/*
 * Produces an AuthRepository on each get() call. It pulls the AuthApi and AppPreferences from
 * their providers and passes both to the module. The module owns construction; this class only
 * wires the inputs in and rejects a null result.
 */
package com.jalnolin.android.merchant;

import com.jalnolin.android.merchant.api.AuthApi;
import com.jalnolin.android.merchant.util.AppPreferences;
import com.jalnolin.android.merchant.network.api.AuthRepository;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Supplies AuthRepository from AppModule.provideAuthRepository, combining the AuthApi and
 * AppPreferences providers.
 */
public final class AuthRepositoryFactory implements Factory<AuthRepository> {
  private final AppModule module;

  private final Provider<AuthApi> authApiProvider;

  /**
   * Queried on every get() call, after authApiProvider.
   */
  private final Provider<AppPreferences> preferencesProvider;

  public AuthRepositoryFactory(AppModule module, Provider<AuthApi> authApiProvider,
      Provider<AppPreferences> preferencesProvider) {
    this.module = module;
    this.authApiProvider = authApiProvider;
    this.preferencesProvider = preferencesProvider;
  }

  @Override
  public AuthRepository get() {
    // Java evaluates arguments left to right, so AuthApi is obtained before AppPreferences. A null
    // result throws NullPointerException instead of being injected.
    return Preconditions.checkNotNull(
        module.provideAuthRepository(authApiProvider.get(), preferencesProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Static creator matching the constructor. It holds the providers rather than their values, so
   * nothing is resolved until get() is called.
   */
  public static AuthRepositoryFactory create(AppModule module, Provider<AuthApi> authApiProvider,
      Provider<AppPreferences> preferencesProvider) {
    return new AuthRepositoryFactory(module, authApiProvider, preferencesProvider);
  }
}
