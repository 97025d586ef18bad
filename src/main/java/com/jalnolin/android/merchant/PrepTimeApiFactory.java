/*
 * Supplies PrepTimeApi by passing the Retrofit from its provider to AppModule.providePrepTimeApi
 * on each get(). Construction stores the module and provider without resolving either.
 */
package com.jalnolin.android.merchant;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;
import retrofit2.Retrofit;

public final class PrepTimeApiFactory implements Factory<com.jalnolin.android.merchant.api.PrepTimeApi> {
  private final AppModule appModule;

  private final Provider<Retrofit> retrofitProvider;

  public PrepTimeApiFactory(AppModule appModule, Provider<Retrofit> retrofitProvider) {
    this.appModule = appModule;
    this.retrofitProvider = retrofitProvider;
  }

  public static PrepTimeApiFactory create(AppModule appModule, Provider<Retrofit> retrofitProvider) {
    return new PrepTimeApiFactory(appModule, retrofitProvider);
  }

  @Override
  public com.jalnolin.android.merchant.api.PrepTimeApi get() {
    // Preconditions.checkNotNull throws NullPointerException with this message when the module
    // returns null, so a null PrepTimeApi is never handed out.
    return Preconditions.checkNotNull(appModule.providePrepTimeApi(retrofitProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
