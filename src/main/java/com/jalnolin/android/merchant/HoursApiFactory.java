/*
 * Supplies HoursApi by feeding the provided Retrofit into AppModule.provideHoursApi and refusing a
 * null answer.
 */
package com.jalnolin.android.merchant;

import com.jalnolin.android.merchant.api.HoursApi;

import dagger.internal.Factory;
import javax.inject.Provider;
import retrofit2.Retrofit;

/**
 * Produces HoursApi through provideHoursApi. Each get() calls Retrofit.create again on
 * whichever Retrofit the provider returns at that moment.
 */
public final class HoursApiFactory implements Factory<HoursApi> {
  private final AppModule module;

  private final Provider<Retrofit> retrofitProvider;

  public HoursApiFactory(AppModule module, Provider<Retrofit> retrofitProvider) {
    this.module = module;
    this.retrofitProvider = retrofitProvider;
  }

  /**
   * Records the arguments only; the Retrofit provider is untouched until get().
   */
  public static HoursApiFactory create(
      AppModule module, Provider<Retrofit> retrofitProvider) {
    return new HoursApiFactory(module, retrofitProvider);
  }

  @Override
  public HoursApi get() {
    HoursApi proxyResult =
        module.provideHoursApi(retrofitProvider.get());
    // This explicit check uses the same message that the other factories pass to
    // Preconditions.checkNotNull, so a null from the module fails here with NullPointerException
    // rather than reaching an injection site.
    if (proxyResult == null) {
      throw new NullPointerException(
          "Cannot return null from a non-@Nullable @Provides method");
    }
    return proxyResult;
  }
}
