/*
 * Exposes the no-argument AppModule.provideJobsCache as a Factory and returns its JobsCache after
 * a null check. JobStoreFactory in this package takes that type as input.
 */
package com.jalnolin.android.merchant;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Supplies JobsCache from AppModule.provideJobsCache. That method takes no inputs, so no Providers
 * are held.
 */
public final class JobsCacheFactory implements Factory<com.jalnolin.android.merchant.appcore.JobsCache> {
  private final AppModule appModule;

  public JobsCacheFactory(AppModule appModule) {
    this.appModule = appModule;
  }

  /**
   * Has the same effect as the constructor; the module is not called until get().
   */
  public static JobsCacheFactory create(AppModule appModule) {
    return new JobsCacheFactory(appModule);
  }

  @Override
  public com.jalnolin.android.merchant.appcore.JobsCache get() {
    // Null throws NullPointerException.
    return Preconditions.checkNotNull(appModule.provideJobsCache(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
