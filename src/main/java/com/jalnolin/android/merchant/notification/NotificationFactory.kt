/*
 * Maps a NotificationType to a NotificationConfig that carries the given text twice and the route
 * identifier of the screen chosen for that type.
 */
package com.jalnolin.android.merchant.notification

import android.content.Context
import com.jalnolin.android.merchant.service.model.insights.KioskRoute
import com.jalnolin.android.merchant.service.model.notifications.NotificationType

/**
 * Builds the app's own error notifications (printer, internet, battery), each routed to the screen
 * that can fix it. Other types come from the backend, so they give null.
 */
class NotificationFactory {

    fun buildNotification(context: Context, type: NotificationType, text: String): NotificationConfig? {
        // The when yields a route, and any type not listed returns null from the whole function
        // before a config is built. Battery errors get KioskRoute.NONE's identifier rather than no
        // route.
        val route = when (type) {
            NotificationType.ERROR_PRINTER -> KioskRoute.PRINTER
            NotificationType.ERROR_INTERNET -> KioskRoute.SETTINGS_INTERNET
            NotificationType.ERROR_BATTERY -> KioskRoute.NONE
            else -> return null
        }
        // The same text fills both of create's text arguments.
        return NotificationConfig.create(type, text, text, route.routeIdentifier)
    }
}
