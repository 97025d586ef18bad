/*
 * Builds the NotificationsApi by passing a Retrofit, looked up from its provider inside get(), to
 * AppModule.provideNotificationsApi. The result is returned only if it is non-null.
 */
package com.jalnolin.android.merchant;

import com.jalnolin.android.merchant.api.NotificationsApi;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;
import retrofit2.Retrofit;

/**
 * Supplies NotificationsApi from AppModule.provideNotificationsApi over the injected Retrofit.
 */
public final class NotificationsApiFactory implements Factory<NotificationsApi> {
  private final AppModule module;

  /**
   * Stored unresolved, so which Retrofit the API is built on is decided at each get(), not when
   * the factory is made.
   */
  private final Provider<Retrofit> retrofitProvider;

  public NotificationsApiFactory(AppModule module, Provider<Retrofit> retrofitProvider) {
    this.module = module;
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public NotificationsApi get() {
    // Which Retrofit arrives depends solely on the provider passed in. A null result throws
    // NullPointerException.
    return Preconditions.checkNotNull(
        module.provideNotificationsApi(retrofitProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Equivalent to the constructor. It neither resolves nor checks the provider, so creating the
   * factory never builds a Retrofit.
   */
  public static NotificationsApiFactory create(AppModule module,
      Provider<Retrofit> retrofitProvider) {
    return new NotificationsApiFactory(module, retrofitProvider);
  }
}
