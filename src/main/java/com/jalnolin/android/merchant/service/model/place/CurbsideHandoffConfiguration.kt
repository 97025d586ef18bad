/*
 * Holds curbside handoff notification timing values read by Gson from JSON; the first buffer stays
 * private and is read only through the notificationBuffer getter.
 */
package com.jalnolin.android.merchant.service.model.place

import com.google.gson.annotations.SerializedName

data class CurbsideHandoffConfiguration(
    @SerializedName("curbside_handoff_notification_buffer")
    private val firstNotificationBuffer: Int,
    @SerializedName("arrival_notification_second_notification_interval")
    val secondNotificationInterval: Int,
    @SerializedName("arrival_notification_third_notification_interval")
    val thirdNotificationInterval: Int
) {
    val notificationBuffer: Int
        get() = firstNotificationBuffer
}
