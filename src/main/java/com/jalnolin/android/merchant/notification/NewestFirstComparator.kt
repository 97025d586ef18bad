/*
 * Sorts NotificationConfig items by createdTime in descending order, so a larger timestamp comes
 * first; equal times compare as 0.
 */
package com.jalnolin.android.merchant.notification

import java.util.Comparator

/**
 * Order by newest first
 */
internal object NewestFirstComparator : Comparator<NotificationConfig> {
    override fun compare(first: NotificationConfig, second: NotificationConfig): Int {
        val secondTime = second.createdTime
        val firstTime = first.createdTime
        return if (secondTime < firstTime) -1 else if (secondTime == firstTime) 0 else 1
    }
}
