/*
 * Obtains a CountryInformationHolder straight from the module with no inputs, so get() needs no
 * providers and only rejects a null result.
 */
package com.jalnolin.android.merchant;

import com.jalnolin.android.merchant.datastore.CountryInformationHolder;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Supplies CountryInformationHolder from AppModule.provideCountryInformationHolder, which takes no dependencies.
 */
public final class CountryInformationHolderFactory implements Factory<CountryInformationHolder> {
  private final AppModule module;

  public CountryInformationHolderFactory(AppModule module) {
    this.module = module;
  }

  /**
   * Calls the module afresh each time. Whether the same holder comes back depends on the module,
   * not on this factory.
   */
  @Override
  public CountryInformationHolder get() {
    // A null result throws NullPointerException.
    return Preconditions.checkNotNull(module.provideCountryInformationHolder(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static CountryInformationHolderFactory create(AppModule module) {
    return new CountryInformationHolderFactory(module);
  }
}
