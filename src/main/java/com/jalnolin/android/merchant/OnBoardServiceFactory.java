/*
 * Feeds AppModule.provideOnBoardService from an AuthApi2 provider. Creating the factory resolves
 * nothing; get() performs the lookup, the module call and a null check.
 */
package com.jalnolin.android.merchant;

import com.jalnolin.android.merchant.api.AuthApi2;
import com.jalnolin.android.merchant.network.api.OnBoardService;

import dagger.internal.Factory;
import javax.inject.Provider;

/**
 * Yields a new OnBoardService on every get(), wrapping whatever AuthApi2 the provider returns at
 * that moment.
 */
public final class OnBoardServiceFactory implements Factory<OnBoardService> {
  private final AppModule module;

  private final Provider<AuthApi2> provider;

  public OnBoardServiceFactory(AppModule module, Provider<AuthApi2> provider) {
    this.module = module;
    this.provider = provider;
  }

  public static OnBoardServiceFactory create(
      AppModule module, Provider<AuthApi2> provider) {
    return new OnBoardServiceFactory(module, provider);
  }

  @Override
  public OnBoardService get() {
    OnBoardService proxyResult = module.provideOnBoardService(provider.get());
    // An explicit check using the same message as the Preconditions-based factories, so a null
    // OnBoardService fails here rather than in code that uses it later.
    if (proxyResult == null) {
      throw new NullPointerException(
          "Cannot return null from a non-@Nullable @Provides method");
    }
    return proxyResult;
  }
}
