/*
 * Builds a Retrofit through the module's default builder on each get() call. Any client or
 * settings beyond the Gson are decided inside the module, not by what this factory passes.
 */
package com.jalnolin.android.merchant;

import com.google.gson.Gson;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;
import retrofit2.Retrofit;

/**
 * Supplies Retrofit, not OkHttpClient, via AppModule.provideRetrofitDefault. It takes only Gson,
 * with no client or preferences.
 */
public final class DefaultRetrofitFactory implements Factory<Retrofit> {
  private final AppModule module;

  private final Provider<Gson> gsonProvider;

  public DefaultRetrofitFactory(AppModule module, Provider<Gson> gsonProvider) {
    this.module = module;
    this.gsonProvider = gsonProvider;
  }

  @Override
  public Retrofit get() {
    // Gson is resolved on every call. A null Retrofit throws NullPointerException.
    return Preconditions.checkNotNull(
        module.provideRetrofitDefault(gsonProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Static creator that only forwards to the constructor; Gson is resolved later, in get().
   */
  public static DefaultRetrofitFactory create(AppModule module, Provider<Gson> gsonProvider) {
    return new DefaultRetrofitFactory(module, gsonProvider);
  }
}
