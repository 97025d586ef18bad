package com.jalnolin.android.merchant.blocker

import android.database.ContentObserver
import android.media.AudioManager
import android.net.Uri
import android.os.Handler
import com.jalnolin.android.merchant.util.RingerHelper

/**
 * Watches a content URI and reports the volume percent from RingerHelper, dropping readings equal
 * to the last one reported.
 */
internal class VolumeChangeObserver(
    handler: Handler,
    private val audioManager: AudioManager,
    private val onVolumeChange: (volumePercent: Float) -> Unit) : ContentObserver(handler) {
    private var lastVolume: Float = -1f
    /**
     * The one-argument overload delegates here, so both platform entry points share the duplicate
     * filter.
     */
    override fun onChange(selfChange: Boolean) {
        onChange(selfChange, null)
    }

    override fun onChange(selfChange: Boolean, uri: Uri?) {
        val volume = RingerHelper.getVolumePercent(audioManager)
        if (volume == lastVolume) return else lastVolume = volume
        onVolumeChange(volume)
    }
}
