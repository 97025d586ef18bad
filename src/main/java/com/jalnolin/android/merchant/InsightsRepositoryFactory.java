/*
 * Builds an InsightsRepository from the Application and a MetricsRepository, both taken from
 * providers and passed to AppModule.provideInsightsRepository. Nothing is memoized, so each get()
 * repeats the two lookups and the module call. Any sharing of repositories across calls is up to
 * the module or the providers. A null result is never returned, because get() turns it into a
 * NullPointerException.
 */
package com.jalnolin.android.merchant;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Supplies InsightsRepository from AppModule.provideInsightsRepository, which takes the Application
 * and a MetricsRepository.
 */
public final class InsightsRepositoryFactory implements Factory<com.jalnolin.android.merchant.jobs.insights.InsightsRepository> {
  private final AppModule appModule;

  private final Provider<android.app.Application> applicationProvider;

  /**
   * Supplies the MetricsRepository, the second module argument; it is not queried if the
   * Application lookup throws.
   */
  private final Provider<com.jalnolin.android.merchant.network.api.MetricsRepository> repositoryProvider;

  public InsightsRepositoryFactory(AppModule appModule, Provider<android.app.Application> applicationProvider,
      Provider<com.jalnolin.android.merchant.network.api.MetricsRepository> repositoryProvider) {
    this.appModule = appModule;
    this.applicationProvider = applicationProvider;
    this.repositoryProvider = repositoryProvider;
  }

  /**
   * No dependency is resolved here.
   */
  public static InsightsRepositoryFactory create(AppModule appModule,
      Provider<android.app.Application> applicationProvider,
      Provider<com.jalnolin.android.merchant.network.api.MetricsRepository> repositoryProvider) {
    return new InsightsRepositoryFactory(appModule, applicationProvider, repositoryProvider);
  }

  @Override
  public com.jalnolin.android.merchant.jobs.insights.InsightsRepository get() {
    // Java evaluates arguments left to right, so the Application is obtained before the
    // repository. A null module result throws NullPointerException.
    return Preconditions.checkNotNull(appModule.provideInsightsRepository(applicationProvider.get(), repositoryProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
