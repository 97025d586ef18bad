/*
 * Gives Dagger a CountryInfoRepository built from a CountryInformationHolder and a CountryService.
 * No scoping is applied here: both providers are resolved inside get, so a failing service
 * provider throws at get time, not when the factory is created with create.
 */
package com.jalnolin.android.merchant.appcore;

import com.jalnolin.android.merchant.network.api.CountryService;
import com.jalnolin.android.merchant.datastore.CountryInformationHolder;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Dagger factory for CountryInfoRepository.
 */
public final class CountryInfoRepositoryFactory implements Factory<CountryInfoRepository> {
  /**
   * The first constructor argument of the repository; the service from apiProvider is the second.
   */
  private final Provider<CountryInformationHolder> dataStoreProvider;
  private final Provider<CountryService> apiProvider;

  public CountryInfoRepositoryFactory(Provider<CountryInformationHolder> dataStoreProvider,
                          Provider<CountryService> apiProvider) {
    this.dataStoreProvider = dataStoreProvider;
    this.apiProvider = apiProvider;
  }

  public static CountryInfoRepositoryFactory create(Provider<CountryInformationHolder> dataStoreProvider,
                                        Provider<CountryService> apiProvider) {
    return new CountryInfoRepositoryFactory(dataStoreProvider, apiProvider);
  }

  @Override
  public CountryInfoRepository get() {
    // Providers are resolved on every get(), not in create(), and each call returns a new
    // repository.
    return new CountryInfoRepository(dataStoreProvider.get(), apiProvider.get());
  }
}
