/*
 * Drives the merchant store settings screen: auto-confirm, POS push sync, auto-close, default prep
 * time, curbside handoff and pickup instructions, and receipt printer options. onAttach requires
 * the host to implement EventListener, and onCreate injects dependencies, registers LiveData
 * observers on three activity-scoped view models and starts the first loads. onViewCreated then
 * styles the cells and wires the click handlers. View-model results flow back through the
 * observers, which write into the views. User actions go either to a view model or to the host
 * through EventListener, with shared fields holding the auto-confirm flag, copy count and
 * prep-time choices between calls.
 */
package com.jalnolin.android.merchant.storesettings

import android.content.Context
import android.graphics.PorterDuff
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import androidx.appcompat.widget.SwitchCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.jalnolin.android.merchant.MerchantApplication
import com.jalnolin.android.merchant.R
import com.jalnolin.android.merchant.util.extensions.getBorderedBackground
import com.jalnolin.android.merchant.util.extensions.hide
import com.jalnolin.android.merchant.util.extensions.show
import com.jalnolin.android.merchant.util.extensions.showOrHide
import com.jalnolin.android.merchant.analytics.AnalyticsTracker
import com.jalnolin.android.merchant.autoconfirm.AutoConfirmState
import com.jalnolin.android.merchant.base.BaseFragment
import com.jalnolin.android.merchant.base.models.preptime.PrepTimeDetails
import com.jalnolin.android.merchant.printer.PrinterJobCheckService
import com.jalnolin.android.merchant.printer.PrinterStatusHelper
import com.jalnolin.android.merchant.printers.Printer
import com.jalnolin.android.merchant.printers.PrinterPaperSize
import com.jalnolin.android.merchant.printers.PrinterStatus
import com.jalnolin.android.merchant.printers.PrintResult
import com.jalnolin.android.merchant.printers.office.OfficePrinter
import com.jalnolin.android.merchant.service.model.place.HandoffType
import com.jalnolin.android.merchant.service.model.place.PlaceType
import com.jalnolin.android.merchant.service.util.Result
import com.jalnolin.android.merchant.storesettings.injection.PrepTimeViewModel
import com.jalnolin.android.merchant.util.ErrorType
import com.jalnolin.android.merchant.util.EventObserver
import com.jalnolin.android.merchant.variant.VariantStore
import javax.inject.Inject
import kotlinx.android.synthetic.main.fragment_store_settings.*

class StoreSettingsFragment : BaseFragment() {

    // Filled by appComponent.inject in onCreate. The auto-confirm touch handler uses it to record
    // which state the user is trying to reach.
    @Inject lateinit var analyticsLogWrapper: AnalyticsTracker

    // Scoped to the activity, so every fragment of the same activity shares this instance. Built
    // on first access in observeViewModels, and throws if the fragment has no activity at that
    // moment.
    private val printerViewModel by lazy {
        activity?.run {
            ViewModelProviders.of(this).get(StoreSettingsViewModel2::class.java)
        } ?: throw RuntimeException("Invalid Activity in ViewModel Instantiation")
    }

    // Holds the prep-time load. Its prepTimeDetailsResult feeds showPrepTime.
    private val storeSettingsViewModel: PrepTimeViewModel by lazy {
        activity?.run {
            ViewModelProviders.of(this).get(PrepTimeViewModel::class.java)
        } ?: throw RuntimeException("Invalid Activity in ViewModel Instantiation")
    }

    // Holds only the auto-close setting and the result of saving it.
    private val settingsViewModel by lazy {
        activity?.run {
            ViewModelProviders.of(this).get(StoreSettingsViewModel::class.java)
        } ?: throw RuntimeException("Invalid Activity in ViewModel Instantiation")
    }

    // Set in onAttach, so it is ready before onCreate registers the observers that call it.
    private lateinit var eventListener: EventListener

    // The colour fields stay 0 until onCreate resolves them. updateAutoConfirmColors and the
    // alcohol greying in updatePosAndAutoConfirm tint with them.
    private var orangeAccentColor: Int = 0
    private var orangeLightColor: Int = 0
    private var greenColor: Int = 0
    private var greenContrastColor: Int = 0
    private var grayColor: Int = 0
    private var grayContrastColor: Int = 0
    // Pixel size converted to float in onCreate. The background builders read it in onViewCreated,
    // so onCreate must run first.
    private var cornerRadius: Float = 0f

    // Changes only inside setAutoConfirm. The touch handler reads this field, not the switch, to
    // decide whether a tap enables or disables auto-confirm.
    private var autoConfirmEnabled = false
    // Set true when enableAutoConfirm opens a dialog or hands off to the prep-time confirmation.
    // Cleared by the kiosk auto-confirm result, the add-printer tap, hidePrinterError and
    // showPrinterStatusError.
    private var suppressPrinterCheck = false

