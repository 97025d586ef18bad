/*
 * Turns a MetricsApi into a MetricsRepository through AppModule.provideMetricsRepository.
 * Construction only stores the module and the API provider. get() does the lookup, the module call
 * and the null check, in that order.
 */
package com.jalnolin.android.merchant;

import com.jalnolin.android.merchant.api.MetricsApi;
import com.jalnolin.android.merchant.network.api.MetricsRepository;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Supplies MetricsRepository from AppModule.provideMetricsRepository, built on the MetricsApi
 * provider.
 */
public final class MetricsRepositoryFactory implements Factory<MetricsRepository> {
  private final AppModule module;

  private final Provider<MetricsApi> metricsApiProvider;

  public MetricsRepositoryFactory(AppModule module, Provider<MetricsApi> metricsApiProvider) {
    this.module = module;
    this.metricsApiProvider = metricsApiProvider;
  }

  @Override
  public MetricsRepository get() {
    // MetricsApi is resolved on each call. A null repository throws NullPointerException instead
    // of being injected.
    return Preconditions.checkNotNull(
        module.provideMetricsRepository(metricsApiProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Takes the same two arguments as the constructor. Any failure of the MetricsApi binding
   * surfaces from get(), not from here.
   */
  public static MetricsRepositoryFactory create(AppModule module,
      Provider<MetricsApi> metricsApiProvider) {
    return new MetricsRepositoryFactory(module, metricsApiProvider);
  }
}
