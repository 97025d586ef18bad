/*
 * Yields a FirebaseDatabase from AppModule.provideFirebaseDatabase, passing the Application taken
 * from applicationProvider. The constructor only stores the module and provider; the Application
 * is read on each get().
 */
package com.jalnolin.android.merchant;

import android.app.Application;
import com.google.firebase.database.FirebaseDatabase;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class FirebaseDatabaseFactory implements Factory<FirebaseDatabase> {
  private final AppModule module;

  private final Provider<Application> applicationProvider;

  public FirebaseDatabaseFactory(AppModule module, Provider<Application> applicationProvider) {
    this.module = module;
    this.applicationProvider = applicationProvider;
  }

  @Override
  public FirebaseDatabase get() {
    // A null from the module raises NullPointerException here rather than handing null on to the
    // caller.
    return Preconditions.checkNotNull(
        module.provideFirebaseDatabase(applicationProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static FirebaseDatabaseFactory create(AppModule module,
      Provider<Application> applicationProvider) {
    return new FirebaseDatabaseFactory(module, applicationProvider);
  }
}
