/*
 * Adapts AppModule.provideSyncDelegateTimestampDao to Dagger. Each get() takes the AppDatabase
 * from the provider, lets the module obtain the DAO from it and refuses a null result.
 */
package com.jalnolin.android.merchant;

import com.jalnolin.android.merchant.datastore.AppDatabase;
import com.jalnolin.android.merchant.datastore.SyncDelegateTimestampDao;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Supplies SyncDelegateTimestampDao from AppModule.provideSyncDelegateTimestampDao, given the AppDatabase the
 * provider yields.
 */
public final class SyncDelegateTimestampDaoFactory implements Factory<SyncDelegateTimestampDao> {
  private final AppModule module;

  /**
   * A provider of the database rather than the database itself, so creating the factory never
   * opens or builds an AppDatabase.
   */
  private final Provider<AppDatabase> provider;

  public SyncDelegateTimestampDaoFactory(AppModule module, Provider<AppDatabase> provider) {
    this.module = module;
    this.provider = provider;
  }

  @Override
  public SyncDelegateTimestampDao get() {
    // The database is requested on every call, not in the constructor. A null DAO throws
    // NullPointerException.
    return Preconditions.checkNotNull(module.provideSyncDelegateTimestampDao(provider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Same arguments as the constructor; no lookup happens here.
   */
  public static SyncDelegateTimestampDaoFactory create(AppModule module, Provider<AppDatabase> provider) {
    return new SyncDelegateTimestampDaoFactory(module, provider);
  }
}
