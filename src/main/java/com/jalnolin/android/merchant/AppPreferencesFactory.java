/*
 * Builds the app's AppPreferences on demand. It hands the Application from its provider to the
 * module and refuses a null result. get() and the static provideAppPreferences share one path, so
 * both enforce the same rule.
 */
package com.jalnolin.android.merchant;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Supplies AppPreferences from AppModule.provideSharedPrefs. Several factories in this package
 * take AppPreferences as an input.
 */
public final class AppPreferencesFactory implements Factory<com.jalnolin.android.merchant.util.AppPreferences> {
  private final AppModule appModule;

  /**
   * Resolved afresh on each get(). The factory itself keeps no AppPreferences instance, so any
   * reuse depends on the provider and the module.
   */
  private final Provider<android.app.Application> applicationProvider;

  public AppPreferencesFactory(AppModule appModule,
      Provider<android.app.Application> applicationProvider) {
    this.appModule = appModule;
    this.applicationProvider = applicationProvider;
  }

  /**
   * Static creator equivalent to the constructor; it performs no checks on its arguments.
   */
  public static AppPreferencesFactory create(AppModule appModule,
      Provider<android.app.Application> applicationProvider) {
    return new AppPreferencesFactory(appModule, applicationProvider);
  }

  /**
   * This static form is for callers that already hold the Application. It shares the null check
   * that get() relies on.
   */
  public static com.jalnolin.android.merchant.util.AppPreferences provideAppPreferences(
      AppModule instance, android.app.Application application) {
    // Null throws NullPointerException.
    return Preconditions.checkNotNull(instance.provideSharedPrefs(application), "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public com.jalnolin.android.merchant.util.AppPreferences get() {
    return provideAppPreferences(appModule, applicationProvider.get());
  }
}
