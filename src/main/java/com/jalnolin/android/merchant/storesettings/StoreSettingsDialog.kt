/*
 * Runs a multi-step settings and printer setup flow inside one dialog fragment. The flow covers
 * prep time, pickup instructions, printer type, found printers, paper size, the Mopria service,
 * adding a printer and error alerts. A companion factory writes the starting SetupStep and its
 * inputs into the arguments, and onCreateView copies them into the shared PrinterSetupState. From
 * then on every child-view callback changes state.state and calls showCurrentView, which lazily
 * builds the matching view. replaceContainerView then swaps that view into the container and
 * pushes it on the inherited viewStack for back navigation. Results go to the host through
 * StoreSettingsListener, which onAttach requires the context to implement.
 */
package com.jalnolin.android.merchant.storesettings

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams
import android.widget.FrameLayout
import androidx.lifecycle.ViewModelProviders
import com.jalnolin.android.merchant.R
import com.jalnolin.android.merchant.ViewIds
import com.jalnolin.android.merchant.base.DialogWindowBase
import com.jalnolin.android.merchant.printer.AddingPrinterDialog
import com.jalnolin.android.merchant.printer.FoundPrintersView
import com.jalnolin.android.merchant.printer.MopriaSettingsView
import com.jalnolin.android.merchant.printer.PaperSizeDialog
import com.jalnolin.android.merchant.printer.PrinterStatusHelper
import com.jalnolin.android.merchant.printer.PrinterTypeDialog
import com.jalnolin.android.merchant.printers.Printer
import com.jalnolin.android.merchant.printers.PrinterBrand
import com.jalnolin.android.merchant.printers.PrinterPaperSize
import com.jalnolin.android.merchant.storesettings.injection.PrepTimeDialogView
import com.jalnolin.android.merchant.util.ErrorType
import java.util.concurrent.TimeUnit

/**
 * Implements every child view's listener interface, so each child view reports straight back here
 * and all callbacks drive the same state object and showCurrentView.
 */
