/*
 * Builds a CrashReporter by handing the Application from its provider to the module on every get()
 * call and rejecting a null result. Only the module and the provider are held, so the factory
 * caches nothing and each call reaches the module again.
 */
package com.jalnolin.android.merchant;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Supplies CrashReporter from AppModule.provideCrashReporter(Application), given the Application.
 */
public final class CrashReporterFactory implements Factory<com.jalnolin.android.merchant.analytics.CrashReporter> {
  private final AppModule appModule;

  private final Provider<android.app.Application> applicationProvider;

  public CrashReporterFactory(AppModule appModule,
      Provider<android.app.Application> applicationProvider) {
    this.appModule = appModule;
    this.applicationProvider = applicationProvider;
  }

  /**
   * Static creator equivalent to the constructor; the Application provider is not touched until
   * get().
   */
  public static CrashReporterFactory create(AppModule appModule,
      Provider<android.app.Application> applicationProvider) {
    return new CrashReporterFactory(appModule, applicationProvider);
  }

  @Override
  public com.jalnolin.android.merchant.analytics.CrashReporter get() {
    // The Application is fetched on each call. A null module result throws NullPointerException
    // with this message.
    return Preconditions.checkNotNull(appModule.provideCrashReporter(applicationProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
