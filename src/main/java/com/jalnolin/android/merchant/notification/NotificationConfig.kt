/*
 * Holds one notification's mutable fields, builds them from a server DTO, a cancelled job or a
 * local event, and defines their sort order. The Factory functions set the id from a random UUID,
 * the job's uuid or the DTO, and stamp createdTime with the current time. create also sets the
 * expiry to DateTimeUtils.getEndOfDay for today. compareTo puts open entries before completed ones
 * and open ones by ascending priority. Within each group, newer entries come first.
 */
package com.jalnolin.android.merchant.notification

import com.jalnolin.android.merchant.service.model.Job
import com.jalnolin.android.merchant.service.model.insights.KioskRoute
import com.jalnolin.android.merchant.service.model.notifications.NotificationDto
import com.jalnolin.android.merchant.service.model.notifications.NotificationType
import com.jalnolin.android.merchant.util.DateTimeUtils
import java.util.Date
import java.util.UUID

/**
 * Configuration holder for a notification; its [route] can be resolved to a [KioskRoute].
 */
data class NotificationConfig(
    var id: String? = null,
    var remoteId: String? = null,
    var eventType: NotificationType? = null,
    var priority: Int = 0,
    var createdTime: Long = 0,
    var isCompleted: Boolean = false,
    var expiryTime: Long = 0,
    var headline: String? = null,
    var message: String? = null,
    var jobUuid: String? = null,
    var jobs: List<String>? = null,
    var period: Int = 0,
    var route: String? = null,
    var link: String? = null
) : Comparable<Any> {

    /**
     * Field-by-field copy; the jobs list is passed by reference, so both instances share the same
     * list object.
     */
    constructor(copy: NotificationConfig) : this(
        copy.id,
        copy.remoteId,
        copy.eventType,
        copy.priority,
        copy.createdTime,
        copy.isCompleted,
        copy.expiryTime,
        copy.headline,
        copy.message,
        copy.jobUuid,
        copy.jobs,
        copy.period,
        copy.route,
        copy.link
    )

    /**
     * Resolved again on every read from the current route, so it reflects later changes to that
     * mutable field; route may be null here.
     */
    val kioskRoute: KioskRoute
        get() = KioskRoute.getKioskRouteFromString(route)

    /**
     * Takes Any because the class implements Comparable<Any>; anything that is not a
     * NotificationConfig throws instead of being ordered.
     */
    override fun compareTo(o: Any): Int {
        if (o !is NotificationConfig) {
            throw IllegalArgumentException(
                "cannot compare ${o::class.java} with NotificationConfig"
            )
        }
        val other: NotificationConfig = o
        if (isCompleted && other.isCompleted) {
            // Both completed: a larger createdTime sorts first, e.g. times 200 and 100 give the
            // 200 entry -1 and place it ahead.
            return if (other.createdTime < createdTime) -1 else if (other.createdTime == createdTime) 0 else 1
        } else if (isCompleted || other.isCompleted) {
            // Exactly one is completed, and it goes after the open one.
            return if (isCompleted) 1 else -1
        } else if (priority != other.priority) {
            // Lower priority sorts first, e.g. priority 0 against 1 gives -1, so cancellations
            // from createCancellation precede entries from create.
            return priority - other.priority
        } else {
            // Same priority, both open: newest first, as in the completed case.
            return if (other.createdTime < createdTime) -1 else if (other.createdTime == createdTime) 0 else 1
        }
    }


    companion object Factory {

        fun create(
            type: NotificationType,
            headline: String,
            message: String,
            route: String
        ): NotificationConfig {
            // Gets a fresh random id and an expiry from DateTimeUtils.getEndOfDay for the current date.
            return NotificationConfig(
                id = UUID.randomUUID().toString(),
                eventType = type,
                priority = 1,
                createdTime = System.currentTimeMillis(),
                isCompleted = false,
                expiryTime = DateTimeUtils.getEndOfDay(Date()).time,
                headline = headline,
                message = message,
                period = 1,
                route = route
            )
        }

        /**
         * Reuses the job's uuid as both id and jobUuid and sets no route, so kioskRoute is
         * resolved from null.
         */
        fun createCancellation(
            job: Job,
            headline: String,
            message: String,
            expiryTime: Long
        ): NotificationConfig {
            return NotificationConfig(
                id = job.uuid,
                eventType = NotificationType.CANCELLED,
                priority = 0,
                createdTime = System.currentTimeMillis(),
                isCompleted = false,
                expiryTime = expiryTime,
                headline = headline,
                message = message,
                jobUuid = job.uuid,
                period = 1
            )
        }

        /**
         * A null eventType becomes UNKNOWN, but a non-null name with no matching constant makes
         * valueOf throw. A missing id gets a random UUID, and a createdTime of 0 or less is
         * replaced by the current time.
         */
        @Throws(IllegalArgumentException::class)
        fun fromDto(dto: NotificationDto): NotificationConfig {
            return NotificationConfig(
                id = dto.id ?: UUID.randomUUID().toString(),
                eventType = if (dto.eventType != null) NotificationType.valueOf(dto.eventType!!) else NotificationType.UNKNOWN,
                remoteId = dto.remoteId,
                priority = dto.priority,
                createdTime = if (dto.createdTime > 0) dto.createdTime else System.currentTimeMillis(),
                isCompleted = dto.isCompleted,
                expiryTime = dto.expiryTime,
                headline = dto.headline,
                message = dto.message,
                jobUuid = dto.jobUuid,
                period = dto.period,
                route = dto.route,
                link = dto.link,
                jobs = dto.jobs
            )
        }
    }
}
