/*
 * Adapts AppModule.providePlacesApi to Dagger. The module turns the Retrofit from the provider
 * into a PlacesApi, and the factory returns it after a null check.
 */
package com.jalnolin.android.merchant;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;
import retrofit2.Retrofit;

/**
 * Supplies PlacesApi through AppModule.providePlacesApi. The Retrofit instance is looked up on
 * each get().
 */
public final class PlacesApiFactory implements Factory<com.jalnolin.android.merchant.api.PlacesApi> {
  private final AppModule appModule;

  /**
   * Not resolved at construction; the PlacesApi is built on whichever Retrofit this binding yields
   * when get() runs.
   */
  private final Provider<Retrofit> retrofitProvider;

  public PlacesApiFactory(AppModule appModule, Provider<Retrofit> retrofitProvider) {
    this.appModule = appModule;
    this.retrofitProvider = retrofitProvider;
  }

  public static PlacesApiFactory create(AppModule appModule, Provider<Retrofit> retrofitProvider) {
    return new PlacesApiFactory(appModule, retrofitProvider);
  }

  @Override
  public com.jalnolin.android.merchant.api.PlacesApi get() {
    // Fails with NullPointerException if the module hands back null.
    return Preconditions.checkNotNull(appModule.providePlacesApi(retrofitProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
