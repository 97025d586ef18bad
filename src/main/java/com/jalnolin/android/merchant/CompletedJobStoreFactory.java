/*
 * Assembles a CompletedJobStore by resolving a CompletedJobsRepository and AppPreferences and
 * passing both to the module. get() does the resolving and then defers to the static
 * provideCompletedJobStore. That keeps the null check in one place, and it also covers callers
 * that already hold both dependencies. Neither the factory nor its fields keep the built store, so
 * each get() call asks the module again.
 */
package com.jalnolin.android.merchant;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Supplies CompletedJobStore from AppModule.provideCompletedJobStore, combining a
 * CompletedJobsRepository with AppPreferences.
 */
public final class CompletedJobStoreFactory implements Factory<com.jalnolin.android.merchant.completed.CompletedJobStore> {
  private final AppModule appModule;

  /**
   * Supplies the repository handed to the module as completedSource; it is fetched first on every
   * get() call.
   */
  private final Provider<com.jalnolin.android.merchant.completed.CompletedJobsRepository> completedJobDaoProvider;

  /**
   * Supplies the AppPreferences passed to the module under the parameter name session; it is
   * fetched after the repository.
   */
  private final Provider<com.jalnolin.android.merchant.util.AppPreferences> preferencesProvider;

  public CompletedJobStoreFactory(AppModule appModule,
      Provider<com.jalnolin.android.merchant.completed.CompletedJobsRepository> completedJobDaoProvider,
      Provider<com.jalnolin.android.merchant.util.AppPreferences> preferencesProvider) {
    this.appModule = appModule;
    this.completedJobDaoProvider = completedJobDaoProvider;
    this.preferencesProvider = preferencesProvider;
  }

  /**
   * Static creator mirroring the constructor; storing providers defers resolution of both inputs
   * until get().
   */
  public static CompletedJobStoreFactory create(AppModule appModule,
      Provider<com.jalnolin.android.merchant.completed.CompletedJobsRepository> completedJobDaoProvider,
      Provider<com.jalnolin.android.merchant.util.AppPreferences> preferencesProvider) {
    return new CompletedJobStoreFactory(appModule, completedJobDaoProvider, preferencesProvider);
  }

  /**
   * This static entry point takes dependencies that are already resolved, so the module can be
   * called without Providers. It applies the same null check that get() relies on.
   */
  public static com.jalnolin.android.merchant.completed.CompletedJobStore provideCompletedJobStore(
      AppModule instance,
      com.jalnolin.android.merchant.completed.CompletedJobsRepository completedSource,
      com.jalnolin.android.merchant.util.AppPreferences session) {
    // Null from the module throws NullPointerException.
    return Preconditions.checkNotNull(instance.provideCompletedJobStore(completedSource, session), "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public com.jalnolin.android.merchant.completed.CompletedJobStore get() {
    // The repository is obtained before the preferences, following left-to-right argument
    // evaluation.
    return provideCompletedJobStore(appModule, completedJobDaoProvider.get(), preferencesProvider.get());
  }
}
