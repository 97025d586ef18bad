/*
 * Derives the CountriesApi from a Retrofit instance by handing the provider's Retrofit to the
 * module and rejecting a null result.
 */
package com.jalnolin.android.merchant;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;
import retrofit2.Retrofit;

/**
 * Supplies CountriesApi through AppModule.provideCountriesApi from the Retrofit binding.
 */
public final class CountriesApiFactory implements Factory<com.jalnolin.android.merchant.api.CountriesApi> {
  private final AppModule appModule;

  /**
   * Which Retrofit this resolves to depends on how the provider is wired; it is fetched anew on
   * every get() call.
   */
  private final Provider<Retrofit> retrofitProvider;

  public CountriesApiFactory(AppModule appModule, Provider<Retrofit> retrofitProvider) {
    this.appModule = appModule;
    this.retrofitProvider = retrofitProvider;
  }

  /**
   * Static creator that only forwards to the constructor.
   */
  public static CountriesApiFactory create(AppModule appModule, Provider<Retrofit> retrofitProvider) {
    return new CountriesApiFactory(appModule, retrofitProvider);
  }

  @Override
  public com.jalnolin.android.merchant.api.CountriesApi get() {
    // Throws NullPointerException with this message if the module returns null.
    return Preconditions.checkNotNull(appModule.provideCountriesApi(retrofitProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
