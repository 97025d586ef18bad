/*
 * Builds a PrepTimeRepo from the PrepTimeApi binding by way of AppModule.providePrepTimeRepo.
 * Nothing runs at construction. Each get() looks up the API, calls the module and checks the
 * result.
 */
package com.jalnolin.android.merchant;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Supplies PrepTimeRepo from AppModule.providePrepTimeRepo, with PrepTimeApi as its only input.
 */
public final class PrepTimeRepoFactory implements Factory<com.jalnolin.android.merchant.network.api.PrepTimeRepo> {
  private final AppModule appModule;

  /**
   * Kept as a provider, so no PrepTimeApi is created until a PrepTimeRepo is requested.
   */
  private final Provider<com.jalnolin.android.merchant.api.PrepTimeApi> prepTimeApiProvider;

  public PrepTimeRepoFactory(AppModule appModule,
      Provider<com.jalnolin.android.merchant.api.PrepTimeApi> prepTimeApiProvider) {
    this.appModule = appModule;
    this.prepTimeApiProvider = prepTimeApiProvider;
  }

  /**
   * Takes the same arguments as the constructor and resolves nothing.
   */
  public static PrepTimeRepoFactory create(AppModule appModule,
      Provider<com.jalnolin.android.merchant.api.PrepTimeApi> prepTimeApiProvider) {
    return new PrepTimeRepoFactory(appModule, prepTimeApiProvider);
  }

  @Override
  public com.jalnolin.android.merchant.network.api.PrepTimeRepo get() {
    // PrepTimeApi is looked up on each call. A null module result throws NullPointerException.
    return Preconditions.checkNotNull(appModule.providePrepTimeRepo(prepTimeApiProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
