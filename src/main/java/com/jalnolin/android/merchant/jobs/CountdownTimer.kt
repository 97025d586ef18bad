package com.jalnolin.android.merchant.jobs

import com.jalnolin.android.merchant.network2.ResponseObserver
import g.a.j_2
import g.a.v.c_2
import g.a.w.h_2
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

class CountdownTimer(
    val onStartListener: (totalSeconds: Int) -> Unit,
    val onNextListener: (remainingSeconds: Int) -> Unit,
    val onCompleteListener: () -> Unit
) {

    companion object {
        const val DEFAULT_MAX_SECONDS = 10
    }

    private var disposable: c_2? = null
    /**
     * Never reset, so once cancel() runs this instance stays cancelled.
     */
    private val trackCancel = AtomicBoolean()

    fun cancel() {
        // The flag is set before disposing, so a completion arriving afterwards still sees it and
        // skips onCompleteListener.
        trackCancel.set(true)
        disposable?.dispose()
        disposable = null
    }

    fun start() {
        // Turns the elapsed tick count into the seconds left
        val mapper = h_2<Long, Long> {
            // With 10 seconds, tick 0 maps to 9 and tick 9 maps to 0.
            DEFAULT_MAX_SECONDS.toLong() - 1 - it
        }
        j_2.F(1, TimeUnit.SECONDS)
            .b0(DEFAULT_MAX_SECONDS.toLong())
            .c0 {
                !trackCancel.get()
            }
            .H(mapper)
            .J(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .a0(io.reactivex.schedulers.Schedulers.io())
            .f(object : ResponseObserver<Long>() {
                override fun c(d: c_2) {
                    disposable = d
                    // The start listener receives the full 10, one more than the first remaining
                    // value of 9.
                    onStartListener(DEFAULT_MAX_SECONDS)
                }

                override fun e(second: Long) {
                    onNextListener(second.toInt())
                }

                override fun b() {
                    // Completion is reported only if cancel() was not called.
                    if (!trackCancel.get()) {
                        onCompleteListener()
                    }
                }
            })
    }
}
