/*
 * Backs the store settings screens by exposing LiveData streams for place auto-confirm info, kiosk
 * auto-confirm saves, curbside handoff and pickup instruction results, printer discovery and
 * printer config. Place reads and patches go through placeManager, and their outcomes are posted
 * as success, error or networkError Results into the matching stream. Printer discovery registers
 * this class as the DiscoveryCallback in selectPrinterBrand, receives onPrinterDiscovered and
 * onDiscoveryCompleted, and unregisters in clearPrinters. Most save and printer actions also build
 * and log an analytics event.
 */
package com.jalnolin.android.merchant.storesettings

import android.app.Activity
import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.jalnolin.android.merchant.autoconfirm.AutoConfirmAllowance
import com.jalnolin.android.merchant.base.DashboardViewModel
import com.jalnolin.android.merchant.network2.ResponseObserver
import com.jalnolin.android.merchant.printer.PrinterAnalyticsEvent
import com.jalnolin.android.merchant.printer.PrinterManager
import com.jalnolin.android.merchant.printers.Printer
import com.jalnolin.android.merchant.printers.PrinterBrand
import com.jalnolin.android.merchant.printers.PrinterConfig
import com.jalnolin.android.merchant.printers.starmicronics.StarPrinter
import com.jalnolin.android.merchant.service.model.error.NetworkError
import com.jalnolin.android.merchant.service.model.place.Place
import com.jalnolin.android.merchant.service.model.place.PlaceType
import com.jalnolin.android.merchant.service.util.Result
import com.jalnolin.android.merchant.util.Event
import com.jalnolin.android.merchant.util.extensions.setOrPostValue
import com.jalnolin.android.merchant.variant.VariantStore
import io.reactivex.android.schedulers.AndroidSchedulers

