/*
 * Builds the analytics attributes for a food fight job event. Callers create a Builder with an
 * origin, chain any of the optional setters, then call build(). The private constructor copies
 * every builder value into the event's attributes in one pass. Values that were never set stay
 * null and are still passed to putAttribute.
 */
package com.jalnolin.android.merchant.jobs.cards.foodfight

import com.jalnolin.android.merchant.analytics.EventParams
import com.jalnolin.android.merchant.base.models.foodfight.WeightOption

class FoodFightAnalyticsEvent private constructor(builder: Builder) : EventParams() {

    init {
        putAttribute("Origin", builder.origin)
        putAttribute("Food Fight Job Uuid", builder.jobUuid)
        putAttribute("Food Fight Weight", builder.weight)
        putAttribute("Failure Reason", builder.failureReason)
        putAttribute("Failure Code", builder.failureCode)
    }

    class Builder(val origin: String) {
        var weight: String? = null
            private set
        var jobUuid: String? = null
            private set
        var failureReason: String? = null
            private set
        var failureCode: String? = null
            private set

        fun setWeight(weightOption: WeightOption): Builder {
            this.weight = weightOption.value
            return this
        }

        fun setJobUuid(jobUuid: String): Builder {
            this.jobUuid = jobUuid
            return this
        }

        fun setFailure(code: Int, reason: String?): Builder {
            // The numeric code is stored as its decimal string, so 404 becomes "404". The reason
            // may be null.
            failureCode = code.toString()
            failureReason = reason
            return this
        }

        fun build(): FoodFightAnalyticsEvent {
            return FoodFightAnalyticsEvent(this)
        }
    }
}
