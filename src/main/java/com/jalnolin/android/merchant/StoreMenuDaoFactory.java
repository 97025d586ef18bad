/*
 * Obtains the StoreMenuDao through AppModule.provideStoreMenuDao from the AppDatabase that its
 * provider supplies. Creation stores only the module and the provider. get() does the database
 * lookup, the module call and a null check.
 */
package com.jalnolin.android.merchant;

import com.jalnolin.android.merchant.datastore.AppDatabase;
import com.jalnolin.android.merchant.datastore.StoreMenuDao;

import dagger.internal.Factory;
import javax.inject.Provider;

/**
 * Returns the StoreMenuDao of the database the provider supplies. Nothing is cached, so the
 * database provider is queried on every get().
 */
public final class StoreMenuDaoFactory implements Factory<StoreMenuDao> {
  private final AppModule module;

  private final Provider<AppDatabase> databaseProvider;

  public StoreMenuDaoFactory(AppModule module, Provider<AppDatabase> databaseProvider) {
    this.module = module;
    this.databaseProvider = databaseProvider;
  }

  public static StoreMenuDaoFactory create(
      AppModule module, Provider<AppDatabase> databaseProvider) {
    return new StoreMenuDaoFactory(module, databaseProvider);
  }

  @Override
  public StoreMenuDao get() {
    StoreMenuDao proxyResult =
        module.provideStoreMenuDao(databaseProvider.get());
    // The module must return a DAO; failing here with the standard message stops a null before it
    // reaches an injection site.
    if (proxyResult == null) {
      throw new NullPointerException(
          "Cannot return null from a non-@Nullable @Provides method");
    }
    return proxyResult;
  }
}
