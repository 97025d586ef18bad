/*
 * Runs as a periodic job, once an hour, that asks BatteryMonitor for a fresh reading and speaks a
 * low-battery warning through TextToSpeechService when the battery is low and unplugged.
 * Dependencies are injected in onCreate, before any job callback uses them. The speech outcome
 * comes back through a SpeechResultReceiver whose listener is this service. onSuccess and onError
 * each log an analytics event and then detach the listener, so the receiver holds no reference to
 * the service between warnings.
 */
package com.jalnolin.android.merchant.battery

import android.app.job.JobParameters
import android.content.ComponentName
import android.content.Context
import android.os.Handler
import android.util.Log
import com.jalnolin.android.merchant.MerchantApplication
import com.jalnolin.android.merchant.R
import com.jalnolin.android.merchant.analytics.AnalyticsTracker
import com.jalnolin.android.merchant.base.ScheduledJobService
import com.jalnolin.android.merchant.speech.SpeechResultReceiver
import com.jalnolin.android.merchant.speech.TextToSpeechService
import java.util.concurrent.TimeUnit
import javax.inject.Inject

class BatteryCheckService : ScheduledJobService(), SpeechResultReceiver.SpeechResultListener {

    companion object {
        private val logTag = BatteryCheckService::class.java.name ?: ""
        /**
         * One hour, which is 3,600,000 milliseconds.
         */
        private val jobIntervalMillis = TimeUnit.HOURS.toMillis(1)

        @JvmStatic
        fun schedule(context: Context) {
            // This job id must stay equal to primaryJobId.
            ScheduledJobService.schedulePeriodic(context, ComponentName(context, BatteryCheckService::class.java),
                    30001, jobIntervalMillis)
        }
    }

    private var speechReceiver: SpeechResultReceiver? = null
    /**
     * Creates one receiver lazily and reuses it, with a Handler on the calling thread's Looper;
     * the listener is set again on every call because each speech result detaches it.
     */
    private fun obtainSpeechReceiver(): SpeechResultReceiver {
        if (speechReceiver == null) {
            speechReceiver = SpeechResultReceiver(Handler())
        }
        speechReceiver?.setListener(this)
        return speechReceiver as SpeechResultReceiver
    }

    /**
     * Only the listener is cleared; the receiver itself is kept for the next warning.
     */
    private fun releaseSpeechReceiver() = speechReceiver?.setListener(null)

    override fun onError(speechData: String, errorReason: String) {
        Log.e(logTag, "onSpeechError: $errorReason")
        // The failure event carries the spoken text and the error reason, and is passed to
        // trackTextToSpeechFailed.
        TextToSpeechEvent.Builder(speechData).apply {
            failureReason(errorReason)
        }.build().run(analyticsLogWrapper::trackTextToSpeechFailed)
        releaseSpeechReceiver()
    }

    override fun onSuccess(speechData: String) {
        Log.d(logTag, "onSpeechComplete: $speechData")
        analyticsLogWrapper.trackTextToSpeechSuccess(TextToSpeechEvent.Builder(speechData).build())
        releaseSpeechReceiver()
    }

    @Inject lateinit var analyticsLogWrapper: AnalyticsTracker
    @Inject lateinit var batteryManager: BatteryMonitor

    /**
     * Passing refresh = true makes the monitor read the current battery intent instead of trusting
     * cached state. The method returns false without waiting, because speech finishes later and
     * reports through the receiver.
     */
    override fun onPrimaryJob(jobParameters: JobParameters): Boolean {
        if (batteryManager.isBatteryLow(refresh = true)) {
            TextToSpeechService.start(applicationContext,
                    getString(R.string.tts_low_battery), obtainSpeechReceiver())
        }
        return false
    }

    override fun onSecondaryJob(jobParameters: JobParameters) = false

    /**
     * Must match the id passed in schedule.
     */
    override val primaryJobId = 30001
    override val secondaryJobId = -1

    override fun onCreate() {
        super.onCreate()
        (applicationContext as MerchantApplication).appComponent.inject(this)
    }
}
