/*
 * Observes a LiveData of Event wrappers and passes each wrapped value to the handler at most once,
 * skipping null events and already-handled content.
 */
package com.jalnolin.android.merchant.util

import androidx.lifecycle.Observer

class EventObserver<T>(private val handler: (T) -> Unit) : Observer<Event<T>> {
    override fun onChanged(event: Event<T>?) {
        event?.getContentIfNotHandled()?.let(handler)
    }
}
