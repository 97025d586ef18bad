/*
 * Dagger factory that passes the OnBoardService provider's result to each new OnBoardRepository.
 * The constructor and create are equivalent ways to build the factory.
 */
package com.jalnolin.android.merchant.onboard;

import com.jalnolin.android.merchant.network.api.OnBoardService;

/**
 * Each get() call builds a new OnBoardRepository. The service is requested from the provider at
 * that moment, not at construction.
 */
public final class OnBoardRepositoryFactory implements dagger.internal.Factory<OnBoardRepository> {
  private final javax.inject.Provider<OnBoardService> provider;

  public OnBoardRepositoryFactory(javax.inject.Provider<OnBoardService> provider) {
    this.provider = provider;
  }

  public static OnBoardRepositoryFactory create(javax.inject.Provider<OnBoardService> provider) {
    return new OnBoardRepositoryFactory(provider);
  }

  @Override
  public OnBoardRepository get() {
    return new OnBoardRepository(provider.get());
  }
}
