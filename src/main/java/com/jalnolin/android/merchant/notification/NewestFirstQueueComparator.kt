/*
 * Compares NotificationConfig items by createdTime in reverse, returning -1 when the first is
 * newer; e.g. times 200 and 100 sort as 200, 100.
 */
package com.jalnolin.android.merchant.notification

import java.util.Comparator

/**
 * Order by newest first
 */
internal object NewestFirstQueueComparator : Comparator<NotificationConfig> {
    override fun compare(first: NotificationConfig, second: NotificationConfig): Int {
        val secondTime = second.createdTime
        val firstTime = first.createdTime
        return if (secondTime < firstTime) -1 else if (secondTime == firstTime) 0 else 1
    }
}
