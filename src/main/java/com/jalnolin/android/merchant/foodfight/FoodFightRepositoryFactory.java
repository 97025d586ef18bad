/*
 * Builds FoodFightRepository instances for the Dagger graph from a provider of FoodFightApi.
 * create is a static shortcut for the constructor.
 */
package com.jalnolin.android.merchant.foodfight;

import com.jalnolin.android.merchant.network.api.FoodFightApi;
import dagger.internal.Factory;
import javax.inject.Provider;

public final class FoodFightRepositoryFactory implements Factory<FoodFightRepository> {
  /**
   * The api is requested from this provider only inside get, not at construction, so no api is
   * obtained until a repository is asked for.
   */
  private final Provider<FoodFightApi> provider;

  public FoodFightRepositoryFactory(Provider<FoodFightApi> provider) {
    this.provider = provider;
  }

  public static FoodFightRepositoryFactory create(Provider<FoodFightApi> provider) {
    return new FoodFightRepositoryFactory(provider);
  }

  /**
   * Each call builds a new repository from a freshly requested api, so no instance is cached or
   * shared by this factory.
   */
  @Override
  public FoodFightRepository get() {
    FoodFightRepository instance = new FoodFightRepository(provider.get());

    return instance;
  }
}
