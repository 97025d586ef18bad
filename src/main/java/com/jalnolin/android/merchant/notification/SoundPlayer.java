/*
 * Builds MediaPlayers for raw sound resources tagged with notification audio usage, using the
 * Context given at construction.
 */
package com.jalnolin.android.merchant.notification;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.MediaPlayer;

public class SoundPlayer {
  private final Context context;

  public SoundPlayer(Context context) {
    this.context = context;
  }

  public MediaPlayer createPlayer(int rawId) {
    AudioAttributes aa = new AudioAttributes.Builder()
        .setUsage(AudioAttributes.USAGE_NOTIFICATION)
        .build();

    // The final 0 asks for a newly generated audio session; MediaPlayer.create returns null if the
    // player cannot be created.
    return MediaPlayer.create(context, rawId, aa, 0);
  }
}
