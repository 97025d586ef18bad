/*
 * Bridges AppModule.provideSoundPlayer to Dagger by giving the module the Application from its
 * provider. Creation stores the two references, and get() performs the call.
 */
package com.jalnolin.android.merchant;

import android.app.Application;

import com.jalnolin.android.merchant.notification.SoundPlayer;

import javax.inject.Provider;

/**
 * Each get() call runs provideSoundPlayer again with a fresh provider.get() value, so
 * nothing is cached at this level.
 */
public final class SoundPlayerFactory implements dagger.internal.Factory<SoundPlayer> {
  private final AppModule module;

  /**
   * Resolved only inside get(), so no Application is needed when the factory is created.
   */
  private final Provider<Application> provider;

  public SoundPlayerFactory(AppModule module, Provider<Application> provider) {
    this.module = module;
    this.provider = provider;
  }

  @Override
  public SoundPlayer get() {
    // The module result is passed on with a message that it must not be null.
    return dagger.internal.Preconditions.checkNotNull(module.provideSoundPlayer(provider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Same arguments as the constructor.
   */
  public static SoundPlayerFactory create(AppModule module, Provider<Application> provider) {
    return new SoundPlayerFactory(module, provider);
  }
}