class StoreSettingsDialog:
    DialogWindowBase(),
    PrepTimeDialogView.PrepTimeListener,
    PrinterTypeDialog.Listener,
    FoundPrintersView.FoundPrintersListener,
    AlertDialogView.AlertDialogListener,
    PaperSizeDialog.Listener,
    MopriaSettingsView.MopriaSettingsListener,
    PickupInstructionsView.EditInstructionsListener
{

    // Implemented by the attaching context. onBrandChosen is raised from onBrandSelected,
    // onPrinterSelected from notifyPrinterSelected once a printer is set, and onSetupComplete when
    // the FINISHED step is shown.
    interface StoreSettingsListener {
        fun onSetupComplete(state: PrinterSetupState)
        fun onRequestPrinterSetup()
        fun onCancelled()
        fun onBrandChosen(printerBrand: PrinterBrand)
        fun onPrepTimeSelected(prepTime: Int, reserved: Boolean)
        fun onPrinterSelected(printer: Printer)
        fun onFinished()
        fun onSearchFailed()
    }

    // Single state holder for the whole flow: state.state picks the step shown, the other fields
    // collect choices, and the whole object is handed to onSetupComplete.
    private val state = PrinterSetupState()
    private lateinit var eventListener: StoreSettingsListener
    // Each view field below is filled by its getter on first request and reused afterwards, so
    // returning to a step shows the same instance with its earlier content.
    private var prepTimeView: PrepTimeDialogView? = null;
    private var curbsideView: PickupInstructionsView? = null
    private var chooseTypeView: PrinterTypeDialog? = null
    private var printerListView: FoundPrintersView? = null
    private var paperSizeView: PaperSizeDialog? = null
    private var mopriaView: MopriaSettingsView? = null
    private var testPrintView: AlertDialogView? = null
    private var addingPrinterView: AddingPrinterDialog? = null
    // Kept separate so the adding-printer timeout can be cancelled with
    // removeCallbacksAndMessages(null) without touching other posted work; it uses the looper of
    // the thread that constructs the fragment.
    private val timeoutHandler = Handler()


    // Scoped to the activity, so it is shared with the activity; reading it while detached throws.
    // Only onInstructionsSaved uses it.
    private val viewModel: StoreSettingsViewModel2 by lazy{
        activity?.run {
            ViewModelProviders.of(this).get(StoreSettingsViewModel2::class.java)
        } ?: throw RuntimeException("Invalid Activity in ViewModel Instantiation")
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // The rethrown exception names both the context and the required interface so a wrongly
        // hosted dialog fails at attach time rather than at the first callback.
        try {
            eventListener = context as StoreSettingsListener
        } catch (castException: ClassCastException) {
            /** The activity does not implement the listener.  */
            throw ClassCastException("$context must implement ${StoreSettingsListener::class.java.simpleName} on $this")
        }

    }

    // Returns null and changes nothing before the fragment view exists. Clearing the container
    // keeps exactly one child. Setting transitionEnabled false marks the swap as done, which
    // scheduleSearch checks.
    private fun showInContainer(viewToAdd: View): FrameLayout? {
        //view not ready yet
        val container = view?.findViewById<FrameLayout>(ViewIds.storeSettingsViewContainer) ?: return null
        container.removeAllViews()
        container.addView(viewToAdd)
        transitionEnabled = false

        return container
    }

    // Moves to ERROR_PRINTER_SEARCH and collapses the window; after the collapse, showCurrentView
    // shows the alert view bound to whatever state.alertDialogUseCase the caller set before.
    private fun startPrinterSearch() {
        state.state = SetupStep.ERROR_PRINTER_SEARCH
        collapseDialogWindow(onEnd = {
            showCurrentView()
        })
    }

    // Returns null only when no context is attached, in which case showCurrentView dismisses the
    // dialog.
    private fun getAddingPrinterView(): AddingPrinterDialog? {
        return context?.run {
            if(addingPrinterView == null) {
                addingPrinterView = AddingPrinterDialog(this)

                addingPrinterView
            } else {
                addingPrinterView
            }
        }
    }

    // Needs both arguments and a context, otherwise null. A missing selected prep time reads as 0.
    // Binding happens only on creation, so hasStoreNotified and the back button reflect the state
    // at first display; showBackButton is true when this is the first view on the stack.
    private fun getPrepTimeView(): PrepTimeDialogView? {
        val args = arguments
        if(args != null) {
            val validPrepTimesArray = args.getIntArray(VALID_PREP_TIMES_KEY)
            val selectedPrepTime = args.getInt(SELECTED_DEFAULT_PREP_TIME_KEY)
            context?.run {
                if(prepTimeView == null) {
                    prepTimeView = PrepTimeDialogView(this)
                    prepTimeView?.showPrepTimes(
                        listener = this@StoreSettingsDialog,
                        prepTimes = validPrepTimesArray,
                        currentPrepTimeMins = selectedPrepTime,
                        hasStoreNotified = state.printerSearchActive,
                        showBackButton = viewStack.isEmpty()
                    )

                    return prepTimeView
                } else {
                    return prepTimeView
                }
            }
        }

        return null
    }

    // The first call sets up the list for the brand. Later calls empty the list and call
    // onBrandSelected, so revisiting this step asks the host to handle the brand again.
    private fun getPrinterListView(printerBrand: PrinterBrand): FoundPrintersView? {
        return context?.run {
            if (printerListView == null) {
                printerListView = FoundPrintersView(this)
                printerListView!!.setup(
                    listener = this@StoreSettingsDialog,
                    printerBrand = printerBrand,
                    showNavIcon = viewStack.isEmpty()
                )
                printerListView
            } else {
                printerListView!!.clearPrinters()
                onBrandSelected(printerBrand)

                printerListView
            }
        }
    }

    // Bound once on creation; the back icon shows only if it is the first view on the stack.
    private fun getMopriaView(): MopriaSettingsView? {
        return context?.run {
            if (mopriaView == null) {
                mopriaView = MopriaSettingsView(this)
                mopriaView!!.bind(this@StoreSettingsDialog, viewStack.isEmpty())

                mopriaView
            } else {
                mopriaView
            }
        }
    }

    // The stored name is turned back into the enum with valueOf, which throws for an unknown name.
    // It is null when the key is absent, as with every factory except newPaperSize. The parsed
    // size only matters on first creation.
    private fun getPaperSizeView(): PaperSizeDialog? {
        val args = arguments
        if(args != null) {
            return context?.run {
                var printerPaperSize: PrinterPaperSize? = null
                args.getString(SELECTED_PAPER_SIZE_KEY)?.let{
                    printerPaperSize = PrinterPaperSize.valueOf(it)
                }

                if(paperSizeView == null) {
                    paperSizeView = PaperSizeDialog(this)
                    paperSizeView!!.setup(
                        listener = this@StoreSettingsDialog,
                        paperSize = printerPaperSize,
                        showNavIcon = viewStack.isEmpty()
                    )

                    paperSizeView
                } else {
                    paperSizeView
                }
            }
        }

        return null
    }

    // Without an instructionType, a fresh unbound view is returned on every call and never cached.
    // With one, it is bound to the pending value as unsaved and cached.
    private fun getCurbsideView(): PickupInstructionsView? {
        return context?.run {
            if(curbsideView == null) {
                val instructionsView = PickupInstructionsView(this)
                if(state.instructionType != null) {
                    instructionsView.bind(
                        listener = this@StoreSettingsDialog,
                        pickupInstructionsData = PickupInstructionsData(state.instructionType!!, state.pendingValue),
                        isSaved = false,
                        showBackArrow = viewStack.isEmpty()
                    )

                    curbsideView = instructionsView
                }
                instructionsView
            } else {
                curbsideView
            }
        }
    }

    private fun getChooseTypeView(): PrinterTypeDialog? {
        return context?.run {
            if(chooseTypeView == null) {
                chooseTypeView = PrinterTypeDialog(this)
                chooseTypeView!!.bind(this@StoreSettingsDialog, viewStack.isEmpty())

                chooseTypeView
            } else {
                chooseTypeView
            }
        }
    }

    // The view is cached only once an alert use case is set. After that it is rebound with the
    // current state.alertDialogUseCase each time it is requested.
    private fun getTestPrintView(): AlertDialogView? {
        // A null use case yields an unbound view; onPrintersFound, the adding timeout and
        // onTestPrintResult each set the use case before the error step is shown.
        return context?.run {
            if(testPrintView == null) {
                val alertView = AlertDialogView(this)
                if(state.alertDialogUseCase != null) {
                    alertView.bindAlertDialog(this@StoreSettingsDialog, state.alertDialogUseCase!!)

                    testPrintView = alertView
                }
                alertView
            } else {
                state.alertDialogUseCase?.let {
                    testPrintView!!.bindAlertDialog(this@StoreSettingsDialog, it)
                }
                testPrintView
            }
        }
    }

    // Called from onPaperSizeSaved, onDefaultPrepTimeChosen and the test-print retry. With no
    // printer it falls into the search-error alert, otherwise the host is told which printer to
    // add.
    private fun notifyPrinterSelected() {
        if(state.printer == null) {
            scheduleSearch()
        } else {
            eventListener.onPrinterSelected(state.printer!!)
        }
    }

    // transitionEnabled is set in showCurrentView and cleared once showInContainer runs, so true
    // means a slide may still be animating and the switch waits 1200 ms. This posts on a new
    // Handler, so onDismiss does not cancel it.
    private fun scheduleSearch() {
        if(transitionEnabled) {
            Handler().postDelayed({
                startPrinterSearch()
            }, 1_200)
        } else {
            startPrinterSearch()
        }
    }

    // Sets transitionEnabled before any swap. Each branch dismisses when its getter returns null
    // (no context, no arguments or missing data). FINISHED only notifies the host, and unknown
    // steps such as UNSUPPORTED dismiss.
    private fun showCurrentView() {
        transitionEnabled = true
        when(state.state) {
            SetupStep.SET_DEFAULT_PREP_TIME -> {
                val view = getPrepTimeView()
                if(view != null) {
                    replaceContainerView(view)
                } else {
                    dismiss()
                }
            }
            SetupStep.CHOOSE_PRINTER_TYPE -> {
                val view = getChooseTypeView()
                if(view != null) {
                    replaceContainerView(view)
                } else {
                    dismiss()
                }
            }
            // Needs printerBrandSet; failed stays true when the brand is null or the view can't be
            // built, and the dialog then closes.
            SetupStep.PRINTERS_FOUND -> {
                var failed = true
                state.printerBrandSet?.let{
                    val view = getPrinterListView(it)
                    if(view != null) {
                        replaceContainerView(view)
                        failed = false
                    }
                }

                if(failed) {
                    dismiss()
                }
            }
            SetupStep.CURBSIDE_HANDOFF_INSTRUCTIONS -> {
                val view = getCurbsideView()
                if(view != null) {
                    replaceContainerView(view)
                } else {
                    dismiss()
                }
            }
            // Arms a 6000 ms timer that sets the generic printer error and then shows the search
            // error view. It is cancelled when the test print result arrives or the dialog is dismissed.
            SetupStep.ADDING_PRINTER -> {
                val view = getAddingPrinterView()
                if(view != null) {
                    // Clears any earlier timeout so entering the step again restarts the 6 s count
                    // instead of leaving two timers running.
                    timeoutHandler.removeCallbacksAndMessages(null)
                    timeoutHandler.postDelayed({
                        // On timeout the generic printer error becomes the alert content and the
                        // flow takes the same route as a failed search.
                        state.alertDialogUseCase = ErrorType.PRINTER_ERROR_GENERIC

                        scheduleSearch()
                    }, TIMEOUT_MS)

                    replaceContainerView(view)
                } else {
                    dismiss()
                }
            }
            SetupStep.CHOOSE_PAPER_SIZE -> {
                val view = getPaperSizeView()
                if(view != null) {
                    replaceContainerView(view)
                } else {
                    dismiss()
                }
            }
            SetupStep.MOPRIA_PRINTER_SERVICE -> {
                val view = getMopriaView()
                if(view != null) {
                    replaceContainerView(view)
                } else {
                    dismiss()
                }
            }
            SetupStep.ERROR_TEST_PRINT, SetupStep.ERROR_PRINTER_SEARCH -> {
                val view = getTestPrintView()
                if(view != null) {
                    replaceContainerView(view)
                } else {
                    dismiss()
                }
            }
            // The dialog is not dismissed here; closing it is left to the host.
            SetupStep.FINISHED -> {
                eventListener.onSetupComplete(state)
            }
            else -> {
                dismiss()
            }
        }
    }

    // A missing step becomes UNSUPPORTED, which dismisses and returns null so no view is inflated.
    // An unknown step or brand name makes valueOf throw.
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val args = arguments
        if(args != null) {
            state.state = args.getString(STORE_SETTINGS_VIEW_TYPE_KEY)?.run { SetupStep.valueOf(this) } ?: SetupStep.UNSUPPORTED
            // Absent key reads as false; only the prep-time and printers-found factories write it.
            state.printerSearchActive = args.getBoolean(FROM_AUTO_CONFIRM_KEY, false)
            state.printerBrandSet = args.getString(PRINTER_NAME_KEY)?.run { PrinterBrand.valueOf(this) }
            state.pendingValue = args.getString(PICKUP_INSTRUCTIONS_STRING_KEY, null)
            state.instructionType = args.getSerializable(PICKUP_INSTRUCTIONS_TYPE_KEY) as PickupInstructionsType?
        } else {
            dismiss()
        }

        return when(state.isUnsupported) {
            false -> layoutInflater.inflate(R.layout.dialog_store_settings, container, false)
            else -> {
                dismiss()
                null
            }
        }
    }

    // Alert-type steps are shown inside collapseDialogWindow; all others appear directly.
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The window is set up before the first child view is placed.
        setupWindow()

        when(state.state) {
            SetupStep.ADDING_PRINTER, SetupStep.ERROR_PRINTER_SEARCH, SetupStep.ERROR_TEST_PRINT -> {
                collapseDialogWindow(onEnd = {
                    showCurrentView()
                })
            }
            else -> showCurrentView()
        }
    }

    // isOnConfirm marks back navigation from onAction: the view is already on the stack, so
    // nothing is pushed. After an expand it is swapped in at once and dialogExpanded is reset;
    // otherwise it slides in reversed.
    override fun replaceContainerView(viewToAdd: View, isOnConfirm: Boolean) {
        var container: View
        if(isOnConfirm) {
            if(dialogExpanded) {
                showInContainer(viewToAdd)

                //since the dialog has been expanded , pulling from the
                //right side needs to be reverted
                dialogExpanded = false
            } else {
                container = requireView().findViewById(ViewIds.storeSettingsViewContainer)
                slideContainer(
                    containerView = container as FrameLayout,
                    reverse = true
                ) {
                    showInContainer(viewToAdd)
                }
            }
        } else {
            // Slides forward only when a view is already shown and the step is not an alert or
            // adding step; those appear directly inside the collapsed window.
            if (!viewStack.isEmpty() && !state.isPrinterSearchError && !state.isAddingPrinter && !state.isTestPrintError) {
                container = requireView().findViewById(ViewIds.storeSettingsViewContainer)
                slideContainer(
                    containerView = container as FrameLayout,
                    reverse = false
                ) {
                    showInContainer(viewToAdd)
                }
            } else {
                showInContainer(viewToAdd)
            }
            // Avoids a duplicate when a cached view is shown again. For example, a second failed
            // test print returns the same testPrintView already on top, so it is not pushed twice.
            if(viewStack.isEmpty() || viewStack.peek() != viewToAdd) {
                viewStack.push(viewToAdd)
            }
        }
    }

    // Removes the current view and either closes the dialog when none is left or redisplays the
    // one beneath it as a back transition; also passed as the end callback to expandDialogWindow.
    override fun onAction() {
        viewStack.pop()
        if(viewStack.isEmpty()) {
            dismiss()
        } else {
            //trigger transition
            replaceContainerView(viewStack.peek(), true)
        }
    }

    // Called by the host; marks the state reserved and resets the prep buttons only if that view
    // was created.
    fun refreshPrepTimes() {
        state.setReserved(true)
        prepTimeView?.resetButtons()
    }

    // Stores the on-demand flag in the state before forwarding the choice to the host.
    override fun onPrepTimeSaved(prepTime: Int, isOnDemand: Boolean) {
        state.setReserved(isOnDemand)
        eventListener.onPrepTimeSelected(prepTime, isOnDemand)
    }

    // Callback from the found-printers list; the chosen printer is kept for later and the flow
    // moves to paper size.
    override fun onPrinterSelected(printer: Printer) {
        state.state = SetupStep.CHOOSE_PAPER_SIZE
        state.printer = printer

        showCurrentView()
    }

    // Three outcomes. With no printer (as after newPaperSize), the flow finishes. With a printer
    // and printerSearchActive (as after newPrintersFound), prep time comes next. Otherwise the
    // window collapses to the adding view while the host is told about the printer at once.
    override fun onPaperSizeSaved(paperSize: PrinterPaperSize) {
        state.paperSizeSet = paperSize

        if(state.printer == null) {
            state.state = SetupStep.FINISHED
            showCurrentView()
        } else if (state.printerSearchActive) {
            state.state = SetupStep.SET_DEFAULT_PREP_TIME
            showCurrentView()
        } else {

            state.state = SetupStep.ADDING_PRINTER
            collapseDialogWindow(onEnd = {
                showCurrentView()
            })

            notifyPrinterSelected()
        }
    }

    // Saving goes through the activity view model; the dialog stays on this view.
    override fun onInstructionsSaved(pickupInstructionsData: PickupInstructionsData) {
        viewModel.savePickupInstructions(pickupInstructionsData)
    }

    // Clearing the stack and the timeout stops a late timeout from switching to an error after
    // close. Only these four cached views are reset.
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)

        viewStack.clear()
        timeoutHandler.removeCallbacksAndMessages(null)

        prepTimeView = null
        chooseTypeView = null
        printerListView = null
        paperSizeView = null
    }

    override fun onBrandSelected(brand: PrinterBrand) {
        //this is called if confirm is
        //selected instead of the
        //list item on the found printers
        //dialog
        eventListener.onBrandChosen(brand)
    }

    // Entry from the printer-type view: records the brand and shows the found-printers step.
    override fun onBrandSelected2(brand: PrinterBrand) {
        state.state = SetupStep.PRINTERS_FOUND
        state.printerBrandSet = brand

        showCurrentView()
    }

    // Only tells the host; the dialog does not dismiss itself here.
    override fun onBack() {
        eventListener.onCancelled()
    }

    // In the search error with a known brand, the window expands and onAction pops the alert while
    // the host is asked to handle the brand again. Without a brand the failure is reported and the
    // dialog closes. In the test-print error, the buttons show loading and the printer is sent
    // again; onTestPrintResult clears the loading state.
    override fun onPositiveClicked() {
        when(state.state) {
            SetupStep.ERROR_PRINTER_SEARCH -> {
                if(state.printerBrandSet != null) {
                    //rescan | new alert
                    expandDialogWindow(onEnd = { onAction() })
                    onBrandSelected(state.printerBrandSet!!)
                } else {
                    eventListener.onSearchFailed()
                    dismiss()
                }
            }
            SetupStep.ERROR_TEST_PRINT -> {
                testPrintView?.setButtonsLoading(true)
                notifyPrinterSelected()
            }
            else -> {

            }
        }
    }

    // Outside auto-confirm, this pops the error view here, and the callback given to
    // expandDialogWindow calls onAction, which pops once more.
    override fun onNegativeClicked() {
        when(state.state) {
            SetupStep.ERROR_PRINTER_SEARCH -> {
                // In the auto-confirm flow, declining the search error ends setup instead of going
                // back a view.
                if(state.printerSearchActive) {
                    state.state = SetupStep.FINISHED

                    showCurrentView()
                } else {
                    viewStack.pop()
                    expandDialogWindow(onEnd = { onAction() })
                }

            }
            // Declining after a failed test print still finishes; the state keeps the printer and
            // the error use case.
            SetupStep.ERROR_TEST_PRINT -> {
                state.state = SetupStep.FINISHED

                showCurrentView()
            }
            else -> {

            }
        }
    }

    // Called by the host. Only an empty list with hasPrinters false raises an alert, whose content
    // depends on whether the search came from auto-confirm. An empty list with hasPrinters true
    // still goes to the list view, if one exists.
    fun onPrintersFound(printersList: List<Printer>, hasPrinters: Boolean) {
        if(printersList.isEmpty() && !hasPrinters) {
            if(state.printerSearchActive) {
                state.alertDialogUseCase = ErrorType.AUTO_CONFIRM_NO_STAR_PRINTER

                scheduleSearch()
            } else {
                state.alertDialogUseCase = ErrorType.STORE_SETTINGS_NO_PRINTERS_FOUND

                scheduleSearch()
            }
        } else {
            printerListView?.setPrinters(printersList, hasPrinters)
        }
    }

    // Forwarded to the host as onFinished.
    override fun onGoToSettings() {
        eventListener.onFinished()
    }

    // If PrinterStatusHelper reports Mopria enabled, the host takes over setup; otherwise the
    // Mopria step is shown with the office brand. Nothing happens while detached.
    override fun onOfficePrinterSelected() {
        context?.run {
            if (PrinterStatusHelper.isMopriaEnabled(this)) {
                eventListener.onRequestPrinterSetup()
            }  else {
                state.state = SetupStep.MOPRIA_PRINTER_SERVICE
                state.printerBrandSet = PrinterBrand.OFFICE
                showCurrentView()
            }
        }
    }

    override fun onResume() {
        super.onResume()

        // Alert and adding steps wrap their content, while all other steps fill the height; the
        // choice uses the step current at resume time.
        val size = when(state.state) {
            SetupStep.ERROR_PRINTER_SEARCH, SetupStep.ERROR_TEST_PRINT, SetupStep.ADDING_PRINTER -> {
                LayoutParams.WRAP_CONTENT
            }
            else -> LayoutParams.MATCH_PARENT
        }

        changeWindowLayout(height = size)
    }

    // Called by the host. Success finishes the flow, and failure sets the test-print error content
    // first so the alert is bound to it. The timeout is cancelled before the view update so it
    // can't replace this result.
    fun onTestPrintResult(success: Boolean) {
        //branch on results
        state.state = if(success) SetupStep.FINISHED else {
            state.alertDialogUseCase = ErrorType.STORE_SETTINGS_TEST_PRINT_FAILED

            SetupStep.ERROR_TEST_PRINT
        }

        timeoutHandler.removeCallbacksAndMessages(null)

        //trigger loading button dismiss
        testPrintView?.setButtonsLoading(false)

        //update views
        showCurrentView()
    }

    // Called by the host; the prep time is stored in printerPosition. Without a printer the flow
    // finishes; with one, it follows the same adding path as onPaperSizeSaved.
    fun onDefaultPrepTimeChosen(prepTime: Int) {
        state.printerPosition = prepTime

        if(state.printer == null) {
            state.state = SetupStep.FINISHED
            showCurrentView()
        } else {
            state.state = SetupStep.ADDING_PRINTER
            collapseDialogWindow(onEnd = {
                showCurrentView()
            })

            notifyPrinterSelected()
        }
    }

    // Each factory stores its step by enum name, which onCreateView turns back with valueOf, plus
    // only the inputs that step reads.
    companion object {
        private val TAG = StoreSettingsDialog::class.java.name ?: ""
        fun getTag(): String {
            return TAG
        }
        /**
         * Six seconds, 6000 ms, for the adding-printer timeout.
         */
        private val TIMEOUT_MS = TimeUnit.SECONDS.toMillis(6)

        private const val VALID_PREP_TIMES_KEY = "VALID_PREP_TIMES"
        private const val SELECTED_DEFAULT_PREP_TIME_KEY = "SELECTED_DEFAULT_PREP_TIME"
        private const val FROM_AUTO_CONFIRM_KEY = "FROM_AUTO_CONFIRM"
        private const val PRINTER_NAME_KEY = "PRINTER_NAME"
        private const val PICKUP_INSTRUCTIONS_TYPE_KEY = "PICKUP_INSTRUCTIONS_TYPE"
        private const val STORE_SETTINGS_VIEW_TYPE_KEY = "STORE_SETTINGS_VIEW_TYPE"
        private const val PICKUP_INSTRUCTIONS_STRING_KEY = "PICKUP_INSTRUCTIONS_STRING"
        private const val SELECTED_PAPER_SIZE_KEY = "SELECTED_PAPER_SIZE"

        fun newChoosePrinterType(): StoreSettingsDialog {
            return StoreSettingsDialog().apply { arguments = Bundle().apply {
                putString(STORE_SETTINGS_VIEW_TYPE_KEY, SetupStep.CHOOSE_PRINTER_TYPE.name)
            } }
        }

        fun newAddingPrinter(): StoreSettingsDialog {
            return StoreSettingsDialog().apply { arguments = Bundle().apply {
                putString(STORE_SETTINGS_VIEW_TYPE_KEY, SetupStep.ADDING_PRINTER.name)
            } }
        }

        /**
         * Same as the auto-confirm variant with true, so printerSearchActive starts true.
         */
        fun newSetPrepTime(validPrepTimes: Collection<Int>, selectedDefaultPrepTime: Int): StoreSettingsDialog {
            return newSetPrepTimeAutoConfirm(validPrepTimes, selectedDefaultPrepTime, true)
        }

        /**
         * A null flag leaves the key absent, so onCreateView reads it as false.
         */
        fun newSetPrepTimeAutoConfirm(validPrepTimes: Collection<Int>, selectedDefaultPrepTime: Int, fromAutoConfirm: Boolean? = null): StoreSettingsDialog {
            return StoreSettingsDialog().apply {
                arguments = Bundle().apply {
                    putString(STORE_SETTINGS_VIEW_TYPE_KEY, SetupStep.SET_DEFAULT_PREP_TIME.name)
                    putIntArray(VALID_PREP_TIMES_KEY, validPrepTimes.toIntArray())
                    putInt(SELECTED_DEFAULT_PREP_TIME_KEY, selectedDefaultPrepTime)
                    fromAutoConfirm?.let{ isAutoConfirm ->
                        putBoolean(FROM_AUTO_CONFIRM_KEY, isAutoConfirm)
                    }
                }
            }
        }

        fun newCurbsideInstructions(instructionsData: PickupInstructionsData): StoreSettingsDialog {
            return StoreSettingsDialog().apply { arguments = Bundle().apply {
                putString(STORE_SETTINGS_VIEW_TYPE_KEY, SetupStep.CURBSIDE_HANDOFF_INSTRUCTIONS.name)
                putSerializable(PICKUP_INSTRUCTIONS_TYPE_KEY, instructionsData.pickupInstructionsType)
                putString(PICKUP_INSTRUCTIONS_STRING_KEY, instructionsData.pickupInstructionsValue)
            } }
        }

        /**
         * Fixes the brand to STAR and sets auto-confirm. The prep times stored here are read by
         * the prep-time step that follows paper size.
         */
        fun newPrintersFound(validPrepTimes: Collection<Int>, selectedDefaultPrepTime: Int): StoreSettingsDialog {
            val currentState = SetupStep.PRINTERS_FOUND

            return StoreSettingsDialog().apply { arguments = Bundle().apply {
                putString(STORE_SETTINGS_VIEW_TYPE_KEY, currentState.name)
                putIntArray(VALID_PREP_TIMES_KEY, validPrepTimes.toIntArray())
                putInt(SELECTED_DEFAULT_PREP_TIME_KEY, selectedDefaultPrepTime)
                putString(PRINTER_NAME_KEY, PrinterBrand.STAR.name)
                putBoolean(FROM_AUTO_CONFIRM_KEY, true)
            } }
        }

        /**
         * No printer is stored, so after a size is saved onPaperSizeSaved goes straight to
         * FINISHED.
         */
        fun newPaperSize(paperSize: PrinterPaperSize): StoreSettingsDialog {
            return StoreSettingsDialog().apply { arguments = Bundle().apply {
                putString(STORE_SETTINGS_VIEW_TYPE_KEY, SetupStep.CHOOSE_PAPER_SIZE.name)
                putString(SELECTED_PAPER_SIZE_KEY, paperSize.name)
            } }
        }
    }
}
