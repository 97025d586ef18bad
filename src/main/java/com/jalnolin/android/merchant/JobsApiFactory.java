/*
 * Creates JobsApi by passing the Retrofit from the bound provider to AppModule.provideJobsApi;
 * JobServiceFactory in this package consumes the JobsApi type.
 */
package com.jalnolin.android.merchant;

import com.jalnolin.android.merchant.api.JobsApi;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;
import retrofit2.Retrofit;

/**
 * Supplies JobsApi from AppModule.provideJobsApi over the injected Retrofit.
 */
public final class JobsApiFactory implements Factory<JobsApi> {
  private final AppModule module;

  /**
   * Retrofit source; the field name is generic, so the type is the only hint at what it yields.
   */
  private final Provider<Retrofit> provider;

  public JobsApiFactory(AppModule module, Provider<Retrofit> provider) {
    this.module = module;
    this.provider = provider;
  }

  @Override
  public JobsApi get() {
    // Each call fetches Retrofit again and invokes the module method. A null result throws
    // NullPointerException.
    return Preconditions.checkNotNull(
        module.provideJobsApi(provider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Stores the arguments only.
   */
  public static JobsApiFactory create(AppModule module, Provider<Retrofit> provider) {
    return new JobsApiFactory(module, provider);
  }
}
