package com.jalnolin.android.merchant;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Supplies CountryService from AppModule.provideCountryService using the CountriesApi binding.
 */
public final class ReceiptRepositoryFactory2 implements Factory<com.jalnolin.android.merchant.network.api.CountryService> {
  private final AppModule appModule;

  private final Provider<com.jalnolin.android.merchant.api.CountriesApi> storeApiProvider;

  public ReceiptRepositoryFactory2(AppModule appModule,
      Provider<com.jalnolin.android.merchant.api.CountriesApi> storeApiProvider) {
    this.appModule = appModule;
    this.storeApiProvider = storeApiProvider;
  }

  public static ReceiptRepositoryFactory2 create(AppModule appModule,
      Provider<com.jalnolin.android.merchant.api.CountriesApi> storeApiProvider) {
    return new ReceiptRepositoryFactory2(appModule, storeApiProvider);
  }

  @Override
  public com.jalnolin.android.merchant.network.api.CountryService get() {
    // Resolves CountriesApi and calls the module on every get(). Null from the module throws
    // NullPointerException with this message.
    return Preconditions.checkNotNull(appModule.provideCountryService(storeApiProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }
}
