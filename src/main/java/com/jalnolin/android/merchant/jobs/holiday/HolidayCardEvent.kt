/*
 * Builds an analytics event with holiday date, country and failure attributes, filled either from
 * a HolidayCard or from a failed request. The builder collects the values and build passes it to
 * the private constructor. The constructor's init copies each value into an attribute, so later
 * builder calls do not change an event already built.
 */
package com.jalnolin.android.merchant.jobs.holiday

import com.jalnolin.android.merchant.analytics.EventParams
import com.jalnolin.android.merchant.service.model.error.NetworkError
import com.jalnolin.android.merchant.service.model.insights.holidays.HolidayCard

class HolidayCardEvent private constructor(builder: Builder) : EventParams() {

    init {
        putAttribute("Holiday Card Date", builder.holidayDate)
        putAttribute("Holiday Card Country", builder.countryCode)
        putAttribute("Failure Reason", builder.failureReason)
        putAttribute("Failure Code", builder.failureCode)
    }

    class Builder {

        var holidayDate: String? = null
            private set

        var countryCode: String? = null
            private set

        var failureReason: String? = null
            private set

        var failureCode: String? = null
            private set

        fun withHolidayCard(holidayCard: HolidayCard): Builder {
            this.holidayDate = holidayCard.holidayDate
            this.countryCode = holidayCard.countryCode
            return this
        }

        fun withFailure(date: String?, networkErrors: NetworkError?): Builder {
            this.holidayDate = date
            this.failureReason = networkErrors?.message
            // With a null error the safe call yields null and toString turns it into the text
            // "null", so after this call Failure Code is never null.
            this.failureCode = networkErrors?.code.toString()
            return this
        }

        fun build(): HolidayCardEvent {
            return HolidayCardEvent(this)
        }
    }
}
