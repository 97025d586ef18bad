/*
 * Carries one notification as read from or written to JSON, with its ids, event type, priority,
 * timing, text and linked jobs. The companion builds mock notifications and numbers their remote
 * ids through a shared counter.
 */
package com.jalnolin.android.merchant.service.model.notifications

import com.google.gson.annotations.SerializedName
import com.jalnolin.android.merchant.service.util.TimeConstants
import java.util.Date
import java.util.UUID

data class NotificationDto(
  val id: String? = UUID.randomUUID().toString(),

  @SerializedName("remote_id")
  val remoteId: String?,

  @SerializedName("event_type")
  val eventType: String? = NotificationType.UNKNOWN.name,

  val priority: Int,

  @SerializedName("created_dt")
  val createdTime: Long,

  @SerializedName("is_completed")
  var isCompleted: Boolean = false,

  @SerializedName("expiry_dt")
  val expiryTime: Long,

  val headline: String?,

  val message: String?,

  @SerializedName("job_uuid")
  val jobUuid: String? = null,

  @SerializedName("jobs")
  val jobs: List<String>? = null,

  val period: Int = DEFAULT_PERIOD,

  val route: String? = null,

  val link: String? = null

) {

  companion object {
    const val DEFAULT_PERIOD = 7
    /**
     * This counter is mutable and shared by every caller. Each mock takes the current value and
     * then increments it, so the first mock gets "mock_remote_id 0".
     */
    var idCount = 0

    fun createMockNotification(headline: String, message: String, completed: Boolean, createdTime: Long, priority: Int = 0, deliveryProvider: Int, type: String = NotificationType.CANCELLED.name): NotificationDto {
      return NotificationDto(
          remoteId = "mock_remote_id ${idCount++}" ,
          eventType = type,
          priority = priority,
          isCompleted = completed,
          headline = headline,
          message = message,
          createdTime = createdTime,
          expiryTime = Date().time + TimeConstants.getDayMillis(),
          period = deliveryProvider)
    }
  }
}
