/*
 * Wraps AppModule.provideMerchantConfigApi as a Dagger factory. The constructor holds the module
 * and a Retrofit provider. get() resolves the Retrofit, lets the module build the API from it and
 * returns the API after a null check.
 */
package com.jalnolin.android.merchant;

import com.jalnolin.android.merchant.api.MerchantConfigApi;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;
import retrofit2.Retrofit;

/**
 * Supplies MerchantConfigApi from AppModule.provideMerchantConfigApi over the injected Retrofit.
 */
public final class MerchantConfigApiFactory implements Factory<MerchantConfigApi> {
  private final AppModule module;

  private final Provider<Retrofit> retrofitProvider;

  public MerchantConfigApiFactory(AppModule module, Provider<Retrofit> retrofitProvider) {
    this.module = module;
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public MerchantConfigApi get() {
    // Which Retrofit arrives depends solely on the provider passed in. A null result throws
    // NullPointerException.
    return Preconditions.checkNotNull(
        module.provideMerchantConfigApi(retrofitProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Declared after get() but behaves like the constructor. It resolves nothing, so creating the
   * factory builds no Retrofit.
   */
  public static MerchantConfigApiFactory create(AppModule module,
      Provider<Retrofit> retrofitProvider) {
    return new MerchantConfigApiFactory(module, retrofitProvider);
  }
}
