/*
 * Builds a FeedbackRepository by taking the Application and a FirebaseDatabase from their
 * providers and passing both to AppModule.provideFeedbackRepository. The factory holds only
 * references, so every get() repeats both lookups and the module call. A null return becomes a
 * NullPointerException.
 */
package com.jalnolin.android.merchant;

import android.app.Application;
import com.google.firebase.database.FirebaseDatabase;
import com.jalnolin.android.merchant.feedback.FeedbackRepository;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Supplies FeedbackRepository from AppModule.provideFeedbackRepository, given the Application and a
 * FirebaseDatabase.
 */
public final class FeedbackRepositoryFactory implements Factory<FeedbackRepository> {
  private final AppModule module;

  private final Provider<Application> applicationProvider;

  /**
   * Queried second in get(); if the Application lookup throws first, the database provider is not
   * reached.
   */
  private final Provider<FirebaseDatabase> firebaseProvider;

  public FeedbackRepositoryFactory(AppModule module, Provider<Application> applicationProvider,
      Provider<FirebaseDatabase> firebaseProvider) {
    this.module = module;
    this.applicationProvider = applicationProvider;
    this.firebaseProvider = firebaseProvider;
  }

  @Override
  public FeedbackRepository get() {
    // Application is resolved before FirebaseDatabase, and both are re-resolved on each call. A
    // null result throws NullPointerException.
    return Preconditions.checkNotNull(
        module.provideFeedbackRepository(applicationProvider.get(), firebaseProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Static counterpart of the constructor; it resolves neither provider.
   */
  public static FeedbackRepositoryFactory create(AppModule module,
      Provider<Application> applicationProvider, Provider<FirebaseDatabase> firebaseProvider) {
    return new FeedbackRepositoryFactory(module, applicationProvider, firebaseProvider);
  }
}
