/*
 * Runs one Android CountDownTimer at a time and passes the remaining milliseconds on each tick to
 * a weakly held listener. When the countdown finishes, it reports -1.
 */
package com.jalnolin.android.merchant.jobs.manifest

import android.os.CountDownTimer
import java.lang.ref.WeakReference

class ManifestCountdownTimer {

    private var listenerRef: WeakReference<CountdownListener>? = null
    private var timer: CountDownTimer? = null

    /**
     * Stops the current timer but keeps both the timer and the listener reference; a later
     * startTimer replaces them.
     */
    fun cancelTimer() = timer?.let { timer ->
        timer.cancel()
    }

    fun startTimer(millisInFuture: Long, countDownInterval: Long, listener: CountdownListener) {
        // Cancelling first keeps a restarted countdown from running alongside the previous one.
        timer?.cancel()
        // A weak reference means the timer does not keep the listener alive.
        listenerRef = WeakReference(listener)
        timer = object : CountDownTimer(millisInFuture, countDownInterval) {
            override fun onFinish() {
                // -1 marks completion; if the listener has already been collected, nothing is
                // reported.
                listenerRef?.get()?.onRemainingTimeChanged(-1)
            }

            override fun onTick(millisUntilFinished: Long) {
                listenerRef?.get()?.let { countdownListener ->
                    countdownListener.onRemainingTimeChanged(millisUntilFinished)
                } ?: run {
                    // cancel timer if reference is no longer available
                    cancel()
                }
            }
        }.start()
    }

    interface CountdownListener {
        fun onRemainingTimeChanged(remainingTime: Long)
    }
}
