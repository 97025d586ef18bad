/*
 * Builds a throttle analytics event. The builder's constructor requires the throttled flag and
 * active-order count and keeps them as strings, while default throttle time and remaining minutes
 * are optional and stay null unless set. build hands the builder to the private constructor, whose
 * init copies the values into attributes.
 */
package com.jalnolin.android.merchant.jobs.throttle

import com.jalnolin.android.merchant.analytics.EventParams

class ThrottleAnalyticsEvent private constructor(builder: ThrottleAnalyticsBuilder): EventParams() {

    init {
        putAttribute("Is Throttled", builder.throttledFlag)
        putAttribute("Default Throttle Time", builder.activeOrders)
        putAttribute("Current Active Orders", builder.defaultThrottleTime)
        putAttribute("Throttle Remaining Minutes", builder.remainingMinutes)
    }

    class ThrottleAnalyticsBuilder(throttled: Boolean, activeOrders: Int) {

        val throttledFlag = throttled.toString()

        val activeOrders = activeOrders.toString()

        var defaultThrottleTime: String? = null
            private set

        var remainingMinutes: String? = null
            private set

        fun withDefaultThrottleTime(throttleTime: Int): ThrottleAnalyticsBuilder {
            this.defaultThrottleTime = throttleTime.toString()
            return this
        }

        fun withRemainingMinutes(minutes: Int): ThrottleAnalyticsBuilder {
            // Negative minutes are ignored, which leaves the attribute null.
            if (minutes >= 0) this.remainingMinutes = minutes.toString()
            return this
        }

        fun build(): ThrottleAnalyticsEvent {
            return ThrottleAnalyticsEvent(this)
        }
    }
}
