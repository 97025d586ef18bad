/*
 * Counts down a throttle period and passes each tick and the finish to a ThrottleListener.
 */
package com.jalnolin.android.merchant.jobs.throttle

import android.os.CountDownTimer
import java.util.concurrent.TimeUnit

class ThrottleCountdownTimer(
        millisInFuture: Long,
        private val listener: ThrottleListener) :

        CountDownTimer(millisInFuture + extraDelayMillis, tickMillis) {

    companion object {
        private val extraDelayMillis = TimeUnit.SECONDS.toMillis(3)
        private val tickMillis = TimeUnit.SECONDS.toMillis(1)
    }

    override fun onTick(millisUntilFinished: Long) {
        listener.onTick()
    }

    override fun onFinish() {
        listener.onFinish()
    }
}
