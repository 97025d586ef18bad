package com.jalnolin.android.merchant;

import com.jalnolin.android.merchant.datastore.CountryInformationHolder;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Supplies CountryInformationHolder from AppModule.provideCountryInformationHolder, which takes no dependencies.
 */
public final class CountryInformationHolderFactory implements Factory<CountryInformationHolder> {
  private final AppModule component;

  public CountryInformationHolderFactory(AppModule component) {
    this.component = component;
  }

  @Override
  public CountryInformationHolder get() {
    // A null result throws NullPointerException.
    return Preconditions.checkNotNull(component.provideCountryInformationHolder(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static CountryInformationHolderFactory create(AppModule component) {
    return new CountryInformationHolderFactory(component);
  }
}
