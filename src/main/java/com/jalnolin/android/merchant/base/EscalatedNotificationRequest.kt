/*
 * Wraps one JobEvent in a data class compared by value.
 */
package com.jalnolin.android.merchant.base

import com.jalnolin.android.merchant.jobs.JobEvent

data class EscalatedNotificationRequest(val escalatedNotificationType: JobEvent)
