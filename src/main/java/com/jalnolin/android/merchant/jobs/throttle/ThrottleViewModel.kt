/*
 * Presents the current place's throttle state to the UI and runs a countdown while the place is
 * throttled. On creation it injects its dependencies, looks up the place's reject time and maps
 * the repository's stored-status LiveData into ThrottleConfig results, starting or cancelling the
 * countdown on each update. The timer reports back through ThrottleListener: ticks republish the
 * current config on mutableStatus, and the finish also asks the repository to refresh from the
 * backend. The refreshed row then flows back through statusLiveData. Enabling and disabling push a
 * new status carrying rejectTime.
 */
package com.jalnolin.android.merchant.jobs.throttle

import android.app.Application
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import com.jalnolin.android.merchant.MerchantApplication
import com.jalnolin.android.merchant.util.extensions.setOrPostValue
import com.jalnolin.android.merchant.network2.ResponseObserver
import com.jalnolin.android.merchant.service.model.ThrottleReason
import com.jalnolin.android.merchant.service.model.place.Place
import com.jalnolin.android.merchant.service.util.Result
import com.jalnolin.android.merchant.sync.PlaceRepository
import java.util.concurrent.TimeUnit
import javax.inject.Inject

/**
 * Implements ThrottleListener so the ThrottleCountdownTimer it creates can call onTick and
 * onFinish on it.
 */
class ThrottleViewModel(app: Application) : AndroidViewModel(app), ThrottleListener {

    @Inject
    lateinit var placeManager: PlaceRepository
    @Inject
    lateinit var throttleRepository: ThrottleRepository

    /**
     * Null until statusLiveData maps its first row, which only happens while statusLiveData has an
     * active observer.
     */
    private var currentThrottle: ThrottleConfig? = null
    /**
     * Stays -1 until the place lookup answers, so anything built or pushed before then carries -1.
     */
    private var rejectTime: Int = -1
    private val mutableStatus = MutableLiveData<Result<ThrottleConfig>>()
    private val statusLiveData: LiveData<Result<ThrottleConfig>>

    override fun onTick() {
        // Does nothing while no status has been mapped yet.
        currentThrottle?.let { setOrPostValue(mutableStatus, Result.success(it)) }
    }

    override fun onFinish() {
        currentThrottle?.let {
            setOrPostValue(mutableStatus, Result.success(it))
            // The refreshed row reaches statusLiveData, which restarts or cancels the timer.
            refreshThrottle()
        }
    }

    fun refreshThrottle(): Boolean {
        return throttleRepository.refreshThrottleStatus()
    }

    fun getRejectTime() = rejectTime

    fun getMutableStatus() = mutableStatus

    fun getStatusLiveData() = statusLiveData

    /**
     * Injection must come first, because the lines below use the injected repositories.
     */
    init {
        (app as MerchantApplication).appComponent.inject(this)

        // immediately set the reject time
        placeManager.getPlace(true).subscribe(object : ResponseObserver<Result<Place>>(){
            // Both failures and unsuccessful results end here with the default of 20.
            override fun onFailure(e: Throwable) {
                Log.e(TAG, "Could not retrieve place details, falling back to default reject time: $DEFAULT_REJECT_TIME")
                rejectTime = DEFAULT_REJECT_TIME
            }

            override fun onResult(t: Result<Place>) {
                if(t.isSuccess){
                    t.data?.let{
                        rejectTime = it.defaultRejectTime
                        Log.d(TAG, "Updating place reject time: $it")
                    } ?: run {
                        // A successful response without a place also falls back to the default,
                        // without logging.
                        rejectTime = DEFAULT_REJECT_TIME
                    }
                }
                else onFailure(IllegalStateException("Place update failed"))
            }
        })

        statusLiveData = Transformations.map(throttleRepository.getThrottleLiveData()) { status ->
            Log.d(TAG, "Current throttleStatus = [$status]")
            // rejectTime is read per emission, so a row mapped before the place lookup answers
            // carries -1.
            currentThrottle = ThrottleConfig(status, rejectTime)
            // A missing row counts as accepting and stops the timer.
            if (status == null || status.isAccepting) {
                cancelCountdown()
            } else {
                startCountdown()
            }
            currentThrottle?.let { Result.success(it) }
                    ?: Result.error(IllegalArgumentException("throttle config is null"))
        }
    }

    fun createSettings(throttled: Boolean): ThrottleAnalyticsEvent.ThrottleAnalyticsBuilder =
            ThrottleAnalyticsEvent.ThrottleAnalyticsBuilder(throttled, rejectTime).apply {
                // Uses 0 minutes when no config has been mapped yet.
                withRemainingMinutes(currentThrottle?.remainingMinutes ?: 0)
            }

    fun enableThrottle(): Boolean {
        return throttleRepository.pushThrottleStatus(true, rejectTime, ThrottleReason.STATUS_NO_THROTTLE)
    }

    /**
     * Any running timer is cancelled before a new one is made, so at most one runs. For example, a
     * throttled config with 0 ms left gets a 17 000 ms timer, whose finish triggers another
     * refresh.
     */
    fun startCountdown() = currentThrottle?.let { throttle ->
        if (!throttle.isThrottled) {
            cancelCountdown()
        } else {
            val startTime = throttle.remainingMillis
            if (startTime > 0) {
                cancelCountdown()
                countDownTimer = ThrottleCountdownTimer(startTime, this)
            } else {
                Log.d(TAG, "throttle until is at or below 0, but still throttled... restart timer to account for possible 1 minute" +
                        " overflow")
                cancelCountdown()
                countDownTimer = ThrottleCountdownTimer(fallbackCountdownMillis, this)
            }
            countDownTimer?.start()
        }
        // Both branches then yield Unit, which gives the let block a single result type.
        Unit
    }


    fun disableThrottle(): Boolean {
        return throttleRepository.pushThrottleStatus(false, rejectTime, ThrottleReason.STATUS_MERCHANT_KIOSK_MANUAL_SET_AT_CAPACITY)
    }

    /**
     * Returns null when no timer is running.
     */
    fun cancelCountdown() = countDownTimer?.let {
        it.cancel()
        countDownTimer = null
    }

    companion object {
        private val TAG = ThrottleViewModel::class.java.name ?: ""
        private val fallbackCountdownMillis = TimeUnit.SECONDS.toMillis(17)
        private const val DEFAULT_REJECT_TIME = 20
        // Shared by all instances
        private var countDownTimer: ThrottleCountdownTimer? = null
    }
}
