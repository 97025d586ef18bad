/*
 * Produces GraphqlApi by passing AppPreferences, obtained from its provider, to
 * AppModule.provideGraphqlApi. Unlike the Retrofit-based API factories in this package, this class
 * requests no Retrofit. A null module result becomes a NullPointerException instead of being
 * handed to the consumer.
 */
package com.jalnolin.android.merchant;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Supplies GraphqlApi by delegating to AppModule.provideGraphqlApi. This class stores no
 * instance, so each get() fetches AppPreferences and calls the module again.
 */
public final class GraphqlApiFactory implements Factory<com.jalnolin.android.merchant.network.api.GraphqlApi> {
  private final AppModule appModule;

  /**
   * Sole input of the module call; it is queried once per get().
   */
  private final Provider<com.jalnolin.android.merchant.util.AppPreferences> preferencesProvider;

  public GraphqlApiFactory(AppModule appModule,
      Provider<com.jalnolin.android.merchant.util.AppPreferences> preferencesProvider) {
    this.appModule = appModule;
    this.preferencesProvider = preferencesProvider;
  }

  public static GraphqlApiFactory create(AppModule appModule,
      Provider<com.jalnolin.android.merchant.util.AppPreferences> preferencesProvider) {
    return new GraphqlApiFactory(appModule, preferencesProvider);
  }

  @Override
  public com.jalnolin.android.merchant.network.api.GraphqlApi get() {
    // Throws NullPointerException with the message below if the module returns null.
    return Preconditions.checkNotNull(appModule.provideGraphqlApi(preferencesProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
