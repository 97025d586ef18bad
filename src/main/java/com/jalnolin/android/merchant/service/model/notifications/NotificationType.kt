/*
 * Lists the notification kinds and groups three of them as errors, one of which is completable.
 */
package com.jalnolin.android.merchant.service.model.notifications

enum class NotificationType {
  CANCELLED,
  CREATED,
  CREATED_REMINDER,
  MISSING_ITEM_REPORTED,
  SUBSTITUTION_RESOLVED,
  COURIER_ARRIVED,
  ERROR_BATTERY,
  ERROR_PRINTER,
  ERROR_INTERNET,
  PUSH_MESSAGE,
  UNKNOWN;

  companion object {
    @JvmStatic
    fun isError(type: NotificationType): Boolean {
      // True for exactly the three ERROR_ constants.
      return type == NotificationType.ERROR_BATTERY
        || type == NotificationType.ERROR_INTERNET
        || type == NotificationType.ERROR_PRINTER
    }

    @JvmStatic
    fun isCompletableError(type: NotificationType): Boolean {
      // Only printer errors qualify, so this is a subset of isError.
      return type == NotificationType.ERROR_PRINTER
    }
  }
}
