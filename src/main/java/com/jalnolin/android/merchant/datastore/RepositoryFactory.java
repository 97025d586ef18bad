package com.jalnolin.android.merchant.datastore;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Dagger factory for SyncDelegateTimestampRepository.
 */
public final class RepositoryFactory implements Factory<SyncDelegateTimestampRepository> {
  private final Provider<SyncDelegateTimestampDao> syncDaoProvider;

  public RepositoryFactory(Provider<SyncDelegateTimestampDao> syncDaoProvider) {
    this.syncDaoProvider = syncDaoProvider;
  }

  public static RepositoryFactory create(Provider<SyncDelegateTimestampDao> syncDaoProvider) {
    return new RepositoryFactory(syncDaoProvider);
  }

  @Override
  public SyncDelegateTimestampRepository get() {
    return new SyncDelegateTimestampRepository(syncDaoProvider.get());
  }
}
