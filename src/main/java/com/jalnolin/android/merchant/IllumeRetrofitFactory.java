/*
 * Creates a Retrofit by handing an OkHttpClient, AppPreferences and Gson, each obtained from its
 * provider, to AppModule.provideIllumeRetrofit. The factory keeps only the module and the
 * providers. Every get() therefore performs all three lookups and one module call, and a null
 * Retrofit is rejected with NullPointerException. Its inputs match those of
 * ExtEventsRetrofitFactory; only the module method differs.
 */
package com.jalnolin.android.merchant;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;
import retrofit2.Retrofit;

/**
 * This is one of two Factory<Retrofit> classes here. This one delegates to provideIllumeRetrofit
 * and the other to provideKnapsackRetrofit, so which Retrofit a consumer gets depends on which
 * factory is bound.
 */
public final class IllumeRetrofitFactory implements Factory<Retrofit> {
  private final AppModule appModule;

  /**
   * First argument to the module; its lookup runs before the preferences and Gson providers are
   * asked.
   */
  private final Provider<okhttp3.OkHttpClient> okHttpClientProvider;

  private final Provider<com.jalnolin.android.merchant.util.AppPreferences> preferencesProvider;

  private final Provider<com.google.gson.Gson> gsonProvider;

  public IllumeRetrofitFactory(AppModule appModule, Provider<okhttp3.OkHttpClient> okHttpClientProvider,
      Provider<com.jalnolin.android.merchant.util.AppPreferences> preferencesProvider,
      Provider<com.google.gson.Gson> gsonProvider) {
    this.appModule = appModule;
    this.okHttpClientProvider = okHttpClientProvider;
    this.preferencesProvider = preferencesProvider;
    this.gsonProvider = gsonProvider;
  }

  /**
   * The argument order must match the constructor's; nothing is resolved here.
   */
  public static IllumeRetrofitFactory create(AppModule appModule,
      Provider<okhttp3.OkHttpClient> okHttpClientProvider,
      Provider<com.jalnolin.android.merchant.util.AppPreferences> preferencesProvider,
      Provider<com.google.gson.Gson> gsonProvider) {
    return new IllumeRetrofitFactory(appModule, okHttpClientProvider, preferencesProvider, gsonProvider);
  }

  @Override
  public Retrofit get() {
    // Inputs resolve left to right: client, then preferences, then Gson. Null from the module
    // throws NullPointerException.
    return Preconditions.checkNotNull(appModule.provideIllumeRetrofit(okHttpClientProvider.get(), preferencesProvider.get(), gsonProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
