/*
 * Runs a fixed ten-second countdown on RxJava and reports it through three callbacks: the total at
 * subscription, then the seconds left once per second, then completion. A cancel flag and the held
 * subscription let cancel() stop the run, and a canceled run never calls the completion callback.
 */
package com.jalnolin.android.merchant.jobs

import com.jalnolin.android.merchant.network2.ResponseObserver
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Function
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

    private var disposable: Disposable? = null
    /**
     * Set by cancel(). It ends the stream at the next tick and keeps onCompleteListener from
     * firing.
     */
    private val trackCancel = AtomicBoolean()

    fun cancel() {
        trackCancel.set(true)
        disposable?.dispose()
        disposable = null
    }

    fun start() {
        // Turns the elapsed tick count into the seconds left
        val mapper = Function<Long, Long> {
            // With the default of 10, tick 0 maps to 9 and tick 9 maps to 0. The first report
            // arrives one second after start and shows 9.
            DEFAULT_MAX_SECONDS.toLong() - 1 - it
        }
        Observable.interval(1, TimeUnit.SECONDS)
            .take(DEFAULT_MAX_SECONDS.toLong())
            .takeWhile {
                !trackCancel.get()
            }
            .map(mapper)
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .subscribe(object : ResponseObserver<Long>() {
                override fun onSubscribe(d: Disposable) {
                    // Kept so that cancel() can dispose it.
                    disposable = d
                    onStartListener(DEFAULT_MAX_SECONDS)
                }

                override fun onNext(second: Long) {
                    onNextListener(second.toInt())
                }

                override fun onComplete() {
                    if (!trackCancel.get()) {
                        onCompleteListener()
                    }
                }
            })
    }
}
