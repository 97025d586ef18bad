/*
 * Bridges the Retrofit binding to ExperimentsApi. get() asks the Retrofit provider for an
 * instance, hands it to AppModule.provideExperimentsApi and returns the result only if it is
 * non-null. The factory itself keeps no ExperimentsApi, so every get() call repeats the module
 * call.
 */
package com.jalnolin.android.merchant;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;
import retrofit2.Retrofit;

/**
 * Supplies ExperimentsApi built by AppModule.provideExperimentsApi from whichever Retrofit the
 * bound Provider yields.
 */
public final class ExperimentsApiFactory implements Factory<com.jalnolin.android.merchant.api.ExperimentsApi> {
  private final AppModule appModule;

  private final Provider<Retrofit> retrofitProvider;

  public ExperimentsApiFactory(AppModule appModule, Provider<Retrofit> retrofitProvider) {
    this.appModule = appModule;
    this.retrofitProvider = retrofitProvider;
  }

  /**
   * Has the same effect as the constructor; no provider is queried here.
   */
  public static ExperimentsApiFactory create(AppModule appModule, Provider<Retrofit> retrofitProvider) {
    return new ExperimentsApiFactory(appModule, retrofitProvider);
  }

  @Override
  public com.jalnolin.android.merchant.api.ExperimentsApi get() {
    // Null from the module throws NullPointerException with this message.
    return Preconditions.checkNotNull(appModule.provideExperimentsApi(retrofitProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
