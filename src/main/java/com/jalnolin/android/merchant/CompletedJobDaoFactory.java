/*
 * Obtains a CompletedJobsRepository by passing the AppDatabase from its provider to the module's
 * provideCompletedJobDao. get() resolves the database and then defers to the static method, which
 * is the single place the null check happens. Callers that already hold an AppDatabase can use
 * that static method directly.
 */
package com.jalnolin.android.merchant;

import com.jalnolin.android.merchant.completed.CompletedJobsRepository;
import com.jalnolin.android.merchant.datastore.AppDatabase;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Supplies CompletedJobsRepository from AppModule.provideCompletedJobDao over the injected
 * AppDatabase.
 */
public final class CompletedJobDaoFactory implements Factory<CompletedJobsRepository> {
  private final AppModule module;

  /**
   * Supplies the AppDatabase; queried once per get() call, never at construction.
   */
  private final Provider<AppDatabase> provider;

  public CompletedJobDaoFactory(AppModule module, Provider<AppDatabase> provider) {
    this.module = module;
    this.provider = provider;
  }

  @Override
  public CompletedJobsRepository get() {
    // Delegates to the static method so the instance and static paths share one null check.
    return provideCompletedJobDao(module, provider.get());
  }

  /**
   * Static creator that only forwards to the constructor.
   */
  public static CompletedJobDaoFactory create(AppModule module,
      Provider<AppDatabase> provider) {
    return new CompletedJobDaoFactory(module, provider);
  }

  /**
   * Usable without a factory instance. Throws NullPointerException if provideCompletedJobDao returns
   * null.
   */
  public static CompletedJobsRepository provideCompletedJobDao(AppModule instance, AppDatabase db) {
    return Preconditions.checkNotNull(instance.provideCompletedJobDao(db), "Cannot return null from a non-@Nullable @Provides method");
  }
}
