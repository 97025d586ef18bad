/*
 * Supplies the AppDatabase to Dagger by asking AppModule.provideAppDatabase for it, using the
 * Application that the provider returns at each get() call, and refuses a null result.
 */
package com.jalnolin.android.merchant;

import android.app.Application;

import com.jalnolin.android.merchant.datastore.AppDatabase;

import dagger.internal.Factory;
import javax.inject.Provider;

public final class AppDatabaseFactory implements Factory<AppDatabase> {
  private final AppModule module;

  private final Provider<Application> applicationProvider;

  public AppDatabaseFactory(
      AppModule module, Provider<Application> applicationProvider) {
    this.module = module;
    this.applicationProvider = applicationProvider;
  }

  public static AppDatabaseFactory create(
      AppModule module, Provider<Application> applicationProvider) {
    return new AppDatabaseFactory(module, applicationProvider);
  }

  @Override
  public AppDatabase get() {
    AppDatabase proxyResult =
        module.provideAppDatabase(applicationProvider.get());
    // The Application is resolved only when get() runs, and a null database becomes a
    // NullPointerException instead of reaching an injection site.
    if (proxyResult == null) {
      throw new NullPointerException(
          "Cannot return null from a non-@Nullable @Provides method");
    }
    return proxyResult;
  }
}
