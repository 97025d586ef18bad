/*
 * Searches TCP ports for Star printers on an IO thread and passes each supported one, wrapped in a
 * StarPrinter, to the listener. A printer is supported when its model's emulation is StarPRNT,
 * StarLine or StarGraphic. startDiscovery disposes any earlier search and sets isDiscovering.
 * stopDiscovery clears the flag and disposes the search, and the flag is rechecked before
 * searching and before each report. Completion is reported on both success and failure, but not
 * once stopDiscovery has disposed the subscription.
 */
package com.jalnolin.android.merchant.printers.starmicronics

import android.content.Context
import android.util.Log
import com.jalnolin.android.merchant.printers.PrinterDiscovery
import com.jalnolin.android.merchant.printers.PrinterDiscoveryListener
import com.starmicronics.stario.PortInfo
import com.starmicronics.stario.StarIOPort
import com.starmicronics.stario.StarIOPortException
import com.starmicronics.starioextension.StarIoExt
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.Callable

class StarPrinterDiscovery(private val discoveryListener: PrinterDiscoveryListener) : PrinterDiscovery {

    private var disposable: Disposable? = null
    private var isDiscovering: Boolean = false

    override fun startDiscovery(context: Context) {
        disposable?.dispose()
        isDiscovering = true

        disposable = Observable.fromCallable(Callable {
            Log.d(TAG, "Star printer search started")
            val printerList = mutableListOf<PortInfo>()

            try {
                // Skips the search when stopDiscovery ran before this work began on the IO thread.
                if (isDiscovering) {
                    printerList.addAll(StarIOPort.searchPrinter(interfaceType))
                }
            } catch (e: StarIOPortException) {
                // The error handler logs the cause's message and still reports completion.
                throw StarIOPortException("Failed to discover Star printers: ${e.message}")
            }

            // Printers whose model emulation is not in supportedEmulations are dropped without
            // notice, and a stop during this loop suppresses the remaining reports.
            printerList.forEach {portInfo ->
                ModelCapability.getEmulation(ModelCapability.getModel(portInfo.modelName)).run {
                    if (this in supportedEmulations && isDiscovering) {
                        discoveryListener.onPrinterDiscovered(
                            StarPrinter(
                                portInfo,
                                interfaceType
                            )
                        )
                    }
                }
            }
        }).subscribeOn(Schedulers.io())
            .subscribe(
                { discoveryListener.onDiscoveryCompleted() },
                { Log.e(TAG, it.message); discoveryListener.onDiscoveryCompleted() }
            )
    }

    override fun stopDiscovery() {
        // Does nothing unless a search is active; after disposal, neither onDiscoveryCompleted nor
        // the error handler runs for that search.
        if (!isDiscovering) return
        Log.d(TAG, "Stopping Star discovery")
        isDiscovering = false
        disposable?.dispose()
        disposable = null
    }

    companion object {
        /**
         * Only TCP ports are searched, and StarPrinter receives this same value, so every
         * discovered printer gets the TCP connection type and an IP address.
         */
        private const val interfaceType = "TCP:"
        private val supportedEmulations = listOf(
            StarIoExt.Emulation.StarPRNT,
            StarIoExt.Emulation.StarLine,
            StarIoExt.Emulation.StarGraphic
        )

        internal val TAG: String = StarPrinterDiscovery::class.java.simpleName
    }
}
