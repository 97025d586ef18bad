/*
 * Wraps one MediaPlayer for the new-job chime behind a single synchronized play method. The public
 * calls playOnce, startRepeating and stopPlayback only choose an action and a repeat flag. The
 * player field is the only shared state: it holds the chime that is playing, or null. A one-shot
 * chime clears that field itself through its completion listener. A looping one stays until
 * stopPlayback releases it.
 */
package com.jalnolin.android.merchant.notification

import android.media.MediaPlayer
import com.jalnolin.android.merchant.R

/**
 * Plays the new-job alert, once or on repeat until stopped. Only one alert plays at a time.
 */
class AlertSoundPlayer(private val soundPlayer: SoundPlayer) {

    /**
     * Null when nothing plays. It is read and written only inside the two synchronized methods, so
     * all access goes through the object's lock.
     */
    private var player: MediaPlayer? = null

    /** Plays the alert once, unless it is already playing. */
    fun playOnce() {
        play(NotificationAction.NEW_JOB, false)
    }

    /** Plays the alert over and over until [stopPlayback]; a playing one-shot alert turns to repeat. */
    fun startRepeating() {
        play(NotificationAction.NEW_JOB, true)
    }

    fun stopPlayback() {
        play(NotificationAction.NONE, false)
    }

    @Synchronized
    private fun play(action: NotificationAction, repeat: Boolean) {
        when (action) {
            NotificationAction.NONE -> {
                player?.let {
                    if (it.isPlaying) it.stop()
                    it.release()
                }
                player = null
            }
            NotificationAction.NEW_JOB -> {
                val current = player
                // A chime that is already playing is kept rather than restarted. Repeat can only
                // switch looping on here, never off, so a playOnce during a looping chime leaves
                // it looping.
                if (current != null && current.isPlaying) {
                    if (repeat) current.isLooping = true
                    return
                }
                // A player that is no longer playing is released before a new one takes the field.
                current?.release()
                // createPlayer returns null when the sound cannot be prepared; then nothing plays.
                player = soundPlayer.createPlayer(R.raw.new_order_chime)?.apply {
                    isLooping = repeat
                    setOnCompletionListener { finished -> releaseFinished(finished) }
                    start()
                }
            }
        }
    }

    @Synchronized
    private fun releaseFinished(finished: MediaPlayer) {
        // The identity check ignores a completion from a player that has since been replaced. A
        // looping player is left alone here and is released only by stopPlayback.
        if (player === finished && !finished.isLooping) {
            finished.release()
            player = null
        }
    }
}
