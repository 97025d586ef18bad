/*
 * Hands Dagger a ThrottleStatusDao built by AppModule from the AppDatabase provider. The module
 * and provider are only stored when the factory is made, so no database is touched until get runs,
 * and every get goes back to the module.
 */
package com.jalnolin.android.merchant;

import com.jalnolin.android.merchant.datastore.AppDatabase;
import com.jalnolin.android.merchant.datastore.ThrottleStatusDao;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Supplies ThrottleStatusDao from AppModule.provideThrottleStatusDao using the injected AppDatabase.
 */
public final class ThrottleStatusDaoFactory implements Factory<ThrottleStatusDao> {
  /**
   * Supplies provideThrottleStatusDao; the same module instance is kept for every get.
   */
  private final AppModule module;

  private final Provider<AppDatabase> provider;

  public ThrottleStatusDaoFactory(AppModule module, Provider<AppDatabase> provider) {
    this.module = module;
    this.provider = provider;
  }

  @Override
  public ThrottleStatusDao get() {
    // Nothing is held here; every call asks for the database and re-invokes the module. A null DAO
    // throws NullPointerException.
    return Preconditions.checkNotNull(module.provideThrottleStatusDao(provider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Same as the constructor; gives generated code one static way to build the factory.
   */
  public static ThrottleStatusDaoFactory create(AppModule module, Provider<AppDatabase> provider) {
    return new ThrottleStatusDaoFactory(module, provider);
  }
}
