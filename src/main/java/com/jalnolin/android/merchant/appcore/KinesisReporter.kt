/*
 * Records device telemetry (battery, printer and connection results) as events saved in app
 * preferences and posts them to the stream service. Each record call builds an event on a common
 * base and stores it if it has a place UUID, then sends everything pending. Connection results are
 * buffered separately as entries and go into one event only when sendConnectionEvents runs.
 * Sending runs on the IO scheduler under a class-wide lock. One authentication failure clears the
 * stored access token and retries once.
 */
package com.jalnolin.android.merchant.appcore

import android.content.Context
import android.util.Log
import com.jalnolin.android.merchant.network.api.KinesisEventApi
import com.jalnolin.android.merchant.network2.ResponseObserver
import com.jalnolin.android.merchant.printers.Printer
import com.jalnolin.android.merchant.service.model.exception.AuthenticationException
import com.jalnolin.android.merchant.service.model.kinesis.KinesisConnectionEntry
import com.jalnolin.android.merchant.service.model.kinesis.KinesisEvent
import com.jalnolin.android.merchant.util.AppPreferences
import com.jalnolin.android.merchant.util.DeviceInfoHelper
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import java.math.BigDecimal
import java.util.Date
import java.util.concurrent.Callable

class KinesisReporter(private val exteventsService: KinesisEventApi, private val sharedPreferences: AppPreferences) {

    companion object {
        private val TAG = KinesisReporter::class.java.name ?: ""
        /**
         * Held in the companion, so send loops from all instances run one at a time.
         */
        private val SEND_LOCK = Any()
    }

    /**
     * Allows one retry after an authentication failure. storeEvent resets it, so each newly stored
     * event opens another single retry.
     */
    private var authRetryCount = 0

    private fun createBatteryEvent(batteryLevel:Int, isPowerConnected:Boolean): KinesisEvent {
        return newBaseEvent().setBatteryInfo(batteryLevel, isPowerConnected).build()
    }

    private fun createConnectionEvent(): KinesisEvent {
        return addConnectionUpdates(newBaseEvent()).build()
    }

    private fun createPrinterEvent(printer:Printer, isConnected:Boolean): KinesisEvent {
        return newBaseEvent().setPrinterInfo(printer.brandName, printer.displayName, isConnected).build()
    }

    private fun addConnectionUpdates(builder:KinesisEvent.Builder):KinesisEvent.Builder {
        val connectionEvents = sharedPreferences.getKinesisConnectionEntries()
        val timeStamps = ArrayList<BigDecimal>()
        val results = ArrayList<String>()
        for (entry in connectionEvents) {
            timeStamps.add(toSeconds(entry.timestamp))
            results.add(entry.result)
        }
        builder.setConnectionUpdates(timeStamps, results)
        // Entries are cleared as soon as they are copied, so a later connection event does not
        // repeat them.
        sharedPreferences.saveKinesisConnectionEntries(null) // clear events
        return builder
    }

    /**
     * Every event carries the device type, app instance id, place UUID and the current time in
     * seconds.
     */
    private fun newBaseEvent():KinesisEvent.Builder {
        val builder = KinesisEvent.Builder()
                .setBaseData("merchant_device", sharedPreferences.getAppInstanceId(), sharedPreferences.getPlaceUuid(), toSeconds(System.currentTimeMillis()))

        return builder
    }

    /**
     * Converts milliseconds to seconds with one decimal place. For example, 1234567 ms is
     * 1234.567, which rounds to 1234.6.
     */
    private fun toSeconds(time:Long): BigDecimal {
        return BigDecimal(time / 1000.0).setScale(1, java.math.RoundingMode.HALF_DOWN)
    }

    /**
     * The callback gets true only when every stored event was sent. An empty store returns early
     * and reports true, as there is nothing left to send.
     */
    private fun sendPendingEvents(callback:((Boolean) -> Unit)? = null) {

        val pendingEvents = sharedPreferences.getKinesisEvents()
        if (pendingEvents.isEmpty()) {
            Log.d(TAG, "not publishing events because nothing to send")
            callback?.invoke(true)
            return
        }
        Observable.fromCallable(Callable {
            // Each event is removed from the saved list right after it is sent, so if a later send
            // throws, only the unsent events stay stored for the next attempt. Sends run one at a
            // time and read the list again, so an overlapping send does not post the same events,
            // and only the sent event is removed, so events stored meanwhile stay.
            synchronized(SEND_LOCK) {
                for (event in sharedPreferences.getKinesisEvents()) {
                    exteventsService.sendEvent(event, "merchant")
                    Log.d(TAG, "successful - removing: " + event)
                    synchronized(sharedPreferences) {
                        // Matching is by toString, so any stored event that prints the same as the
                        // one just sent is dropped along with it.
                        sharedPreferences.saveKinesisEvents(sharedPreferences.getKinesisEvents().filter { it.toString() != event.toString() })
                    }
                }
            }
            "merchant"
        }).subscribeOn(Schedulers.io())
        .subscribe(object : ResponseObserver<String>() {
            override fun onError(e1: Throwable) {
                super.onError(e1)
                Log.d(TAG, "failed to send kinesis events.", e1)
                // The cause is checked as well because the auth failure may arrive wrapped. A
                // second auth failure, or any other error, reports false.
                if ((e1 is AuthenticationException || e1.cause is AuthenticationException) && authRetryCount == 0) {
                    authRetryCount++
                    Log.d(TAG, "clear knapsack and retry for auth exception.")
                    sharedPreferences.setKnapsackAccessToken(null)
                    // The retry passes on the same callback, so the caller hears only the final
                    // outcome.
                    sendPendingEvents(callback)
                } else {
                    callback?.invoke(false)
                }
            }

            override fun onNext(streamName: String) {
                callback?.invoke(true)
            }
        })
    }

    private fun storeEvent(event:KinesisEvent) {
        authRetryCount = 0
        // An event without a place UUID is dropped, but the retry counter is still reset.
        if (event.placeUuid != null) { // don't keep events that didn't specify place
            synchronized(sharedPreferences) { sharedPreferences.addKinesisEvent(event) }
        }
    }

    fun recordConnectionResult(result:String) {
        val entry = KinesisConnectionEntry()
        entry.result = result
        entry.timestamp = Date().getTime()
        // The entry is only buffered here. It reaches the service when sendConnectionEvents folds
        // it into an event.
        sharedPreferences.addKinesisConnectionEntry(entry) // persist this until we send it to Kinesis
    }

    /**
     * A null context records nothing and sends nothing.
     */
    fun recordBatteryState(context:Context?) {
        if (context != null) {
            val batteryEvent = createBatteryEvent(DeviceInfoHelper.getBatteryCapacity(context), DeviceInfoHelper.isCharging(context))
            storeEvent(batteryEvent)
            sendPendingEvents()
        }
    }

    fun sendConnectionEvents(callback:((Boolean) -> Unit)?) {
        val connectionEvent = createConnectionEvent()
        // If no connection results are buffered, no event is stored, but pending events are still
        // sent and the callback still receives an outcome.
        if (!connectionEvent.getResults().isEmpty()) {
            storeEvent(connectionEvent)
        }
        sendPendingEvents(callback)
    }

    fun recordPrinterState(printer:Printer?, isConnected:Boolean) {
        if (printer != null) {
            val printerEvent = createPrinterEvent(printer, isConnected)
            storeEvent(printerEvent)
            sendPendingEvents()
        }
    }
}