    // Kept between 1 and 5 by the plus and minus handlers. Reloaded from the printer config
    // whenever showPrinter renders a non-office printer.
    private var copies = 1
    // Starts with the default valid times and is replaced once loadPrepTime succeeds.
    private var prepTimeList: List<Int> = PrepTimeDetails.getDefaultValidPrepTimes()
    // -1 means no default has been loaded yet. showPrepTime leaves the label untouched in that
    // case, but the value is still passed to the listener as-is.
    private var defaultPrepTime = -1

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_store_settings, container, false)
    }

    // Both steps touch synthetic view references, which exist only once the view has been
    // inflated.
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        applyCellBackgrounds()
        setupClickListeners()
    }

    // Fails fast if the host context does not implement EventListener. Every dialog and navigation
    // request from this screen goes through that listener.
    override fun onAttach(ctx: Context) {
        super.onAttach(ctx)
        eventListener = try {
            ctx as EventListener
        } catch (e: ClassCastException) {
            throw ClassCastException("$ctx must implement ${EventListener::class.java.simpleName} on $this")
        }
    }

    // Observers are registered here with the fragment as lifecycle owner, so each is added once
    // per fragment instance. LiveData delivers to them only after the fragment is started, which
    // is after onViewCreated has created the views they write to.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        (activity?.application as MerchantApplication).appComponent.inject(this)
        observeViewModels()

        // The colours are resolved once. These fields are needed before onViewCreated builds the
        // backgrounds.
        context?.let { context ->
            orangeAccentColor = ContextCompat.getColor(context, R.color.orange_accent)
            orangeLightColor = ContextCompat.getColor(context, R.color.orange_light)
            greenColor = ContextCompat.getColor(context, R.color.indicator_green_default)
            greenContrastColor = ContextCompat.getColor(context, R.color.indicator_green_default_contrast)
            grayColor = ContextCompat.getColor(context, R.color.indicator_gray_disabled)
            grayContrastColor = ContextCompat.getColor(context, R.color.indicator_gray_disabled_contrast)
            ContextCompat.getColor(context, R.color.background_light)
            ContextCompat.getColor(context, R.color.divider_default)
            ContextCompat.getColor(context, R.color.background_ripple)
            cornerRadius = context.resources.getDimensionPixelSize(R.dimen.rounded_corner_radius).toFloat()
        }
    }

    // Unchecking does not send anything yet; it asks for confirmation first. Checking sends the
    // new state at once and disables the switch until placeSyncStatus reports back and re-enables
    // it.
    private val posSwitchListener: CompoundButton.OnCheckedChangeListener = CompoundButton.OnCheckedChangeListener { _: CompoundButton, isChecked: Boolean ->
        if (!isChecked) {
            confirmDisablePos()
        } else {
            posSwitch.isEnabled = false
            printerViewModel.setPrinterSearchEnabled(isChecked)
        }
    }

    // The switch stays disabled until observeAutoCloseResult delivers a result, which blocks a
    // second toggle while a save is pending.
    private val autoCloseListener = CompoundButton.OnCheckedChangeListener { _: CompoundButton, isChecked: Boolean ->
        settingsViewModel.setAutoCloseEnabled(isChecked)
        autoCloseSwitch.isEnabled = false
    }

    // Runs on printerViewModel, so unqualified calls such as getPlaceUpdates, loadPlace and
    // searchPlaceForInstructions go to that view model. The loads at the end are started only
    // after every observer is registered, so their results have somewhere to land.
    private fun observeViewModels() = printerViewModel.run {
        getPlaceUpdates().observe(this@StoreSettingsFragment, Observer {
            // A null result is ignored. On success the auto-confirm allowance decides whether the
            // place status is refreshed, whether the auto-confirm cell is shown and whether the
            // prep-time cell is locked for alcohol places.
            when (it?.status ?: return@Observer) {
                Result.Status.SUCCESS -> it?.data?.let { autoConfirmAllowance ->
                    if (autoConfirmAllowance.allowsAutoConfirm) {
                        refreshPlaceStatus()
                    }
                    updatePosAndAutoConfirm(autoConfirmAllowance.allowsAutoConfirm, autoConfirmAllowance.placeType)
                }
                Result.Status.ERROR -> {
                    // On error the auto-confirm cell is hidden.
                    updatePosAndAutoConfirm(false)
                }
                else -> Unit
            }
        })

        // A null result counts as an error and shows the generic network dialog. On success the
        // auto-confirm state is mapped onto the switch by updatePosState.
        orderStatus.observe(this@StoreSettingsFragment, Observer {
            when (it?.status ?: Result.Status.ERROR) {
                Result.Status.SUCCESS -> (it?.data)?.let { autoConfirmState ->
                    updatePosState(autoConfirmState)
                }
                Result.Status.ERROR -> {
                    eventListener.onDisplayDialog(ErrorType.GENERIC_NETWORK_ERROR)
                }
                else -> Unit
            }
        })

        // This is the result of saving kiosk auto-confirm. It clears suppressPrinterCheck before
        // branching, and a successful true or false is applied by handleAutoConfirmChange.
        getKioskAutoConfirmLiveData().observe(this@StoreSettingsFragment, Observer {
            suppressPrinterCheck = false
            when (it?.status ?: Result.Status.ERROR) {
                Result.Status.SUCCESS -> it?.data?.let { enabled ->
                    handleAutoConfirmChange(enabled)
                }
                Result.Status.ERROR -> {
                    eventListener.onDisplayDialog(ErrorType.GENERIC_NETWORK_ERROR)
                }
                else -> Unit
            }
        })

        // A successful result opens the curbside handoff dialog on the parent fragment manager. An
        // error shows the generic network dialog.
        getPickupResultsLiveData().observe(this@StoreSettingsFragment, EventObserver {
            when (it.status) {
                Result.Status.SUCCESS -> it.data?.let { results ->
                    CurbsideHandoffFragment.newInstance(results).show(parentFragmentManager, CurbsideHandoffFragment.tag)
                }
                Result.Status.ERROR ->
                    eventListener.onDisplayDialog(ErrorType.GENERIC_NETWORK_ERROR)
                else -> Unit
            }
        })

        // A successful result fills the handoff label and both instruction rows through
        // showHandoffSettings.
        getCustomerInstructionResultsLive().observe(this@StoreSettingsFragment, EventObserver {
            when (it.status) {
                Result.Status.SUCCESS -> it.data?.let { results ->
                    showHandoffSettings(results)
                }
                Result.Status.ERROR ->
                    eventListener.onDisplayDialog(ErrorType.GENERIC_NETWORK_ERROR)
                else -> Unit
            }
        })

        // Only success is handled, so failed instruction loads leave the rows as they were. The
        // result is dereferenced without a null check.
        getPickupInstructionsResultsLive().observe(this@StoreSettingsFragment, Observer {
            when (it.status) {
                Result.Status.SUCCESS -> {
                    it.data?.let { results ->
                        showInstructions(results.pickupInstructionsType, results.pickupInstructionsValue)
                    }
                }
                else -> Unit
            }
        })

        // Print outcomes are handled in PrintResultObserver, which needs the view model to check
        // printer readiness.
        printResults.observe(this@StoreSettingsFragment, PrintResultObserver(printerViewModel))

        getPrinterConfigLive().observe(this@StoreSettingsFragment, Observer { config ->
            showPaperSize(config.paperSize)
        })

        // A null result is ignored. The POS switch is set silently, and only when the place allows
        // POS push, so the confirmation listener does not fire. The POS cell is shown or hidden to
        // match. On error, false goes to autoConfirmAllowed, which hides the auto-confirm cell and
        // leaves the POS cell as it was.
        placeSync.observe(this@StoreSettingsFragment, Observer {
            when (it?.status ?: return@Observer) {
                Result.Status.SUCCESS -> it.data?.let { place ->
                    if (place.allowsPosPush()) {
                        setSwitchSilently(posSwitch, posSwitchListener, place.isPosPushEnabled)
                    }
                    updatePosAndAutoConfirm(allowsPosPush = place.allowsPosPush())
                }
                Result.Status.ERROR -> updatePosAndAutoConfirm(false)
            }
        })

        // On failure the switch is flipped back silently, undoing the user's toggle without asking
        // again. The switch is re-enabled in both cases, ending the lock set by posSwitchListener
        // or confirmDisablePos.
        placeSyncStatus.observe(this@StoreSettingsFragment, EventObserver {
            if (it.isSuccess) {
                if (it.data == true) logPosSyncEnabled()
            } else {
                setSwitchSilently(posSwitch, posSwitchListener, !posSwitch.isChecked)
            }
            posSwitch.isEnabled = true
        })

        // Only success updates the prep-time label; other statuses leave the defaults in place.
        storeSettingsViewModel.prepTimeDetailsResult.observe(this@StoreSettingsFragment, Observer {
            when (it?.status ?: return@Observer) {
                Result.Status.SUCCESS -> it.data?.let { prepDetails ->
                    showPrepTime(prepDetails)
                }
                else -> Unit
            }
        })

        // On success the switch is set to the value the server confirmed.
        settingsViewModel.observeAutoCloseResult().observe(this@StoreSettingsFragment, EventObserver {
            if (it.isSuccess) {
                it.data?.let { autoCloseEnabled ->
                    setSwitchSilently(autoCloseSwitch, autoCloseListener, autoCloseEnabled)
                }
            } else {
                //on failure set the switch back to its previous state
                setSwitchSilently(autoCloseSwitch, autoCloseListener, !autoCloseSwitch.isChecked)
            }
            // Ends the lock that autoCloseListener set when the toggle started.
            autoCloseSwitch.isEnabled = true
        })

        // Observers are already in place, so the results of these four loads reach the handlers
        // above.
        loadPlace()
        stopPrinterSearch()
        searchPlaceForInstructions()
        storeSettingsViewModel.loadPrepTime()
    }

    // The cells form three cards: prep time to auto-close, customer to postmate instructions, and
    // default printer to printer buttons. Each card has a top-rounded first cell, plain middle
    // cells and a bottom-rounded last cell.
    private fun applyCellBackgrounds() {
        // A null printer shows the add-printer cell instead of the printer group.
        showPrinter(printerViewModel.printer)
        updateCopiesAlpha()

        defaultPrepTimeCell.background = buildTopRoundedBackground()
        autoConfirmSwitchCell.background = buildPlainBackground()
        posSwitchCell.background = buildPlainBackground()
        autoCloseSwitchCell.background = buildBottomRoundedBackground()
        customerInstructionsCell.background = buildTopRoundedBackground()
        postmateInstructionsCell.background = buildBottomRoundedBackground()
        defaultPrinterCell.background = buildTopRoundedBackground()
        paperSizeCell.background = buildPlainBackground()
        copiesCell.background = buildPlainBackground()
        showPricesCell.background = buildPlainBackground()
        printerButtonsCell.background = buildBottomRoundedBackground()
    }

    // Enabling shows the AUTO_CONFIRM_ENABLED_CONFIRM dialog only if the switch was actually off,
    // because setAutoConfirm returns early when the switch already matches. The label print is
    // requested on every enabling result.
    private fun handleAutoConfirmChange(isEnabled: Boolean) {
        if (isEnabled) {
            setAutoConfirm(true, ErrorType.AUTO_CONFIRM_ENABLED_CONFIRM)
            activity?.let {
                printerViewModel.printLabel(it, false)
            }
        } else {
            setAutoConfirm(false)
        }
    }

    // ENABLED_ERROR and DISABLED also try to show the inline printer error. That box only appears
    // for statuses other than ONLINE and NO_PRINTER.
    private fun updatePosState(autoConfirmState: AutoConfirmState) {
        when (autoConfirmState) {
            AutoConfirmState.ENABLED -> {
                setAutoConfirm(true)
            }
            AutoConfirmState.ENABLED_ERROR -> {
                setAutoConfirm(true)
                showPrinterStatusError(printerViewModel.printerStatus)
            }
            AutoConfirmState.DISABLED -> {
                setAutoConfirm(false)
                showPrinterStatusError(printerViewModel.printerStatus)
            }
        }
    }

    // Does nothing when the switch already matches, so repeated results cause no duplicate dialog
    // and no recolouring. Example: with the switch off, setAutoConfirm(true, X) checks it, sets
    // autoConfirmEnabled, tints it green or orange and shows dialog X.
    private fun setAutoConfirm(autoConfirm: Boolean, errorType: ErrorType? = null) {
        if (autoConfirmSwitch.isChecked != autoConfirm) {
            autoConfirmSwitch.isChecked = autoConfirm
            autoConfirmEnabled = autoConfirm
            updateAutoConfirmColors(autoConfirm)
            errorType?.let { eventListener.onDisplayDialog(it) }
        }
    }

    // If the details carry no default, defaultPrepTime keeps its previous value. The plural form
    // uses the minutes both as quantity and as format argument, so 15 selects the plural for 15
    // and prints 15.
    private fun showPrepTime(prepTimeDetails: PrepTimeDetails) {
        prepTimeList = prepTimeDetails.getPrepTimeList()
        prepTimeDetails.getDefaultPrepTimeMins()?.let { defaultPrepTime = it.toInt() }

        context?.run {
            if (defaultPrepTime != -1) {
                defaultPrepTimeItemValue!!.text = resources.getQuantityString(R.plurals.jlm_formatted_number_and_minutes, defaultPrepTime, defaultPrepTime)
            }
        }
    }

    // Office printers hide the receipt-only rows (copies and paper size) but still set the
    // show-prices switch. Once setupClickListeners has run, changing that switch here fires its
    // listener and saves the config again.
    private fun showPrinter(printer: Printer?) {
        if (printer != null) {
            val isOffice = printer is OfficePrinter
            setPrinterCellVisibility(true, isOffice)

            defaultPrinterItemValue!!.text = printer.displayName
            var printerConfig = printerViewModel.printerConfig

            if (!isOffice) {
                copies = printerConfig.numCopies
                copiesText!!.text = copies.toString()

                // The when covers every PrinterPaperSize value, so it is exhaustive without an
                // else. Text is null if the fragment has no context.
                paperSizeItemValue!!.text = when (printerConfig.paperSize) {
                    PrinterPaperSize.TWO_INCH -> context?.getString(R.string.ps_paper_size_two_inch)
                    PrinterPaperSize.THREE_INCH -> context?.getString(R.string.ps_paper_size_three_inch)
                    PrinterPaperSize.FOUR_INCH -> context?.getString(R.string.ps_paper_size_four_inch)
                }
            }

            showPricesSwitch!!.isChecked = printerConfig.showPrices
        } else {
            setPrinterCellVisibility(false, false)
        }
    }

    // Called from the printer-config observer, so a paper size picked elsewhere is shown without
    // re-rendering the whole printer section.
    private fun showPaperSize(paperSize: PrinterPaperSize) {
        paperSizeItemValue!!.text = when (paperSize) {
            PrinterPaperSize.TWO_INCH -> context?.getString(R.string.ps_paper_size_two_inch)
            PrinterPaperSize.THREE_INCH -> context?.getString(R.string.ps_paper_size_three_inch)
            PrinterPaperSize.FOUR_INCH -> context?.getString(R.string.ps_paper_size_four_inch)
        }
    }

    // Clears the inline error, turns off the test-print spinner, shows the test button again and
    // repaints the switch from autoConfirmEnabled. That lets an orange warning turn green once the
    // printer is back.
    private fun hidePrinterError() {
        if (suppressPrinterCheck) {
            suppressPrinterCheck = false
        }
        setTestPrintLoading(false)
        printerErrorText!!.text = null
        printerStatusContainer!!.hide()

        testPrintButton!!.show()
        updateAutoConfirmColors(autoConfirmEnabled)
    }

    // Three cases are checked in order. If the variant requires a printer and none is ready, a
    // dialog opens whose confirm schedules the prep-time save. If a star printer is ready, the
    // host gets the prep-time confirmation. Otherwise a dialog says a star printer is required.
    // The switch is not flipped here; it turns on only when handleAutoConfirmChange or
    // updatePosState calls setAutoConfirm(true).
    private fun enableAutoConfirm() {
        when {
            !VariantStore.allowsAutoConfirmPrinterNotRequired() && !printerViewModel.isPrinterReady() -> {
                suppressPrinterCheck = true
                eventListener.onDisplayDialog(
                    ErrorType.AUTO_CONFIRM_ADD_PRINTER_REQUIRES_STAR_PRINTER,
                    confirm = { scheduleRetryPrint() }
                )
            }
            printerViewModel.isStarPrinterReady() -> {
                suppressPrinterCheck = true
                eventListener.onPrepTimeConfirmed(prepTimeList, defaultPrepTime)
            }
            else -> {
                eventListener.onDisplayDialog(ErrorType.AUTO_CONFIRM_REQUIRES_STAR_PRINTER)
            }
        }
    }

    // No printer shows only the add-printer cell. An office printer shows the printer group
    // without the receipt items. Any other printer shows the group and the receipt items.
    private fun setPrinterCellVisibility(visiblePrinter: Boolean, isOffice: Boolean) {
        addPrinterCell!!.showOrHide(!visiblePrinter)
        printerGroupItems!!.showOrHide(visiblePrinter)
        receiptPrinterItems!!.showOrHide(!isOffice && visiblePrinter)
    }

    // Enabled with no connected printer, where the variant requires one, gives orange. Enabled
    // otherwise gives green, and disabled gives gray. SRC_IN replaces each drawable's colour with
    // the filter colour while keeping its shape.
    private fun updateAutoConfirmColors(isEnabled: Boolean) {
        if (isEnabled) {
            if (!printerViewModel.isPrinterConnected() && !VariantStore.allowsAutoConfirmPrinterNotRequired()) {
                autoConfirmSwitch.apply {
                    thumbDrawable.setColorFilter(orangeAccentColor, PorterDuff.Mode.SRC_IN)
                    trackDrawable.setColorFilter(orangeLightColor, PorterDuff.Mode.SRC_IN)
                }
            } else {
                autoConfirmSwitch.apply {
                    thumbDrawable.setColorFilter(greenColor, PorterDuff.Mode.SRC_IN)
                    trackDrawable.setColorFilter(greenContrastColor, PorterDuff.Mode.SRC_IN)
                }
            }
        } else {
            autoConfirmSwitch.apply {
                thumbDrawable.setColorFilter(grayColor, PorterDuff.Mode.SRC_IN)
                trackDrawable.setColorFilter(grayContrastColor, PorterDuff.Mode.SRC_IN)
            }
        }
    }

    // Null arguments leave that cell's visibility untouched, so callers pass only what they know.
    // For an alcohol place the prep-time cell is greyed and its click handler removed; nothing in
    // this class restores it.
    private fun updatePosAndAutoConfirm(
        autoConfirmAllowed: Boolean? = null,
        placeType: PlaceType? = null,
        allowsPosPush: Boolean? = null
    ) {
        allowsPosPush?.let {
            posSwitchCell.showOrHide(it)
        }
        autoConfirmAllowed?.let {
            autoConfirmSwitchCell.showOrHide(it)
        }
        if (placeType == PlaceType.PLACE_TYPE_ALCOHOL) {
            defaultPrepTimeCell.isEnabled = false
            defaultPrepTimeItemTitle.setTextColor(grayColor)
            defaultPrepTimeChevronIv.setColorFilter(grayColor, PorterDuff.Mode.SRC_IN)
            defaultPrepTimeCell.setOnClickListener(null)
        }
    }

    // Sends the disabled state to the server and clears pending prints. Unlike the touch path,
    // this does not call setAutoConfirm itself.
    private fun disableAutoConfirm() {
        printerViewModel.saveKioskAutoConfirm(false)
        printerViewModel.clearPrints()
    }

    // The no-argument Handler posts to the calling thread's looper, here the main thread from a
    // dialog callback. After 500 ms the host receives the current prep-time list and default.
    private fun scheduleRetryPrint() {
        Handler().postDelayed({
            eventListener.onPrepTimeSaved(prepTimeList, defaultPrepTime)
        }, 500)
    }

    // Office printers also stop the job-check service. The printer is then marked unselected, the
    // status box hidden and the add-printer state shown. If auto-confirm was on, it is disabled on
    // the server because it depends on a printer.
    private fun disconnectPrinter() {
        if (printerViewModel.printer is OfficePrinter) {
            activity?.run { startService(PrinterJobCheckService.createStopIntent(this)) }
        }

        printerViewModel.setPrinterSelected(printerViewModel.printer, false)
        printerStatusContainer!!.hide()

        showPrinter(null)

        if (autoConfirmEnabled) disableAutoConfirm()
    }

    // Both print buttons start loading before the request. The print-result paths turn loading off
    // again, through hidePrinterError, showPrinterStatusDialog or showPrinterStatusError.
    private fun runTestPrint() = setTestPrintLoading(true).also {
        activity?.let(printerViewModel::closePrinterSettings)
    }

    // Confirm locks the switch and sends false; placeSyncStatus later unlocks it. Deny rechecks
    // the switch silently, because the user had just unchecked it.
    private fun confirmDisablePos() = eventListener.onDisplayDialog(ErrorType.POS_SYNC_DISABLE_CONFIRM, {
        posSwitch.isEnabled = false
        printerViewModel.setPrinterSearchEnabled(false)
    }, {
        setSwitchSilently(posSwitch, posSwitchListener, !posSwitch.isChecked)
    })

    // Shows the POS_SYNC_ENABLED dialog through the host; the placeSyncStatus observer calls it
    // when the result data is true.
    private fun logPosSyncEnabled() = eventListener.onDisplayDialog(ErrorType.POS_SYNC_ENABLED)

    // Stops the spinner before the host shows the printer error, and a retry from that error runs
    // another test print.
    private fun showPrinterStatusDialog(printerStatus: PrinterStatus) = setTestPrintLoading(false).also {
        eventListener.onDisplayPrinterError(status = printerStatus, retryAction = this::runTestPrint)
    }

    // TextUtils.equals tolerates null: a null message never equals "7", so it returns false.
    private fun isSevenCopies(message: String?) = TextUtils.equals(message, 7.toString())

    // ONLINE and NO_PRINTER show nothing. Any other status fills the error text with its title and
    // repaints the switch from its current checked state. Nothing happens if the fragment has no
    // activity.
    private fun showPrinterStatusError(status: PrinterStatus) {
        if (suppressPrinterCheck) {
            suppressPrinterCheck = false
        }
        if (!(status == PrinterStatus.ONLINE || status == PrinterStatus.NO_PRINTER)) {
            activity?.let {
                setTestPrintLoading(false)

                printerErrorText!!.text = PrinterStatusHelper.getStatusTitle(it, status)
                printerStatusContainer!!.show()

                updateAutoConfirmColors(autoConfirmSwitch.isChecked)
            }
        }
    }

    // Runs once per view creation, after applyCellBackgrounds, so the show-prices switch it sets
    // up was already filled without triggering a save.
    private fun setupClickListeners() {
        // Passes the current list and default, which may still be the defaults and -1 if the load
        // has not returned.
        defaultPrepTimeCell.setOnClickListener {
            eventListener.onPrepTimeSelected(prepTimeList, defaultPrepTime)
        }

        curbsideHandoffCell!!.setOnClickListener {
            printerViewModel.searchPlace()
        }

        addPrinterCell!!.setOnClickListener {
            suppressPrinterCheck = false
            eventListener.onAddPrinterClicked()
        }

        paperSizeCell!!.setOnClickListener {
            eventListener.onPaperSizeClicked()
        }

        // Example: at 5 copies a tap changes nothing and saves nothing, and the plus button stays
        // dimmed.
        copiesPlusButton!!.setOnClickListener {
            if (copies < 5) {
                copies++
                saveConfig("Receipt Copies")
            }
            updateCopiesAlpha()
        }

        copiesMinusButton!!.setOnClickListener {
            if (copies > 1) {
                copies--
                saveConfig("Receipt Copies")
            }
            updateCopiesAlpha()
        }

        // Fires on every change of the switch, including the programmatic changes made in
        // showPrinter.
        showPricesSwitch!!.setOnCheckedChangeListener { _, _ ->
            saveConfig("Show Prices")
        }

        // The disconnect warning differs when auto-confirm is on, because disconnectPrinter then
        // also turns it off.
        disconnectPrinterButton!!.setOnClickListener {
            val errorType = if (autoConfirmEnabled) {
                ErrorType.AUTO_CONFIRM_DISCONNECT_PRINTER
            } else {
                ErrorType.STORE_SETTINGS_DISCONNECT_PRINTER
            }
            eventListener.onDisplayDialog(errorType, confirm = ::disconnectPrinter)
        }

        testPrintButton!!.setOnClickListener { runTestPrint() }

        retryPrintButton!!.setOnClickListener { runTestPrint() }

        setupAutoConfirmTouch()

        // This is the first time autoCloseListener is attached. The initial value comes from the
        // variant and does not trigger a save.
        setSwitchSilently(autoCloseSwitch, autoCloseListener, VariantStore.autoCloseOrders())
    }

    // isClickable is off, so taps do not take the normal click path. Each ACTION_DOWN instead
    // records the intended new state and then starts the enable checks or the disable path.
    // Returning false lets the switch still receive the event.
    private fun setupAutoConfirmTouch() {
        autoConfirmSwitch.apply {
            isClickable = false
            setOnTouchListener { _, event ->
                if (event.action == MotionEvent.ACTION_DOWN) {
                    analyticsLogWrapper.trackAutoConfirmToggleTapped(!autoConfirmEnabled)
                    if (!autoConfirmEnabled) {
                        enableAutoConfirm()
                    } else {
                        setAutoConfirm(false)
                        disableAutoConfirm()
                    }
                }
                false
            }
        }
    }

    // The listener is detached while isChecked is set, so restoring or syncing a value does not
    // start another server call or confirmation dialog. Example: after a failed POS toggle the
    // switch is flipped back without reopening confirmDisablePos.
    private fun setSwitchSilently(switch: SwitchCompat, listener: CompoundButton.OnCheckedChangeListener, isEnabled: Boolean) {
        switch.setOnCheckedChangeListener(null)
        switch.isChecked = isEnabled
        switch.setOnCheckedChangeListener(listener)
    }

    // Writes the current copy count and show-prices value into the view model's printer config and
    // saves it. The label is passed along with the save.
    private fun saveConfig(analyticsLabel: String) {
        copiesText!!.text = copies.toString()

        var printerConfig = printerViewModel.printerConfig
        printerConfig.numCopies = copies
        printerConfig.showPrices = showPricesSwitch.isChecked
        printerViewModel.savePrinterConfig(printerConfig, analyticsLabel)
    }

    // Each button is dimmed to 0.35 at its bound (1 for minus, 5 for plus), matching the limits
    // the click handlers enforce.
    private fun updateCopiesAlpha() {
        copiesMinusButton.alpha = if (copies == 1) (.35f) else (1f)
        copiesPlusButton.alpha = if (copies == 5) (.35f) else (1f)
    }

    // The test and retry buttons always share one loading state.
    private fun setTestPrintLoading(isLoading: Boolean) {
        testPrintButton.setLoading(isLoading)
        retryPrintButton.setLoading(isLoading)
    }

    // Passes cornerRadius for the first two radius arguments and 0 for the last two. The result is
    // null when the fragment has no context, which clears the cell background.
    private fun buildTopRoundedBackground() = context?.getBorderedBackground(
        8,
        cornerRadius,
        cornerRadius,
        0f,
        0f
    )

    // Passes 0 for the first two radius arguments and cornerRadius for the last two.
    private fun buildBottomRoundedBackground() = context?.getBorderedBackground(
        2,
        0f,
        0f,
        cornerRadius,
        cornerRadius
    )

    private fun buildPlainBackground() = context?.getBorderedBackground(10, 0f, 0f, 0f, 0f)

    // Returns early when detached. Both types CURBSIDE gives the all-orders label, and both
    // IN_STORE gives disabled. Otherwise curbside on only one side picks that side's label. For
    // example, delivery CURBSIDE with pickup IN_STORE shows deliveries only, and any remaining
    // combination shows disabled.
    private fun showHandoffSettings(results: CurbsideHandoffData) {
        val ctx = context ?: return

        val deliveryHandoffType = results.deliveryHandoffType
        val pickupHandoffType = results.pickupHandoffType

        curbsideHandoffItemValue!!.text = ctx.getString(
            when {
                deliveryHandoffType == HandoffType.CURBSIDE && pickupHandoffType == HandoffType.CURBSIDE -> R.string.curbside_handoff_all_orders_label
                deliveryHandoffType == HandoffType.IN_STORE && pickupHandoffType == HandoffType.IN_STORE -> R.string.literal_disabled
                deliveryHandoffType == HandoffType.CURBSIDE -> R.string.curbside_handoff_deliveries_only_label
                pickupHandoffType == HandoffType.CURBSIDE -> R.string.curbside_handoff_customer_pickup_only_label
                else -> R.string.literal_disabled
            }
        )
        showInstructions(PickupInstructionsType.CUSTOMER_INSTRUCTIONS, results.customerInstructions)
        showInstructions(PickupInstructionsType.POSTMATE_INSTRUCTIONS, results.postmateInstructions)
    }

    // A null or empty value shows the "add" title and hides the subtitle; otherwise the value
    // becomes the subtitle. The click handler is rebound on every call and captures the value
    // shown at that moment, so the host receives what the user sees.
    private fun showInstructions(pickupInstructionsType: PickupInstructionsType, value: String?) {
        when (pickupInstructionsType) {
            PickupInstructionsType.CUSTOMER_INSTRUCTIONS -> {
                customerInstructionsItemTitle!!.apply {
                    if (value.isNullOrEmpty()) {
                        text = getString(R.string.add_customer_handoff_instructions)
                        customerInstructionsSubTitle!!.hide()
                    } else {
                        text = getString(R.string.customer_handoff_instructions)
                        customerInstructionsSubTitle!!.show()
                        customerInstructionsSubTitle!!.text = value
                    }
                }
                customerInstructionsCell!!.setOnClickListener {
                    eventListener.onInstructionsClicked(PickupInstructionsData(PickupInstructionsType.CUSTOMER_INSTRUCTIONS, value))
                }
            }
            PickupInstructionsType.POSTMATE_INSTRUCTIONS -> {
                postmateInstructionsItemTitle!!.apply {
                    if (value.isNullOrEmpty()) {
                        text = getString(R.string.add_postmate_handoff_instructions)
                        postmateInstructionsSubtitle!!.hide()
                    } else {
                        text = getString(R.string.postmate_handoff_instructions)
                        postmateInstructionsSubtitle!!.show()
                        postmateInstructionsSubtitle!!.text = value
                    }
                }
                postmateInstructionsCell!!.setOnClickListener {
                    eventListener.onInstructionsClicked(PickupInstructionsData(PickupInstructionsType.POSTMATE_INSTRUCTIONS, value))
                }
            }
        }
    }

    // Handles print outcomes for the test print and label print.
    private inner class PrintResultObserver(
        private val viewModel: StoreSettingsViewModel2
    ) : Observer<Result<PrintResult>> {
        override fun onChanged(result: Result<PrintResult>?) = onPrintResult(result)

        /**
         * A null result counts as an error, but with no data it does nothing. An error whose
         * message matches isSevenCopies is dropped silently. Other errors show both the dialog and
         * the inline error. If the printer is ready while the add-printer cell is still visible,
         * the printer is rendered. Success clears the error and re-renders the printer section.
         */
        private fun onPrintResult(results: Result<PrintResult>?) {
            when (results?.status ?: Result.Status.ERROR) {
                Result.Status.ERROR -> {
                    results?.data?.let {
                        if (isSevenCopies(it.message)) return

                        showPrinterStatusDialog(it.status)
                        showPrinterStatusError(it.status)

                        if (viewModel.isPrinterReady()) {
                            if (addPrinterCell.visibility == View.VISIBLE) {
                                showPrinter(viewModel.printer)
                            }
                        }
                    }
                }
                Result.Status.SUCCESS -> {
                    hidePrinterError()
                    showPrinter(viewModel.printer)
                }
                else -> Unit
            }
        }
    }

    // Must be implemented by the host context, as checked in onAttach. The default dialog
    // callbacks do nothing, so callers pass only the actions they need.
    interface EventListener {
        fun onPrepTimeSaved(prepTimes: List<Int>, defaultPrepTime: Int)
        fun onPaperSizeClicked()
        fun onDisplayDialog(errorType: ErrorType, confirm: () -> Unit = {}, deny: () -> Unit = {})
        fun onPrepTimeSelected(prepTimes: List<Int>, defaultPrepTime: Int)
        fun onPrepTimeConfirmed(prepTimes: List<Int>, defaultPrepTime: Int)
        fun onDisplayPrinterError(status: PrinterStatus, retryAction: () -> Unit = {}, dismissAction: () -> Unit = {})
        fun onAddPrinterClicked()
        fun onInstructionsClicked(data: PickupInstructionsData)
    }

    companion object {
        private val TAG = StoreSettingsFragment::class.java.name

        /**
         * Returns a new fragment with no arguments; all state is loaded from the view models in
         * onCreate.
         */
        fun create(): StoreSettingsFragment = StoreSettingsFragment()
    }
}
