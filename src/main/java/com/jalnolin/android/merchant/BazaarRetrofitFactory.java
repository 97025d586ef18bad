/*
 * Creates a Retrofit instance. It gathers an OkHttpClient, AppPreferences and Gson from their
 * providers and passes them to the module's Bazaar builder. Several factories here return
 * Retrofit, so which one a consumer receives depends on which factory the graph wires in. Each
 * get() builds through the module anew, and nothing is held between calls.
 */
package com.jalnolin.android.merchant;

import com.google.gson.Gson;
import com.jalnolin.android.merchant.util.AppPreferences;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;

/**
 * Supplies Retrofit via AppModule.provideBazaarRetrofit. It takes the same three inputs as
 * WristbandRetrofitFactory and ExtEventsRetrofitFactory but calls a different module method.
 */
public final class BazaarRetrofitFactory implements Factory<Retrofit> {
  private final AppModule module;

  /**
   * Providers are stored instead of their values, so each input is fetched lazily at get() time.
   */
  private final Provider<OkHttpClient> clientProvider;

  private final Provider<AppPreferences> preferencesProvider;

  private final Provider<Gson> gsonProvider;

  public BazaarRetrofitFactory(AppModule module, Provider<OkHttpClient> clientProvider,
      Provider<AppPreferences> preferencesProvider, Provider<Gson> gsonProvider) {
    this.module = module;
    this.clientProvider = clientProvider;
    this.preferencesProvider = preferencesProvider;
    this.gsonProvider = gsonProvider;
  }

  @Override
  public Retrofit get() {
    // OkHttpClient, AppPreferences and Gson are resolved in that order on every call. A null
    // Retrofit throws NullPointerException.
    return Preconditions.checkNotNull(
        module.provideBazaarRetrofit(clientProvider.get(), preferencesProvider.get(), gsonProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Static creator; it only forwards to the constructor and never resolves the providers.
   */
  public static BazaarRetrofitFactory create(AppModule module,
      Provider<OkHttpClient> clientProvider, Provider<AppPreferences> preferencesProvider,
      Provider<Gson> gsonProvider) {
    return new BazaarRetrofitFactory(module, clientProvider, preferencesProvider, gsonProvider);
  }
}
