package com.jalnolin.android.merchant;

import com.jalnolin.android.merchant.api.HoursApi;

import dagger.internal.Factory;
import javax.inject.Provider;
import retrofit2.Retrofit;

/**
 * Produces HoursApi through provideHoursApi. Each get() calls Retrofit.create again on
 * whichever Retrofit the provider returns at that moment.
 */
public final class OrderServiceFactory implements Factory<HoursApi> {
  private final AppModule module;

  private final Provider<Retrofit> retrofitProvider;

  public OrderServiceFactory(AppModule module, Provider<Retrofit> retrofitProvider) {
    this.module = module;
    this.retrofitProvider = retrofitProvider;
  }

  public static OrderServiceFactory create(
      AppModule module, Provider<Retrofit> retrofitProvider) {
    return new OrderServiceFactory(module, retrofitProvider);
  }

  @Override
  public HoursApi get() {
    HoursApi proxyResult =
        module.provideHoursApi(retrofitProvider.get());
    if (proxyResult == null) {
      throw new NullPointerException(
          "Cannot return null from a non-@Nullable @Provides method");
    }
    return proxyResult;
  }
}
