/*
 * Gives Dagger a Retrofit built by AppModule.provideWristbandRetrofit from an OkHttpClient,
 * AppPreferences and Gson, each taken from its own provider. The providers are only stored by the
 * constructor and create, and are all resolved on every get. Whether a call returns a shared
 * Retrofit is decided by the module and by how the providers are scoped, not here.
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
 * Supplies Retrofit via AppModule.provideWristbandRetrofit. It takes the same three inputs as
 * ExtEventsRetrofitFactory but calls a different module method.
 */
public final class WristbandRetrofitFactory implements Factory<Retrofit> {
  private final AppModule module;

  /**
   * Passed to the module as the first argument; the order of the three providers must match
   * provideWristbandRetrofit's parameters.
   */
  private final Provider<OkHttpClient> clientProvider;

  private final Provider<AppPreferences> preferencesProvider;

  private final Provider<Gson> gsonProvider;

  public WristbandRetrofitFactory(AppModule module, Provider<OkHttpClient> clientProvider,
      Provider<AppPreferences> preferencesProvider, Provider<Gson> gsonProvider) {
    this.module = module;
    this.clientProvider = clientProvider;
    this.preferencesProvider = preferencesProvider;
    this.gsonProvider = gsonProvider;
  }

  @Override
  public Retrofit get() {
    // Resolves OkHttpClient, then AppPreferences, then Gson on each call. A null Retrofit throws
    // NullPointerException.
    return Preconditions.checkNotNull(
        module.provideWristbandRetrofit(clientProvider.get(), preferencesProvider.get(), gsonProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Takes the providers in the constructor's order: client, preferences, Gson.
   */
  public static WristbandRetrofitFactory create(AppModule module,
      Provider<OkHttpClient> clientProvider, Provider<AppPreferences> preferencesProvider,
      Provider<Gson> gsonProvider) {
    return new WristbandRetrofitFactory(module, clientProvider, preferencesProvider, gsonProvider);
  }
}
