/*
 * Supplies AudioManager to Dagger. get() pulls the Application from its provider and delegates to
 * the static create, which asks AppModule.provideAudioManager for the system audio service.
 */
package com.jalnolin.android.merchant;

import android.app.Application;
import android.media.AudioManager;

import dagger.internal.Factory;
import javax.inject.Provider;

public final class AudioManagerFactory implements Factory<AudioManager> {
  private final AppModule module;

  private final Provider<Application> applicationProvider;

  public AudioManagerFactory(AppModule module, Provider<Application> applicationProvider) {
    this.module = module;
    this.applicationProvider = applicationProvider;
  }

  @Override
  public AudioManager get() {
    return create(module, applicationProvider.get());
  }

  public static AudioManager create(AppModule instance, Application application) {

    AudioManager proxyResult = instance.provideAudioManager(application);
    // getSystemService can return null, so this check turns that case into a NullPointerException
    // instead of a null injection.
    if (proxyResult == null) {
      throw new NullPointerException(
          "Cannot return null from a non-@Nullable @Provides method");
    }
    return proxyResult;
  }
}
