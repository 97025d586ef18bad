/*
 * Wraps a CountriesApi into a CountryService by passing the provider's value to the module on each
 * get() call. The factory keeps only the module and the provider, so it holds no state between
 * calls. Any reuse of the service is decided upstream.
 */
package com.jalnolin.android.merchant;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Supplies CountryService from AppModule.provideCountryService using the CountriesApi binding.
 */
public final class CountryServiceFactory implements Factory<com.jalnolin.android.merchant.network.api.CountryService> {
  private final AppModule appModule;

  /**
   * Stored as a provider so the CountriesApi is not resolved until get() runs.
   */
  private final Provider<com.jalnolin.android.merchant.api.CountriesApi> countriesApiProvider;

  public CountryServiceFactory(AppModule appModule,
      Provider<com.jalnolin.android.merchant.api.CountriesApi> countriesApiProvider) {
    this.appModule = appModule;
    this.countriesApiProvider = countriesApiProvider;
  }

  public static CountryServiceFactory create(AppModule appModule,
      Provider<com.jalnolin.android.merchant.api.CountriesApi> countriesApiProvider) {
    return new CountryServiceFactory(appModule, countriesApiProvider);
  }

  @Override
  public com.jalnolin.android.merchant.network.api.CountryService get() {
    // Resolves CountriesApi and calls the module on every get(). Null from the module throws
    // NullPointerException with this message.
    return Preconditions.checkNotNull(appModule.provideCountryService(countriesApiProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }
}
