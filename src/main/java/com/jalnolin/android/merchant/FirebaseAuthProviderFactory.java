/*
 * Wraps the no-argument AppModule.provideFirebaseAuthProvider as a Dagger Factory and returns the
 * module's FirebaseAuthProvider after a null check.
 */
package com.jalnolin.android.merchant;

import com.jalnolin.android.merchant.firebase.FirebaseAuthProvider;

/**
 * Has no dependencies; every get() call runs provideFirebaseAuthProvider on the module again.
 */
public final class FirebaseAuthProviderFactory implements dagger.internal.Factory<FirebaseAuthProvider> {
  /**
   * The only state; get() delegates everything to it, so behaviour and any instance reuse come
   * entirely from this module.
   */
  private final AppModule module;

  public FirebaseAuthProviderFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public FirebaseAuthProvider get() {
    // The module result is passed on with a message that it must not be null.
    return dagger.internal.Preconditions.checkNotNull(module.provideFirebaseAuthProvider(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static FirebaseAuthProviderFactory create(AppModule module) {
    return new FirebaseAuthProviderFactory(module);
  }
}
