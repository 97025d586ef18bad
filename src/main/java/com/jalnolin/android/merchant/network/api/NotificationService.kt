package com.jalnolin.android.merchant.network.api

import com.jalnolin.android.merchant.api.NotificationsApi
import com.jalnolin.android.merchant.service.model.notifications.NotificationDto
import com.jalnolin.android.merchant.service.model.notifications.NotificationDtoList
import io.reactivex.exceptions.Exceptions
import retrofit2.Response
import java.io.IOException

/**
 * No main-thread check here; both calls block the calling thread until the response arrives.
 */
class NotificationService(private val notificationApi: NotificationsApi) {

    /**
     * Fetches the notifications of a place
     * @param authHeader The auth header for the call
     * @param placeUuid The place identifier for the call
     *
     * @return Response of the remote call
     */
    fun getNotifications (authHeader: String, placeUuid: String): Response<NotificationDtoList> {
        // Non-2xx statuses come back as a Response; only an IOException is rethrown, wrapped
        // unchecked by Exceptions.propagate.
        val notifications: Response<NotificationDtoList> = try {
            notificationApi.getNotifications(authHeader, placeUuid).execute()
        } catch (ioe: IOException) {
            // Because try is an expression, the catch branch must throw for notifications to be
            // assigned.
            throw Exceptions.propagate(ioe)
        }

        return notifications
    }

    /**
     * Performs the action on a notification to move it from uncomplete to complete
     * @param authHeader The auth header for the call
     * @param placeUuid The place identifier for the call
     * @param alertId The alert id for the notification
     * @param remoteId The remote identifier for the notification
     *
     * @return Response of the remote call
     */
    fun getNotification (authHeader: String, placeUuid: String, alertId: Int, remoteId: String): Response<NotificationDto> {
        val notifications: Response<NotificationDto> = try {
            notificationApi.completeNotification(authHeader, placeUuid, alertId, remoteId).execute()
        } catch (ioe: IOException) {
            throw Exceptions.propagate(ioe)
        }

        return notifications
    }
}
