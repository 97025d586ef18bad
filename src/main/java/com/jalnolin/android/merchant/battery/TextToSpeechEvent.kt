/*
 * Builds analytics parameters for a text-to-speech outcome. Builder collects the spoken text and
 * an optional failure reason, and the private constructor copies both into attributes. For success
 * events the failure reason stays null.
 */
package com.jalnolin.android.merchant.battery

import com.jalnolin.android.merchant.analytics.EventParams

class TextToSpeechEvent private constructor(builder: Builder): EventParams() {
    init {
        putAttribute("Text To Speech Message", builder.speechText)
        putAttribute("Failure Reason", builder.failureReason)
    }

    class Builder(val speechText: String) {
        fun build() = TextToSpeechEvent(this)

        var failureReason: String? = null
            private set

        fun failureReason(reason: String): Builder {
            failureReason = reason
            return this
        }
    }
}
