/*
 * Produces a JobRepository by obtaining a JobService and a PlaceRepository from their providers
 * and passing them to AppModule.provideJobRepository, with an explicit null check on the result.
 * JobService is the output type of JobServiceFactory in this package. When the two are wired that
 * way, a JobRepository lookup can trigger that factory's JobsApi and AppPreferences lookups.
 */
package com.jalnolin.android.merchant;

import com.jalnolin.android.merchant.jobs.JobRepository;
import com.jalnolin.android.merchant.network.api.JobService;
import com.jalnolin.android.merchant.sync.PlaceRepository;

import dagger.internal.Factory;
import javax.inject.Provider;

/**
 * Builds a JobRepository from a JobService and a PlaceRepository. Both are fetched on every get()
 * and the module uses new, so each call yields a new repository.
 */
public final class JobRepositoryFactory implements Factory<JobRepository> {
  private final AppModule module;

  /**
   * Supplies the JobService, the first module argument; the name is generic, so rely on the type.
   */
  private final Provider<JobService> provider;

  private final Provider<PlaceRepository> placeRepositoryProvider;

  public JobRepositoryFactory(
      AppModule module,
      Provider<JobService> provider,
      Provider<PlaceRepository> placeRepositoryProvider) {
    this.module = module;
    this.provider = provider;
    this.placeRepositoryProvider = placeRepositoryProvider;
  }

  public static JobRepositoryFactory create(
      AppModule module,
      Provider<JobService> provider,
      Provider<PlaceRepository> placeRepositoryProvider) {
    return new JobRepositoryFactory(module, provider, placeRepositoryProvider);
  }

  @Override
  public JobRepository get() {
    // The JobService provider is resolved before the PlaceRepository provider.
    JobRepository proxyResult =
        module.provideJobRepository(provider.get(), placeRepositoryProvider.get());
    // A null result aborts with NullPointerException instead of being returned.
    if (proxyResult == null) {
      throw new NullPointerException(
          "Cannot return null from a non-@Nullable @Provides method");
    }
    return proxyResult;
  }
}