class StoreSettingsViewModel2(application: Application) : DashboardViewModel(application),
    PrinterManager.DiscoveryCallback {
    /**
     * Fed by loadPlace; a success carries an AutoConfirmAllowance built from the variant flag and
     * the place type.
     */
    private val placeUpdates = MutableLiveData<Result<AutoConfirmAllowance>>()
    private val kioskAutoConfirm = MutableLiveData<Result<Boolean>>()
    /**
     * pickupResults is filled by searchPlace, while customerInstructionResults is filled by
     * saveHandoffData and searchPlaceForInstructions; both carry CurbsideHandoffData mapped by
     * toPlaceResult.
     */
    private val pickupResults = MutableLiveData<Event<Result<CurbsideHandoffData>>>()
    private val customerInstructionResults = MutableLiveData<Event<Result<CurbsideHandoffData>>>()
    /**
     * Emitted once saveHandoffData finishes, on both success and network error, so observers can
     * close the edit either way.
     */
    private val saveEvents = MutableLiveData<Event<Unit>>()
    private val pickupInstructionsResults = MutableLiveData<Result<PickupInstructionsData>>()
    /**
     * discoveredPrinters is reposted as each printer is found; printerListResults carries the
     * final list from onDiscoveryCompleted.
     */
    private val discoveredPrinters = MutableLiveData<Event<List<Printer>>>()
    private val printerListResults = MutableLiveData<Event<List<Printer>>>()
    private val printerConfigLive = MutableLiveData<PrinterConfig>()

    private fun postPlaceUpdate(place: Place) {
        placeUpdates.setOrPostValue(Result.FACTORY.success(
                AutoConfirmAllowance(
                    VariantStore.allowsAutoConfirm(),
                    PlaceType.getTypeFromString(place.placeType)
                )
            )
        )
    }

    fun getDiscoveredPrintersLive(): LiveData<Event<List<Printer>>> {
        return discoveredPrinters
    }

    fun getKioskAutoConfirmLiveData(): LiveData<Result<Boolean>> {
        return kioskAutoConfirm
    }

    fun getCustomerInstructionResultsLive(): LiveData<Event<Result<CurbsideHandoffData>>> {
        return customerInstructionResults
    }

    fun getPickupResultsLiveData(): LiveData<Event<Result<CurbsideHandoffData>>> {
        return pickupResults
    }

    fun getPickupInstructionsResultsLive(): LiveData<Result<PickupInstructionsData>> {
        return pickupInstructionsResults
    }

    fun openPrinterSettings(activity: Activity) {
        printDelegate.openPrinterSettings(activity)
    }

    fun setPrinterSelected(printer: Printer?, isSelected: Boolean) {
        // Selecting sets both the current and the reconnect printer; deselecting clears both with
        // null, whatever printer is passed.
        printerManager.setPrinter(if (isSelected) printer else null)
        printerManager.saveReconnectPrinter(if (isSelected) printer else null)

        // If the printer is deselected while an auto retry is occurring, clear the prints
        if (printerManager.isAutoRetrying && !isSelected) {
            clearPrints()
        }

        // Tracking runs only for a non-null printer, so setPrinterSelected(null, true) clears the
        // printer without logging anything.
        printer?.let {
            val builder = PrinterAnalyticsEvent.Builder()
            builder.withPrinter(printer)
            val event = builder.build()

            if (isSelected) {
                analyticsLogger.trackPrinterAdded(event)
            } else {
                // A deselection logs two analytics calls, while a selection logs one.
                analyticsLogger.trackPrinterDisconnectedDefaults()
                analyticsLogger.trackPrinterDisconnected(event)
            }

            kinesis.recordPrinterState(printer, isSelected)
        }
    }

    fun closePrinterSettings(activity: Activity) {
        printDelegate.closePrinterSettings(activity)
    }

    fun saveKioskAutoConfirm(enabled: Boolean) {
        // This patch alone observes on the main thread before posting its result.
        placeManager.patchPlace(enabled)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : ResponseObserver<Place>() {

                override fun onError(e: Throwable) {
                    kioskAutoConfirm.setOrPostValue(Result.FACTORY.error(e as Exception))
                }

                override fun onSuccess(place: Place) {
                    kioskAutoConfirm.setOrPostValue(Result.FACTORY.success(place.isKioskAutoConfirmEnabled))
                }
            })
    }

    fun saveHandoffData(handoffData: CurbsideHandoffData) {
        // The two handoff types are wrapped as single-element lists; the first two arguments stay
        // null.
        placeManager.patchPlace(
            null, null,
            listOf(handoffData.pickupHandoffType),
            listOf(handoffData.deliveryHandoffType),
            handoffData.postmateInstructions,
            handoffData.customerInstructions
        )
            .subscribe(object : ResponseObserver<Place>() {

                override fun onSuccess(place: Place) {
                    // The posted data comes from the place the server returned, not from
                    // handoffData, so the UI shows stored values.
                    customerInstructionResults.setOrPostValue(Event(place.toPlaceResult()))
                    saveEvents.setOrPostValue(Event(Unit))

                    // analytics tracking
                    val builder = CurbsideHandoffEvent.Builder()
                    builder.setHandoffOptions(
                        handoffData,
                        place.defaultPickupInstructions,
                        place.defaultCustomerPickupInstructions
                    )
                    analyticsLogger.trackCurbsideHandoffSettingsToggled(builder.build())
                }

                override fun onNetworkError(error: NetworkError) {
                    customerInstructionResults.setOrPostValue(Event(Result.FACTORY.networkError(error)))
                    // A network error still emits a save event, paired with a networkError result.
                    saveEvents.setOrPostValue(Event(Unit))

                    // analytics tracking
                    val builder = CurbsideHandoffEvent.Builder()
                    builder.setFailure(error)
                    analyticsLogger.trackCurbsideHandoffSettingsToggled(builder.build())
                }
            })
    }


    /**
     * Maps place fields into CurbsideHandoffData in constructor order, carrying both the default
     * and current instructions.
     */
    private fun Place.toPlaceResult(): Result<CurbsideHandoffData> {
        return Result.FACTORY.success(
            CurbsideHandoffData(
                pickupHandoffType, deliveryHandoffType,
                defaultCustomerPickupInstructions, defaultPickupInstructions,
                customerPickupInstructions, pickupInstructions
            )
        )
    }

    fun setPrinterSearchEnabled(enabled: Boolean) {
        placeSyncHandler.setPosSyncEnabled(enabled)
    }

    fun searchPlace() {
        // The subscription is kept in disposables, and a result with null data posts nothing.
        disposables.add(placeManager.getPlace2()
            .subscribe({ result ->
                result.data?.let { place ->
                    pickupResults.setOrPostValue(Event(place.toPlaceResult()))
                }
            }, { throwable ->
                pickupResults.setOrPostValue(Event(Result.FACTORY.error(throwable as Exception)))
            }))
    }

    fun selectPrinterBrand(printerBrand: PrinterBrand) {
        // The callback is registered before discovery starts, so early discovery events already
        // reach this class.
        printerManager.setDiscoveryCallback(this)
        printerManager.startDiscovery(printerBrand, null)

        val builder = PrinterAnalyticsEvent.Builder()
        builder.withBrand(printerBrand)
        analyticsLogger.trackAddPrinterSearchStarted(builder.build())
    }

    fun clearPrinters() {
        // Discovery is stopped before the callback is detached, so no callback arrives after
        // detaching.
        printerManager.stopDiscovery()
        printerManager.setDiscoveryCallback(null)
    }

    fun addPrinter(activity: Activity, printer: Printer) {
        printDelegate.addPrinter(activity, printer)
    }

    fun savePickupInstructions(data: PickupInstructionsData) {
        // Only the instruction field that matches data.pickupInstructionsType is sent; the other one goes as null.
        placeManager.patchPlace(
            null, null,
            null, null,
            if (data.pickupInstructionsType == PickupInstructionsType.POSTMATE_INSTRUCTIONS) data.pickupInstructionsValue else null,
            if (data.pickupInstructionsType == PickupInstructionsType.CUSTOMER_INSTRUCTIONS) data.pickupInstructionsValue else null
        )
            .subscribe(object : ResponseObserver<Place>() {

                override fun onSuccess(place: Place) {
                    // Overwrites the caller's data with the value the server returned for that
                    // type; for example, POSTMATE_INSTRUCTIONS reads place.pickupInstructions.
                    data.pickupInstructionsValue = if (data.pickupInstructionsType == PickupInstructionsType.CUSTOMER_INSTRUCTIONS)
                        place.customerPickupInstructions
                    else
                        place.pickupInstructions
                    pickupInstructionsResults.setOrPostValue(Result.FACTORY.success(data))

                    // analytics tracking
                    val builder = CurbsideHandoffEvent.Builder()
                    builder.setInstructionsType(data.pickupInstructionsType)
                    analyticsLogger.trackCurbsideHandoffUpdatePickupInstructions(builder.build())
                }

                override fun onNetworkError(error: NetworkError) {
                    pickupInstructionsResults.setOrPostValue(Result.FACTORY.networkError(error))

                    // analytics tracking
                    val builder = CurbsideHandoffEvent.Builder()
                    builder.setInstructionsTypeAndFailure(data.pickupInstructionsType, error)
                    analyticsLogger.trackCurbsideHandoffUpdatePickupInstructions(builder.build())
                }
            })
    }

    fun savePrinterConfig(printerConfig: PrinterConfig, updatedValue: String) {
        // Stores the config both for reconnecting and as current, then publishes it before any
        // analytics.
        printerManager.saveReconnectConfig(printerConfig)
        printerManager.saveConfig(printerConfig)
        printerConfigLive.setOrPostValue(printerConfig)

        // Analytics run only when a printer is present; the config is saved regardless.
        printer?.let {
            analyticsLogger.trackPrinterConnected(it, printerConfig)

            val builder = PrinterAnalyticsEvent.Builder()
            builder.withPrinter(it)
            builder.withPrinterConfig(printerConfig)
            builder.withConfigUpdatedValue(updatedValue)
            analyticsLogger.trackPrinterConfigurationUpdated(builder.build())
        }
    }

    override fun onDiscoveryCompleted(printers: List<Printer>) {
        // The final list is posted first, then clearPrinters stops discovery and detaches this
        // callback, so later discovery events are not received.
        printerListResults.setOrPostValue(Event(printers))
        clearPrinters()

        val builder = PrinterAnalyticsEvent.Builder()
        builder.withFoundPrintersCount(printers.size)
        analyticsLogger.trackPrinterSearchComplete(builder.build())
    }

    override fun onPrinterDiscovered(printer: Printer) {
        // Posts the manager's whole discovered list rather than the single printer passed in.
        discoveredPrinters.setOrPostValue(Event(printerManager.discoveredPrinters))
    }

    /**
     * Because && binds tighter than ||, this is true when the variant allows auto confirm without
     * a printer, or when a printer is set and it is a StarPrinter.
     */
    fun isStarPrinterReady(): Boolean {
        return VariantStore.allowsAutoConfirmPrinterNotRequired()
                || printerManager.hasPrinter() && printerManager.currentPrinter is StarPrinter
    }

    fun loadPlace() {
        placeManager.getPlace(true)
            .subscribe(object : ResponseObserver<Result<Place>>() {
                override fun onError(e: Throwable) {
                    placeUpdates.setOrPostValue(Result.FACTORY.error(e as Exception))
                }

                override fun onSuccess(result: Result<Place>) {
                    // A result without data posts nothing, so observers keep their last value.
                    result.data?.let {
                        postPlaceUpdate(it)
                    }
                }
            })
    }

    fun getPlaceUpdates(): LiveData<Result<AutoConfirmAllowance>> {
        return placeUpdates
    }

    fun stopPrinterSearch() {
        placeSyncHandler.loadAllowsPosSync()
    }

    /**
     * Loads the place to obtain the values of certain [CurbsideHandoffData] properties to display
     */
    fun searchPlaceForInstructions() {
        // Same place read as searchPlace, but the result goes to customerInstructionResults.
        disposables.add(placeManager.getPlace2()
            .subscribe({ result ->
                result.data?.let {
                    customerInstructionResults.setOrPostValue(Event(it.toPlaceResult()))
                }
            }, { throwable ->
                customerInstructionResults.setOrPostValue(Event(Result.FACTORY.error(throwable as Exception)))
            }))
    }

    fun getSaveEvents(): LiveData<Event<Unit>> {
        return saveEvents
    }

    fun getPrinterConfigLive(): LiveData<PrinterConfig> {
        return printerConfigLive
    }

    fun getPrintersListLive(): LiveData<Event<List<Printer>>> {
        return printerListResults
    }
}
