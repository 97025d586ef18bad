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

  private final Provider<com.jalnolin.android.merchant.api.JobsApi> configApiProvider;

  private final Provider<com.jalnolin.android.merchant.util.AppPreferences> sessionProvider;

  public JobServiceFactory(AppModule appModule,
      Provider<com.jalnolin.android.merchant.api.JobsApi> configApiProvider,
      Provider<com.jalnolin.android.merchant.util.AppPreferences> sessionProvider) {
    this.appModule = appModule;
    this.configApiProvider = configApiProvider;
    this.sessionProvider = sessionProvider;
  }

  public static JobServiceFactory create(AppModule appModule,
      Provider<com.jalnolin.android.merchant.api.JobsApi> configApiProvider,
      Provider<com.jalnolin.android.merchant.util.AppPreferences> sessionProvider) {
    return new JobServiceFactory(appModule, configApiProvider, sessionProvider);
  }

  /**
   * This static form can be used when both dependencies are already in hand. It rejects a null
   * module result with NullPointerException, just as get() does.
   */
  public static com.jalnolin.android.merchant.network.api.JobService provideJobService(
      AppModule instance, com.jalnolin.android.merchant.api.JobsApi configApi,
      com.jalnolin.android.merchant.util.AppPreferences session) {
    return Preconditions.checkNotNull(instance.provideJobService(configApi, session), "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public com.jalnolin.android.merchant.network.api.JobService get() {
    // JobsApi is resolved before AppPreferences, and neither is kept between calls.
    return provideJobService(appModule, configApiProvider.get(), sessionProvider.get());
  }
}
