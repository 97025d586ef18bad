/*
 * Adapts AppModule.provideKnapsackRetrofit to Dagger's Factory contract. The constructor or create
 * only stores the module and three providers. Each get() pulls an OkHttpClient, AppPreferences and
 * Gson from those providers and hands back the module's Retrofit. No result is cached here, so
 * whether consumers share one Retrofit depends on any scoping wrapped around this factory.
 */
package com.jalnolin.android.merchant;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;
import retrofit2.Retrofit;

/**
 * This second Factory<Retrofit> takes the same inputs as IllumeRetrofitFactory but delegates to
 * provideKnapsackRetrofit. Which of the two a consumer receives depends only on which factory is
 * bound.
 */
public final class KnapsackRetrofitFactory implements Factory<Retrofit> {
  private final AppModule appModule;

  /**
   * Queried on every get(), so the scope of this binding decides whether successive Retrofit
   * instances share one OkHttpClient.
   */
  private final Provider<okhttp3.OkHttpClient> okHttpClientProvider;

  private final Provider<com.jalnolin.android.merchant.util.AppPreferences> preferencesProvider;

  private final Provider<com.google.gson.Gson> gsonProvider;

  public KnapsackRetrofitFactory(AppModule appModule, Provider<okhttp3.OkHttpClient> okHttpClientProvider,
      Provider<com.jalnolin.android.merchant.util.AppPreferences> preferencesProvider,
      Provider<com.google.gson.Gson> gsonProvider) {
    this.appModule = appModule;
    this.okHttpClientProvider = okHttpClientProvider;
    this.preferencesProvider = preferencesProvider;
    this.gsonProvider = gsonProvider;
  }

  /**
   * Takes the same arguments as the constructor; nothing is resolved until get().
   */
  public static KnapsackRetrofitFactory create(AppModule appModule,
      Provider<okhttp3.OkHttpClient> okHttpClientProvider,
      Provider<com.jalnolin.android.merchant.util.AppPreferences> preferencesProvider,
      Provider<com.google.gson.Gson> gsonProvider) {
    return new KnapsackRetrofitFactory(appModule, okHttpClientProvider, preferencesProvider, gsonProvider);
  }

  @Override
  public Retrofit get() {
    // Client, preferences, then Gson are resolved in that order. Null from the module throws
    // NullPointerException.
    return Preconditions.checkNotNull(appModule.provideKnapsackRetrofit(okHttpClientProvider.get(), preferencesProvider.get(), gsonProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
