/*
 * Turns server notification DTOs into NotificationConfig through NotificationConfig.fromDto, one
 * at a time or as a whole list. For lists, each entry whose conversion throws
 * IllegalArgumentException is logged and left out, and the survivors keep their input order.
 */
package com.jalnolin.android.merchant.notification

import android.util.Log
import com.jalnolin.android.merchant.service.model.notifications.NotificationDto
import com.jalnolin.android.merchant.service.model.notifications.NotificationDtoList

/**
 * Maps a [NotificationDto] or [NotificationDtoList] to a [NotificationConfig] instance
 */
object NotificationConfigMapper {

    private val TAG = NotificationConfigMapper::class.java.name ?: ""

    /**
     * Converts [NotificationDto] -> [NotificationConfig]
     */
    @JvmStatic
    @Throws(IllegalArgumentException::class)
    fun toConfig(notification: NotificationDto): NotificationConfig = NotificationConfig.fromDto(notification)

    /**
     * Converts [NotificationDtoList] -> [List<NotificationConfig>], skipping entries with an invalid event type
     */
    @JvmStatic
    fun toConfigs(notifications: NotificationDtoList): List<NotificationConfig> {
        val configs = mutableListOf<NotificationConfig>()
        // One bad entry does not stop the batch; the exception is caught per item.
        notifications.notifications.forEach {
            try {
                configs.add(toConfig(it))
            } catch (ex: IllegalArgumentException) {
                // The assertion holds for valueOf failures, since fromDto calls valueOf only when
                // eventType is non-null.
                Log.e(TAG, "skipping invalid dto ${it.eventType!!}")
            }

        }

        return configs
    }
}
