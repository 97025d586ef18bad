/*
 * Turns a stored throttle status and a default throttle length in minutes into countdown values.
 * At construction, a status that is not accepting orders gets an end time of now plus its minutes
 * remaining. The getters then measure the time left against the clock on each read.
 */
package com.jalnolin.android.merchant.jobs.throttle

import android.util.Log
import com.jalnolin.android.merchant.datastore.ThrottleStatusEntity
import com.jalnolin.android.merchant.util.DateTimeUtils
import java.util.Date
import java.util.concurrent.TimeUnit

class ThrottleConfig(private val throttleStatus: ThrottleStatusEntity?,
                     private val defaultThrottleTime: Int) {

    private var throttleEnd: Date? = null

    val remainingFraction: Float
        get() = throttleEnd?.let {
            val maxDelayMillis = TimeUnit.MINUTES.toMillis(defaultThrottleTime.toLong())
            var remainingMillis = it.time - System.currentTimeMillis()

            // Capping at the default length keeps the fraction at most 1. For example, a 10-minute
            // default with 5 minutes left gives 300000 / 600000 = 0.5, and 15 minutes left still
            // gives 1.0.
            if (remainingMillis > maxDelayMillis) remainingMillis = maxDelayMillis

            if (remainingMillis > 0 && maxDelayMillis > 0) {
                (remainingMillis.toFloat() / maxDelayMillis).also {
                    Log.d(tag, "fraction remaining: $it")
                }
            } else -1f
        } ?: -1f

    val remainingMillis: Long
        get() {
            // This value is not clamped, so it turns negative once the end passes, and -1 also
            // stands for no throttle.
            return throttleEnd?.let {
                it.time - System.currentTimeMillis()
            } ?: -1
        }

    val remainingMinutes: Int
        get() = DateTimeUtils.minutesUntil(throttleEnd).toInt()

    val isThrottled: Boolean
        get() = throttleStatus?.isNotAccepting ?: false

    init {
        throttleStatus?.let {
            if (it.isNotAccepting) {
                throttleEnd = Date(System.currentTimeMillis() + TimeUnit.MINUTES.toMillis(it.minutesRemaining.toLong()))
            }
        }
    }

    /**
     * Equality ignores throttleEnd, so two configs built from the same status at different moments
     * are equal even though their end times differ.
     */
    override fun equals(other: Any?): Boolean {
        return when {
            this === other -> true
            other is ThrottleConfig ->
                this.throttleStatus == other.throttleStatus &&
                        this.defaultThrottleTime == other.defaultThrottleTime
            else -> false
        }
    }

    override fun hashCode(): Int {
        var result = throttleStatus.hashCode()
        result = 31 * result + defaultThrottleTime
        return result
    }

    override fun toString(): String {
        return "ThrottleConfig(throttleStatusEntity=$throttleStatus, defaultThrottleTime=$defaultThrottleTime)"
    }

    companion object {
        private val tag = ThrottleConfig::class.java.name ?: ""
    }
}
