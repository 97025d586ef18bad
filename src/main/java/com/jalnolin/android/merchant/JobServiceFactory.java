/*
 * Supplies JobService by passing a JobsApi and AppPreferences to AppModule.provideJobService.
 * Unlike most factories here, the module call and its null check live in a static
 * provideJobService method. get() only resolves the two providers and delegates to that method, so
 * both paths share one null check. The provider order in get() follows the static method's
 * parameter order.
 */
package com.jalnolin.android.merchant;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Supplies JobService from AppModule.provideJobService, using the JobsApi binding and
 * AppPreferences.
 */
public final class JobServiceFactory implements Factory<com.jalnolin.android.merchant.network.api.JobService> {
  private final AppModule appModule;

  /**
   * Source of the JobsApi argument; JobsApiFactory in this package produces that type from
   * Retrofit.
   */
  private final Provider<com.jalnolin.android.merchant.api.JobsApi> jobsApiProvider;

  private final Provider<com.jalnolin.android.merchant.util.AppPreferences> preferencesProvider;

  public JobServiceFactory(AppModule appModule,
      Provider<com.jalnolin.android.merchant.api.JobsApi> jobsApiProvider,
      Provider<com.jalnolin.android.merchant.util.AppPreferences> preferencesProvider) {
    this.appModule = appModule;
    this.jobsApiProvider = jobsApiProvider;
    this.preferencesProvider = preferencesProvider;
  }

  public static JobServiceFactory create(AppModule appModule,
      Provider<com.jalnolin.android.merchant.api.JobsApi> jobsApiProvider,
      Provider<com.jalnolin.android.merchant.util.AppPreferences> preferencesProvider) {
    return new JobServiceFactory(appModule, jobsApiProvider, preferencesProvider);
  }

  /**
   * This static form can be used when both dependencies are already in hand. It rejects a null
   * module result with NullPointerException, just as get() does.
   */
  public static com.jalnolin.android.merchant.network.api.JobService provideJobService(
      AppModule instance, com.jalnolin.android.merchant.api.JobsApi configApi,
      com.jalnolin.android.merchant.util.AppPreferences session) {
    // configApi and session reach the module as its JobsApi and AppPreferences arguments. instance
    // may be any AppModule, not only the one a factory holds.
    return Preconditions.checkNotNull(instance.provideJobService(configApi, session), "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public com.jalnolin.android.merchant.network.api.JobService get() {
    // JobsApi is resolved before AppPreferences, and neither is kept between calls.
    return provideJobService(appModule, jobsApiProvider.get(), preferencesProvider.get());
  }
}
