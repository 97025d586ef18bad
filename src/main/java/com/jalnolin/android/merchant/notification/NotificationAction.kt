/*
 * Chooses what AlertSoundPlayer's play does: NONE stops and releases the player, and NEW_JOB
 * starts the chime.
 */
package com.jalnolin.android.merchant.notification

/**
 * What an alert sound announces: nothing, or a new job.
 */
enum class NotificationAction {
    NONE,
    NEW_JOB
}
