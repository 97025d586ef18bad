/*
 * Adapts AppModule.provideMetricsApi to Dagger. A Retrofit is fetched from the provider only
 * inside get(), handed to the module, and the result is checked for null before it is returned.
 */
package com.jalnolin.android.merchant;

import com.jalnolin.android.merchant.api.MetricsApi;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;
import retrofit2.Retrofit;

/**
 * Supplies MetricsApi from AppModule.provideMetricsApi over the injected Retrofit.
 */
public final class MetricsApiFactory implements Factory<MetricsApi> {
  private final AppModule module;

  /**
   * Holds a provider rather than a Retrofit, so the factory can be created before any Retrofit
   * exists, and each get() receives whatever the binding yields at that time.
   */
  private final Provider<Retrofit> retrofitProvider;

  public MetricsApiFactory(AppModule module, Provider<Retrofit> retrofitProvider) {
    this.module = module;
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public MetricsApi get() {
    // Which Retrofit arrives depends solely on the provider passed in. A null result throws
    // NullPointerException.
    return Preconditions.checkNotNull(
        module.provideMetricsApi(retrofitProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static MetricsApiFactory create(AppModule module,
      Provider<Retrofit> retrofitProvider) {
    return new MetricsApiFactory(module, retrofitProvider);
  }
}
