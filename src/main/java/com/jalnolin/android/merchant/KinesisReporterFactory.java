/*
 * Builds a KinesisReporter from a KinesisEventApi and AppPreferences via
 * AppModule.provideKinesisReporter. It is the last step of a chain in this package: Retrofit feeds
 * EventsApiFactory, whose EventsApi feeds KinesisEventApiFactory, whose KinesisEventApi is
 * requested here. When those factories are wired together without caching, one get() here can
 * trigger the Retrofit, EventsApi and KinesisEventApi lookups in turn. A null at any stage stops
 * the chain with NullPointerException.
 */
package com.jalnolin.android.merchant;

import com.jalnolin.android.merchant.network.api.KinesisEventApi;
import com.jalnolin.android.merchant.appcore.KinesisReporter;
import com.jalnolin.android.merchant.util.AppPreferences;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Supplies KinesisReporter from AppModule.provideKinesisReporter, given KinesisEventApi and
 * AppPreferences.
 */
public final class KinesisReporterFactory implements Factory<KinesisReporter> {
  private final AppModule module;

  private final Provider<KinesisEventApi> kinesisEventApiProvider;

  private final Provider<AppPreferences> preferencesProvider;

  /**
   * Only stores the providers. Neither dependency is resolved until get() runs, so constructing
   * this factory creates neither.
   */
  public KinesisReporterFactory(AppModule module, Provider<KinesisEventApi> kinesisEventApiProvider,
      Provider<AppPreferences> preferencesProvider) {
    this.module = module;
    this.kinesisEventApiProvider = kinesisEventApiProvider;
    this.preferencesProvider = preferencesProvider;
  }

  @Override
  public KinesisReporter get() {
    // KinesisEventApi is resolved before AppPreferences on every call. A null result throws
    // NullPointerException.
    return Preconditions.checkNotNull(
        module.provideKinesisReporter(kinesisEventApiProvider.get(), preferencesProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Static form of the constructor; it resolves neither provider.
   */
  public static KinesisReporterFactory create(AppModule module,
      Provider<KinesisEventApi> kinesisEventApiProvider, Provider<AppPreferences> preferencesProvider) {
    return new KinesisReporterFactory(module, kinesisEventApiProvider, preferencesProvider);
  }
}
