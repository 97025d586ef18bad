/*
 * Builds an analytics event that carries a feedback type, a button type and an origin. Callers
 * either chain the Builder setters and call build(), or call create(), which copies only its
 * non-null arguments into a new Builder. The private constructor's init block then copies all
 * three Builder values into the EventParams attributes under fixed keys.
 */
package com.jalnolin.android.merchant.feedback

import com.jalnolin.android.merchant.analytics.EventParams

/**
 * Class that represents the Feedback analytics event
 */

class FeedbackEvent private constructor(builder: FeedbackEvent.Builder) : EventParams() {


    /**
     * Builder that collects the attributes of a [FeedbackEvent]
     */
    class Builder(val origin: String) {
        var feedbackType: String? = null
            private set
        var buttonType: String? = null
            private set

        fun setFeedbackType(value: String?): Builder {
            feedbackType = value
            return this
        }

        fun setButtonType(value: String?): Builder {
            buttonType = value
            return this
        }

        fun build(): FeedbackEvent {
            return FeedbackEvent(this)
        }
    }

    companion object {

        /**
         * Creates an instance of FeedbackEvent
         */
        fun create(origin: String, buttonType: String?,
                   feedbackType: String?): FeedbackEvent {

            val builder: Builder = Builder(origin)

            // Skipping the setter for null leaves the field at its default of null, so the result
            // matches an unconditional set.
            if (buttonType != null) {
                builder.setButtonType(buttonType)
            }

            if (feedbackType != null) {
                builder.setFeedbackType(feedbackType)
            }

            return builder.build();
        }

    }

    /**
     * This runs during construction, so the attributes take whatever the Builder held when build()
     * was called.
     */
    init {
        putAttribute("Feedback Type", builder.feedbackType)
        putAttribute("Button Type", builder.buttonType)
        putAttribute("Origin", builder.origin)
    }
}
