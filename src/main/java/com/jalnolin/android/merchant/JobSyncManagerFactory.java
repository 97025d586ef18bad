/*
 * Exposes the no-argument AppModule.provideSyncManager as a Factory for JobSyncManager and adds a
 * null check on the result.
 */
package com.jalnolin.android.merchant;

import com.jalnolin.android.merchant.sync.JobSyncManager;

import dagger.internal.Factory;

/**
 * Needs no providers. Each get() calls JobSyncManager.create again through the module.
 */
public final class JobSyncManagerFactory implements Factory<JobSyncManager> {
  private final AppModule module;

  public JobSyncManagerFactory(AppModule module) {
    this.module = module;
  }

  public static JobSyncManagerFactory create(AppModule module) {
    return new JobSyncManagerFactory(module);
  }

  @Override
  public JobSyncManager get() {
    JobSyncManager proxyResult = module.provideSyncManager();
    // A null from provideSyncManager is turned into NullPointerException. The module method's name
    // differs from this factory's name, so search for provideSyncManager when tracing it.
    if (proxyResult == null) {
      throw new NullPointerException(
          "Cannot return null from a non-@Nullable @Provides method");
    }
    return proxyResult;
  }
}
