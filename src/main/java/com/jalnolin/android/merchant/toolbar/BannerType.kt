/*
 * Enumerates banner kinds; BannerConfig's builder derives dismissibility from each one.
 */
package com.jalnolin.android.merchant.toolbar

enum class BannerType {
    DEFAULT,
    ALERT_NEW_ORDERS,
    ALERT_CANCELLED_ORDERS,
    ALERT_ORDER_ISSUES,
    ALERT_GENERIC_NOTIFICATION,
    ERROR_BATTERY,
    ERROR_INTERNET,
    ERROR_AUTO_CONFIRM,
    THROTTLE
}
