/*
 * Turns an EventsApi from the bound provider into a KinesisEventApi through
 * AppModule.provideKinesisEventApi and rejects a null result. It sits between EventsApiFactory,
 * which yields EventsApi, and KinesisReporterFactory, which consumes KinesisEventApi.
 */
package com.jalnolin.android.merchant;

import com.jalnolin.android.merchant.api.EventsApi;
import com.jalnolin.android.merchant.network.api.KinesisEventApi;

import javax.inject.Provider;

/**
 * Each get() call runs provideKinesisEventApi again with a fresh provider.get() value, so nothing is
 * cached at this level.
 */
public final class KinesisEventApiFactory implements dagger.internal.Factory<KinesisEventApi> {
  private final AppModule module;

  /**
   * Yields the EventsApi handed to the module; it is queried on every get().
   */
  private final Provider<EventsApi> provider;

  public KinesisEventApiFactory(AppModule module, Provider<EventsApi> provider) {
    this.module = module;
    this.provider = provider;
  }

  @Override
  public KinesisEventApi get() {
    // The module result is passed on with a message that it must not be null.
    return dagger.internal.Preconditions.checkNotNull(module.provideKinesisEventApi(provider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static KinesisEventApiFactory create(AppModule module, Provider<EventsApi> provider) {
    return new KinesisEventApiFactory(module, provider);
  }
}
