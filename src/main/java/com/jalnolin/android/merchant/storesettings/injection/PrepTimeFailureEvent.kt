/*
 * Builds analytics params for a failed prep-time change: a Builder collects the origin, the new
 * prep time and the error's message and code as strings, and build passes it to the private
 * constructor, which puts each value under a named attribute.
 */
package com.jalnolin.android.merchant.storesettings.injection

import com.jalnolin.android.merchant.analytics.EventParams
import com.jalnolin.android.merchant.service.model.error.NetworkError

class PrepTimeFailureEvent private constructor(builder: Builder) : EventParams() {

    init {
        putAttribute("Origin", builder.origin)
        putAttribute("Current Prep Time Value", builder.currentPrepTime)
        putAttribute("New Prep Time Value", builder.newPrepTime)
        putAttribute("Failure Reason", builder.failureReason)
        putAttribute("Failure Code", builder.failureCode)
    }

    class Builder {
        val origin: String
        var currentPrepTime: String? = null
            private set
        var newPrepTime: String? = null
            private set
        var failureReason: String? = null
            private set
        var failureCode: String? = null
            private set

        /**
         * Origin is the only required value; the rest start null.
         */
        constructor(origin: String) {
            this.origin = origin
        }

        fun setNewPrepTime(newPrepTime: Int): Builder {
            this.newPrepTime = newPrepTime.toString()
            return this
        }

        /**
         * A null prepTime keeps any value set by setNewPrepTime, and a null error leaves reason
         * and code as they were.
         */
        fun setError(prepTime: Int?, error: NetworkError?): Builder {
            if (prepTime != null) {
                newPrepTime = prepTime.toString()
            }

            error?.let {
                failureReason = it.message
                failureCode = it.code.toString()
            }

            return this
        }

        fun build(): PrepTimeFailureEvent {
            return PrepTimeFailureEvent(this)
        }
    }
}
