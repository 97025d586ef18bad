package com.jalnolin.android.merchant.toolbar

import com.jalnolin.android.merchant.notification.NotificationConfig

/**
 * Generated equals, hashCode and copy use only these constructor fields, so badgeShown and
 * newNotificationsShown are left out.
 */
data class NotificationCounts (var newDeliveryJobCount: Int = 0,
                               var newPickupJobCount : Int = 0,
                               var cancelJobCount: Int = 0,
                               var issueNotifCount: Int = 0,
                               var localErrorNotifCount: Int = 0,
                               var genericNotifCount: Int = 0,
                               var completeNotifCount: Int = 0,
                               var activeNotifications : List<NotificationConfig> = ArrayList()
) {

    var badgeShown = false

    var newNotificationsShown = false

    /**
     * This is worked out on each read, for example 2 deliveries + 3 pickups = 5.
     */
    val newJobCount : Int
        get() {
            return newDeliveryJobCount + newPickupJobCount
        }

    fun setIssueAndLocalErrorCounts(issueNotifCount: Int, localErrorNotifCount: Int) {
        this.issueNotifCount = issueNotifCount
        this.localErrorNotifCount = localErrorNotifCount
    }

    fun setNewJobCounts(newDeliveryJobCount: Int, newPickupJobCount: Int) {
        this.newDeliveryJobCount = newDeliveryJobCount
        this.newPickupJobCount = newPickupJobCount
    }

    /**
     * The summary is shown once new or cancelled jobs outlast the grace period; the screen then
     * escalates to the full orders screen.
     */
    fun setSummaryShown(summaryShown: Boolean) {
        newNotificationsShown = summaryShown
    }

    /**
     * While the error has not persisted past the grace period, only the badge is shown.
     */
    fun setErrorVanished(errorVanished: Boolean) {
        badgeShown = errorVanished
    }

    val shouldEscalate: Boolean
        get() = newNotificationsShown

    val ordersBadgeCount: Int
        get() = newJobCount

    val alertsBadgeCount: Int
        get() = issueNotifCount + localErrorNotifCount + genericNotifCount
}
