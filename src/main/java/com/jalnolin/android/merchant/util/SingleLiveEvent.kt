/*
 * Delivers each set value once: setValue raises a pending flag, and the observer wrapper clears it
 * before forwarding, so re-observing does not replay the last value.
 */
package com.jalnolin.android.merchant.util

import android.util.Log
import androidx.annotation.MainThread
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import java.util.concurrent.atomic.AtomicBoolean

class SingleLiveEvent<T> : MutableLiveData<T>() {
    private val pending = AtomicBoolean(false)

    @MainThread
    override fun observe(owner: LifecycleOwner, observer: Observer<in T>) {
        if(hasObservers()) {
            Log.w("SingleLiveEvent", "Multiple observers registered but only one will be notified of changes.")
        }

        super.observe(owner,
                      Observer<T> { t ->
                          if(pending.compareAndSet(true, false)) {
                              observer.onChanged(t)
                          }
                      })
    }

    @MainThread
    override fun setValue(t: T?) {
        pending.set(true)
        super.setValue(t)
    }

    @MainThread
    fun call() {
        // Observers receive null from this.
        value = null
    }
}
