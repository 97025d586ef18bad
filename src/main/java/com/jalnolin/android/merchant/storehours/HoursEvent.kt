/*
 * Builds an analytics event for a regular or special store-hours entry and an optional failure.
 * Callers fill a Builder through its setters, then build passes it to the private constructor,
 * whose init copies every field into an attribute. Fields never set stay null.
 */
package com.jalnolin.android.merchant.storehours

import com.jalnolin.android.merchant.analytics.EventParams
import com.jalnolin.android.merchant.base.models.hours.RegularHours
import com.jalnolin.android.merchant.base.models.hours.SpecialHours

class HoursEvent private constructor(builder: Builder) :
    EventParams() {
    init {
        putAttribute("Regular Hours Day", builder.dayOfWeek)
        putAttribute("Special Hours Date", builder.specialDate)
        putAttribute("Hours Start Time", builder.startTime)
        putAttribute("Hours End Time", builder.endTime)
        putAttribute("Closed", builder.closed)
        putAttribute("Failure Reason", builder.failureReason)
        putAttribute("Failure Code", builder.failureCode)
    }

    /**
     * Property setters are private, so values can only arrive through setRegularHour,
     * setSpecialHour and setFailure.
     */
    class Builder {
        var dayOfWeek: String? = null
            private set
        var specialDate: String? = null
            private set
        var startTime: String? = null
            private set
        var endTime: String? = null
            private set
        var closed: String? = null
            private set
        var failureReason: String? = null
            private set
        var failureCode: String? = null
            private set

        fun build() = HoursEvent(this)

        fun setFailure(failure: String?, code: Int?): Builder {
            failureReason = failure
            // A null code still becomes the text "null" here, because toString on a nullable Int
            // returns it.
            failureCode = code.toString()
            return this
        }

        /**
         * Shares startTime and endTime with setSpecialHour, so calling both keeps the times from
         * the later call.
         */
        fun setRegularHour(regularHour: RegularHours): Builder {
            // A displayDayOfWeek outside 1 to 7 falls to the else branch of dayName.
            dayOfWeek = dayName(regularHour.displayDayOfWeek)
            startTime = regularHour.startTime
            endTime = regularHour.endTime
            return this
        }

        fun setSpecialHour(specialHour: SpecialHours): Builder {
            specialDate = specialHour.requestDate
            startTime = specialHour.startTime
            endTime = specialHour.endTime
            // Stored as the text "true" or "false".
            closed = specialHour.isClosed.toString()
            return this
        }

        // Maps a 1-based day of week (Sunday first) to its English name.
        private fun dayName(i: Int): String {
            return when (i) {
                1 -> "Sunday"
                2 -> "Monday"
                3 -> "Tuesday"
                4 -> "Wednesday"
                5 -> "Thursday"
                6 -> "Friday"
                7 -> "Saturday"
                else -> ""
            }
        }
    }
}
