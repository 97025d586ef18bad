/*
 * Provides a fixed sample NotificationDtoList for use without a server. The companion builds the
 * entries once, each through NotificationDto.createMockNotification, and every read of mocks wraps
 * that same list. Timestamps are offsets back from the clock reading taken when the list is built.
 */
package com.jalnolin.android.merchant.service.model.notifications

import com.google.gson.annotations.SerializedName
import com.jalnolin.android.merchant.service.util.TimeConstants
import java.util.Date

/**
 * The Gson "notifications" key maps to this list.
 */
data class NotificationDtoList(
  @SerializedName(value = "notifications")
  val notifications: List<NotificationDto>
) {

  companion object {
    /**
     * A custom getter, so each read makes a new wrapper, but all the wrappers share the single
     * notificationMocks instance.
     */
    val mocks: NotificationDtoList
      get() = NotificationDtoList(notificationMocks)

    /**
     * Built once, when the companion is first loaded, so Date().time is read at that moment and
     * the ages do not move forward afterwards. For example, the first entry is one getHourMillis()
     * older than that load time. The second entry is 10 ms newer than the first. The later
     * cancelled entries step back one more hour each, up to ten hours. The last two missing-item
     * entries are one and two hours back, so the list is not in timestamp order. Only the last
     * three calls pass the trailing positional arguments and an explicit NotificationType name.
     */
    val notificationMocks: List<NotificationDto> = listOf(
        NotificationDto.createMockNotification(
          "first job cancelled",
          "some text",
          false,
          Date().time - TimeConstants.getHourMillis(),
          deliveryProvider = 1),
        NotificationDto.createMockNotification(
          "Cancelled",
          "Fake Order 548 has been cancelled",
          true,
          Date().time - TimeConstants.getHourMillis() + 10,
          deliveryProvider = 1),
        NotificationDto.createMockNotification(
          "second job cancelled",
          "even more text",
          false,
          Date().time - TimeConstants.getHourMillis() * 2,
          deliveryProvider = 1),
        NotificationDto.createMockNotification(
          "third job cancelled",
          "yet more text",
          false,
          Date().time - TimeConstants.getHourMillis() * 3,
          deliveryProvider = 1),
        NotificationDto.createMockNotification(
          "Cancelled",
          "Fake Order 545 has been cancelled",
          false,
          Date().time - TimeConstants.getHourMillis() * 4,
          deliveryProvider = 1),
        NotificationDto.createMockNotification(
          "Cancelled",
          "Fake Order 549 has been cancelled",
          true,
          Date().time - TimeConstants.getHourMillis() * 5,
          deliveryProvider = 1),
        NotificationDto.createMockNotification(
          "Cancelled",
          "Fake Order 550 has been cancelled",
          true,
          Date().time - TimeConstants.getHourMillis() * 6,
          deliveryProvider = 1),
        NotificationDto.createMockNotification(
          "Cancelled",
          "Fake Order 551 has been cancelled",
          true,
          Date().time - TimeConstants.getHourMillis() * 7,
          deliveryProvider = 1),
        NotificationDto.createMockNotification(
          "Cancelled",
          "Fake Order 552 has been cancelled",
          true,
          Date().time - TimeConstants.getHourMillis() * 8,
          deliveryProvider = 1),
        NotificationDto.createMockNotification(
          "Cancelled",
          "Fake Order 553 has been cancelled",
          true,
          Date().time - TimeConstants.getHourMillis() * 9,
          deliveryProvider = 1),
        NotificationDto.createMockNotification(
          "Cancelled",
          "Fake Order 554 has been cancelled",
          true,
          Date().time - TimeConstants.getHourMillis() * 10,
          deliveryProvider = 1),
        NotificationDto.createMockNotification(
          "say something",
          "push notif example",
          false,
          Date().time - TimeConstants.getHourMillis() * 30,
          1,
          7,
          NotificationType.PUSH_MESSAGE.name),
        NotificationDto.createMockNotification(
          "Issue Reported",
          "Missing item on Order 555",
          false,
          Date().time - TimeConstants.getHourMillis(),
          1,
          1,
          NotificationType.MISSING_ITEM_REPORTED.name),
        NotificationDto.createMockNotification(
          "Issue Reported",
          "Missing item on Order 554",
          false,
          Date().time - 2 * TimeConstants.getHourMillis(),
          1,
          1,
          NotificationType.MISSING_ITEM_REPORTED.name))
  }
}
