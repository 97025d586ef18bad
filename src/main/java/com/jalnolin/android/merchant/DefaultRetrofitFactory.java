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
  private final AppModule component;

  private final Provider<Gson> gsonProvider;

  public DefaultRetrofitFactory(AppModule component, Provider<Gson> gsonProvider) {
    this.component = component;
    this.gsonProvider = gsonProvider;
  }

  @Override
  public Retrofit get() {
    // Gson is resolved on every call. A null Retrofit throws NullPointerException.
    return Preconditions.checkNotNull(
        component.provideRetrofitDefault(gsonProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static DefaultRetrofitFactory create(AppModule component, Provider<Gson> gsonProvider) {
    return new DefaultRetrofitFactory(component, gsonProvider);
  }
}
