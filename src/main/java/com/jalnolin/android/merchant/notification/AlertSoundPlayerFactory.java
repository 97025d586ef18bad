/*
 * Dagger factory for AlertSoundPlayer. The constructor or create stores the SoundPlayer provider,
 * and get hands whatever SoundPlayer the provider returns to a new AlertSoundPlayer.
 */
package com.jalnolin.android.merchant.notification;

public final class AlertSoundPlayerFactory implements dagger.internal.Factory<AlertSoundPlayer> {
  private final javax.inject.Provider<SoundPlayer> soundPlayerProvider;

  public AlertSoundPlayerFactory(javax.inject.Provider<SoundPlayer> soundPlayerProvider) {
    this.soundPlayerProvider = soundPlayerProvider;
  }

  /**
   * Both the constructor and create keep the provider as given, without calling it.
   */
  public static AlertSoundPlayerFactory create(javax.inject.Provider<SoundPlayer> soundPlayerProvider) {
    return new AlertSoundPlayerFactory(soundPlayerProvider);
  }

  @Override
  public AlertSoundPlayer get() {
    // Every call builds a new AlertSoundPlayer. Nothing is cached here, so whether the SoundPlayer
    // is shared depends on what the provider returns.
    return new AlertSoundPlayer(soundPlayerProvider.get());
  }
}
