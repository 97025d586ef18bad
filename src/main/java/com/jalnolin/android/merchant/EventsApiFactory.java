/*
 * Turns the Retrofit binding into an EventsApi by handing each newly obtained Retrofit to
 * AppModule.provideEventsApi. The factory holds only the module and the provider, so any reuse of
 * the returned EventsApi is decided by the module or the provider, not here.
 */
package com.jalnolin.android.merchant;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;
import retrofit2.Retrofit;

/**
 * Supplies EventsApi through AppModule.provideEventsApi from the Retrofit binding.
 */
public final class EventsApiFactory implements Factory<com.jalnolin.android.merchant.api.EventsApi> {
  private final AppModule appModule;

  private final Provider<Retrofit> retrofitProvider;

  public EventsApiFactory(AppModule appModule, Provider<Retrofit> retrofitProvider) {
    this.appModule = appModule;
    this.retrofitProvider = retrofitProvider;
  }

  /**
   * Performs no lookup; the Retrofit provider is not touched until get().
   */
  public static EventsApiFactory create(AppModule appModule, Provider<Retrofit> retrofitProvider) {
    return new EventsApiFactory(appModule, retrofitProvider);
  }

  @Override
  public com.jalnolin.android.merchant.api.EventsApi get() {
    // A null module result throws NullPointerException rather than being returned.
    return Preconditions.checkNotNull(appModule.provideEventsApi(retrofitProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
