/*
 * Builds a SyncDelegateTimestampRepository around whatever SyncDelegateTimestampDao its provider
 * yields; create() only wraps the constructor.
 */
package com.jalnolin.android.merchant.datastore;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Dagger factory for SyncDelegateTimestampRepository.
 */
public final class SyncDelegateTimestampRepositoryFactory implements Factory<SyncDelegateTimestampRepository> {
  private final Provider<SyncDelegateTimestampDao> syncDaoProvider;

  public SyncDelegateTimestampRepositoryFactory(Provider<SyncDelegateTimestampDao> syncDaoProvider) {
    this.syncDaoProvider = syncDaoProvider;
  }

  public static SyncDelegateTimestampRepositoryFactory create(Provider<SyncDelegateTimestampDao> syncDaoProvider) {
    return new SyncDelegateTimestampRepositoryFactory(syncDaoProvider);
  }

  @Override
  public SyncDelegateTimestampRepository get() {
    // The provider is asked on every call, so each repository gets the DAO instance the provider
    // returns at that moment.
    return new SyncDelegateTimestampRepository(syncDaoProvider.get());
  }
}
