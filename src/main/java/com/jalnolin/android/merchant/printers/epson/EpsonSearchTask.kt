/*
 * Runs one timed ePOS2 printer search. startEpsonDiscovery calls Discovery.start on an io thread,
 * and about ten seconds later, on the main thread, reports completion and stops the search. Each
 * device the SDK reports while isDiscovering is true is turned into an EpsonPrinter and passed to
 * the listener. The timer subscription's Disposable is shared with stopEpsonDiscovery, which
 * disposes it so that a stopped or restarted search sends no late completion.
 */
package com.jalnolin.android.merchant.printers.epson

import android.content.Context
import android.util.Log
import com.epson.epos2.Epos2Exception
import com.epson.epos2.discovery.DeviceInfo
import com.epson.epos2.discovery.Discovery
import com.epson.epos2.discovery.DiscoveryListener
import com.jalnolin.android.merchant.printers.PrinterDiscoveryListener
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.lang.ref.WeakReference
import java.util.concurrent.TimeUnit

// runs Epson printer discovery and reports discovered printers to the listener
class EpsonSearchTask(context: Context, private val printerDiscoveryListener: PrinterDiscoveryListener) {
    /**
     * Held weakly; if the context has been collected, startEpsonDiscovery does nothing.
     */
    private val contextRef: WeakReference<Context> = WeakReference(context)
    private var disposable: Disposable? = null
    /**
     * Written on the io thread and on the stop path, and read by the SDK callback and by
     * EpsonPrinterDiscovery.
     */
    var isDiscovering = false
        private set

    private val epsonDiscoveryListener = DiscoveryListener { deviceInfo: DeviceInfo ->
        Log.d(TAG,
            "Discovered epson printer: ${deviceInfo.deviceName}" +
                "\nip - ${deviceInfo.ipAddress}" +
                "\nmac- ${deviceInfo.macAddress}" +
                "\ntarget - ${deviceInfo.target}" +
                "\nBD-${deviceInfo.bdAddress}")

        // Devices reported after a stop are dropped.
        if (isDiscovering) {
            printerDiscoveryListener.onPrinterDiscovered(EpsonPrinter.build(deviceInfo))
        }
    }

    fun startEpsonDiscovery() {
        contextRef.get()?.run {
            // Cancels any pending completion from an earlier start before a new one is scheduled.
            disposable?.dispose()

            disposable = Observable.fromCallable<Unit> {
                try {
                    // Set before the search starts: printers found while it starts are reported.
                    isDiscovering = true
                    Discovery.start(this, EpsonPrintersFilter(), epsonDiscoveryListener)
                    Log.d(TAG, "Epson printer search started")
                } catch (e: Epos2Exception) {
                    isDiscovering = false
                    Log.e(TAG, "Epos2Exception while starting discovery: ${e.errorStatus}", e)
                    // if scan already in progress, stop and restart
                    if (e.errorStatus == 5) {
                        Log.d(TAG, "Scan was already in progress")
                        // Restarts only if the stop succeeded, so a failing stop does not lead to
                        // repeated restarts.
                        if (stopEpsonDiscovery()) {
                            Log.d(TAG, "Stopped and restarting scan")
                            startEpsonDiscovery()
                        }
                    }
                } catch (e: Exception) {
                    isDiscovering = false
                    Log.e(TAG, "Generic error starting discovery", e)
                }
            }
                .delay(10000, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe({
                    Log.d(TAG, "Epson printer search completed")

                    // Reported also when the start failed, so the caller's wait ends. A stop or
                    // restart disposes this subscription before it gets here.
                    printerDiscoveryListener.onDiscoveryCompleted()

                    //stopEpsonDiscovery set isDiscovering to false
                    stopEpsonDiscovery()
                }) { t: Throwable ->
                    Log.e(TAG, t.message)
                }
        }
    }

    /**
     * Returns true only when Discovery.stop did not throw. In that case the flag is cleared and
     * the timer subscription is disposed; otherwise the state is left as it was.
     */
    fun stopEpsonDiscovery(): Boolean {
        var stopped = false
        Log.d(TAG, "Stopping Epson discovery")
        try {
            Discovery.stop()
            isDiscovering = false
            disposable?.dispose()
            disposable = null
            stopped = true
        } catch (ex: Exception) {
            Log.e(TAG, "Generic error stopping discovery", ex)
        }
        return stopped
    }

    companion object {
        internal val TAG = EpsonSearchTask::class.java.simpleName
    }
}
