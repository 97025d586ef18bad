/*
 * Turns the PlacesApi binding into a PlaceService via AppModule.providePlaceService. The factory
 * stores only the module and the PlacesApi provider. get() combines the lookup, the module call
 * and a null check.
 */
package com.jalnolin.android.merchant;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Supplies PlaceService from AppModule.providePlaceService using the PlacesApi binding.
 */
public final class PlaceServiceFactory implements Factory<com.jalnolin.android.merchant.network.api.PlaceService> {
  private final AppModule appModule;

  /**
   * Queried inside get() rather than in the constructor, so the factory can exist before any
   * PlacesApi has been built.
   */
  private final Provider<com.jalnolin.android.merchant.api.PlacesApi> placesApiProvider;

  public PlaceServiceFactory(AppModule appModule,
      Provider<com.jalnolin.android.merchant.api.PlacesApi> placesApiProvider) {
    this.appModule = appModule;
    this.placesApiProvider = placesApiProvider;
  }

  /**
   * Same arguments and order as the constructor.
   */
  public static PlaceServiceFactory create(AppModule appModule,
      Provider<com.jalnolin.android.merchant.api.PlacesApi> placesApiProvider) {
    return new PlaceServiceFactory(appModule, placesApiProvider);
  }

  @Override
  public com.jalnolin.android.merchant.network.api.PlaceService get() {
    // No instance is kept here, so each call asks the Provider and the module again. A null result
    // throws NullPointerException.
    return Preconditions.checkNotNull(appModule.providePlaceService(placesApiProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
