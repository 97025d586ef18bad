package com.jalnolin.android.merchant.util

/**
 * Used to represent an event that is consumed only once, even if multiple observers exist.
 */
open class Event<out T>(private val content: T) {

    /**
     * This flag is not synchronized. The first caller of getContentIfNotHandled gets the content,
     * and every later call gets null.
     */
    private var hasBeenHandled = false

    /**
     * Grants access to the content if the event has not yet been handled
     */
    fun getContentIfNotHandled(): T? = if (hasBeenHandled) {
        null
    } else {
        hasBeenHandled = true
        content
    }

    /**
     * Returns the content even if the event has been handled
     */
    fun peekContent() = content
}
