/*
 * Connects AppModule.provideMainRetrofit to Dagger's Factory interface. Construction only records
 * the module and three providers. All the work happens in get(), which resolves the client,
 * preferences and Gson, calls the module and rejects a null result. Two injections of this binding
 * are therefore two separate module calls unless a scoping provider wraps this factory.
 */
package com.jalnolin.android.merchant;

import com.google.gson.Gson;
import com.jalnolin.android.merchant.util.AppPreferences;

import dagger.internal.Factory;
import javax.inject.Provider;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;

/**
 * Factory for the Retrofit from provideMainRetrofit. It keeps no result, so every get() runs
 * NetworkModule.createMainRetrofit again.
 */
public final class MainRetrofitFactory implements Factory<Retrofit> {
  private final AppModule module;

  private final Provider<OkHttpClient> clientProvider;

  private final Provider<AppPreferences> prefsProvider;

  private final Provider<Gson> gsonProvider;

  public MainRetrofitFactory(
      AppModule module,
      Provider<OkHttpClient> clientProvider,
      Provider<AppPreferences> prefsProvider,
      Provider<Gson> gsonProvider) {
    this.module = module;
    this.clientProvider = clientProvider;
    this.prefsProvider = prefsProvider;
    this.gsonProvider = gsonProvider;
  }

  /**
   * Static alternative to the constructor with the same argument order. It does not validate the
   * providers, so a null one only fails when get() dereferences it.
   */
  public static MainRetrofitFactory create(
      AppModule module,
      Provider<OkHttpClient> clientProvider,
      Provider<AppPreferences> prefsProvider,
      Provider<Gson> gsonProvider) {
    return new MainRetrofitFactory(module, clientProvider, prefsProvider, gsonProvider);
  }

  @Override
  public Retrofit get() {
    // Java evaluates arguments left to right, so on every call the client provider is queried
    // first, then preferences, then Gson.
    Retrofit proxyResult =
        module.provideMainRetrofit(
            clientProvider.get(), prefsProvider.get(), gsonProvider.get());
    // A null from the module fails here at once instead of reaching the injection site.
    if (proxyResult == null) {
      throw new NullPointerException(
          "Cannot return null from a non-@Nullable @Provides method");
    }
    return proxyResult;
  }
}
