/*
 * Hosts the store settings fragment and turns its requests into at most one StoreSettingsDialog,
 * which is always found again by tag. onCreate registers observers on the view model's LiveData:
 * discovered printers, the finished printer list, print results, pickup instruction saves and prep
 * time saves. Each result goes to whichever dialog is showing, and a result that arrives with no
 * dialog shown is dropped. Two flags set when a dialog opens or a printer is picked decide whether
 * finishing turns kiosk auto-confirm on and whether a print result counts as the new printer's
 * test print. closeSettingsDialog clears both flags.
 */
package com.jalnolin.android.merchant.storesettings

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.jalnolin.android.merchant.R
import com.jalnolin.android.merchant.base.DashboardViewModel
import com.jalnolin.android.merchant.base.OrdersBaseActivity
import com.jalnolin.android.merchant.dialog.AlertDialogButtonListener
import com.jalnolin.android.merchant.dialog.AlertDialogFragment
import com.jalnolin.android.merchant.printer.PrinterStatusHelper
import com.jalnolin.android.merchant.printers.Printer
import com.jalnolin.android.merchant.printers.PrinterBrand
import com.jalnolin.android.merchant.printers.PrinterStatus
import com.jalnolin.android.merchant.service.util.Result
import com.jalnolin.android.merchant.util.ErrorType
import com.jalnolin.android.merchant.util.EventObserver

/**
 * Hosts StoreSettingsFragment and runs the StoreSettingsDialog flows it asks for: prep time,
 * printer setup, paper size and pickup instructions.
 */
class StoreSettingsActivity : OrdersBaseActivity(),
    StoreSettingsFragment.EventListener,
    StoreSettingsDialog.StoreSettingsListener {

    /**
     * Created on first use, either in observeViewModel or through getNavigation, and scoped by
     * ViewModelProviders to this activity, so it outlives configuration changes.
     */
    private val viewModel by lazy { ViewModelProviders.of(this).get(StoreSettingsViewModel2::class.java) }

    // True while the open dialog was started from the auto-confirm switch; finishing it turns
    // auto-confirm on.
    private var autoConfirmFlow = false
    // True from handing a printer to the print delegate until its first print result.
    private var addingPrinter = false

    override fun getNavigation(): DashboardViewModel = viewModel

    override fun getAnalyticsScreenName(): String = CLASS_NAME

    override fun injectDependencies() {
        // Only sets the layout. That layout must contain R.id.fragmentContainer, which onCreate
        // fills.
        setContentView(R.layout.activity_store_settings)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        toolbar.setOverlayIndicatorView(null)
        // A fresh StoreSettingsFragment is loaded on every onCreate. savedInstanceState is not
        // consulted here.
        loadAndReplaceFragment(StoreSettingsFragment.create(), R.id.fragmentContainer)
        // Every observer uses this activity as its lifecycle owner, so updates stop with it and
        // nothing has to be removed by hand.
        observeViewModel()
    }

    private fun observeViewModel() {
        // Printers found so far are passed with true, the counterpart of the false in the next
        // observer, so the dialog still treats the search as running.
        viewModel.getDiscoveredPrintersLive().observe(this, EventObserver { printers ->
            settingsDialog()?.onPrintersFound(printers, true)
        })
        // The search is over: the list loses its searching row, and an empty one shows the error.
        viewModel.getPrintersListLive().observe(this, EventObserver { printers ->
            settingsDialog()?.onPrintersFound(printers, false)
        })
        // The result counts only while addingPrinter is set, and null and LOADING are skipped. The
        // first finished result, success or error, is therefore the test print outcome. Clearing
        // the flag keeps later prints away from the dialog.
        viewModel.printResults.observe(this, Observer { result ->
            if (addingPrinter && result != null && result.status != Result.Status.LOADING) {
                addingPrinter = false
                settingsDialog()?.onTestPrintResult(result.status == Result.Status.SUCCESS)
            }
        })
        // Instructions saved to the place: the settings row shows them and the dialog closes.
        viewModel.getPickupInstructionsResultsLive().observe(this, Observer { result ->
            if (result?.status == Result.Status.SUCCESS) closeSettingsDialog()
        })
        // On success the dialog stays open in the auto-confirm flow, where onPrepTimeSelected has
        // already told it the chosen default. Otherwise it closes. On error the dialog reloads its
        // prep times.
        storeSettingsViewModel.prepTimeDetailsResult.observe(this, Observer { result ->
            when (result?.status) {
                Result.Status.SUCCESS -> if (!autoConfirmFlow) settingsDialog()?.dismiss()
                Result.Status.ERROR -> settingsDialog()?.refreshPrepTimes()
                else -> Unit
            }
        })
    }

    /**
     * Looked up on each call rather than held in a field, so a dialog restored by the fragment
     * manager is still found. Returns null when nothing with the tag is shown or the tagged
     * fragment has another type.
     */
    private fun settingsDialog() =
        supportFragmentManager.findFragmentByTag(StoreSettingsDialog.getTag()) as? StoreSettingsDialog

    /**
     * Keeps a single settings dialog: any open one is dismissed, both flags are reset, and only
     * then is the new one shown under the same tag.
     */
    private fun showSettingsDialog(dialog: StoreSettingsDialog, fromAutoConfirm: Boolean) {
        settingsDialog()?.dismiss()
        autoConfirmFlow = fromAutoConfirm
        addingPrinter = false
        dialog.showDialog(supportFragmentManager, StoreSettingsDialog.getTag())
    }

    /**
     * Both flags are cleared before dismissing, so a result that arrives later is not treated as
     * part of the closed flow.
     */
    private fun closeSettingsDialog() {
        autoConfirmFlow = false
        addingPrinter = false
        settingsDialog()?.dismiss()
    }

    // StoreSettingsFragment.EventListener

    override fun onPrepTimeSaved(prepTimes: List<Int>, defaultPrepTime: Int) {
        // Auto-confirm without a ready printer: search Star printers, then pick the prep time.
        showSettingsDialog(StoreSettingsDialog.newPrintersFound(prepTimes, defaultPrepTime), true)
    }

    /**
     * The current paper size from the printer config is handed to the dialog as its starting
     * value.
     */
    override fun onPaperSizeClicked() {
        showSettingsDialog(StoreSettingsDialog.newPaperSize(viewModel.printerConfig.paperSize), false)
    }

    /**
     * The dialog closes on any button. Negative and close both run deny, and the error type's name
     * is the fragment tag.
     */
    override fun onDisplayDialog(errorType: ErrorType, confirm: () -> Unit, deny: () -> Unit) {
        val dialog = AlertDialogFragment.Builder(this, errorType)
            .setDismissOnButtonClick(true)
            .build()
        dialog.setButtonListener(ActionButtonListener(confirm, deny))
        dialog.show(supportFragmentManager, errorType.name)
    }

    /**
     * Opened with the auto-confirm flag off, so onSetupComplete does not save kiosk auto-confirm
     * and a successful prep time save dismisses the dialog.
     */
    override fun onPrepTimeSelected(prepTimes: List<Int>, defaultPrepTime: Int) {
        showSettingsDialog(StoreSettingsDialog.newSetPrepTimeAutoConfirm(prepTimes, defaultPrepTime), false)
    }

    /**
     * Opened with the auto-confirm flag on. A successful prep time save leaves this dialog open,
     * and finishing it turns auto-confirm on.
     */
    override fun onPrepTimeConfirmed(prepTimes: List<Int>, defaultPrepTime: Int) {
        showSettingsDialog(StoreSettingsDialog.newSetPrepTime(prepTimes, defaultPrepTime), true)
    }

    /**
     * Retry maps to the positive button and dismissAction to both negative and close. The printer
     * status name is the tag.
     */
    override fun onDisplayPrinterError(status: PrinterStatus, retryAction: () -> Unit, dismissAction: () -> Unit) {
        val dialog = PrinterStatusHelper.buildErrorNotification(this, status)
        dialog.setButtonListener(ActionButtonListener(retryAction, dismissAction))
        dialog.show(supportFragmentManager, status.name)
    }

    override fun onAddPrinterClicked() {
        showSettingsDialog(StoreSettingsDialog.newChoosePrinterType(), false)
    }

    override fun onInstructionsClicked(data: PickupInstructionsData) {
        showSettingsDialog(StoreSettingsDialog.newCurbsideInstructions(data), false)
    }

    // StoreSettingsDialog.StoreSettingsListener

    override fun onSetupComplete(state: PrinterSetupState) {
        // Paper size is saved only when the dialog set one. The view model's config object is
        // changed in place and then saved with the "Paper Size" label.
        state.paperSizeSet?.let { paperSize ->
            val printerConfig = viewModel.printerConfig
            printerConfig.paperSize = paperSize
            viewModel.savePrinterConfig(printerConfig, "Paper Size")
        }
        // Only a dialog opened through onPrepTimeSaved or onPrepTimeConfirmed reaches this call.
        if (autoConfirmFlow) {
            viewModel.saveKioskAutoConfirm(true)
        }
        closeSettingsDialog()
    }

    /**
     * Opens the printer settings and then closes the dialog, which also clears both flags.
     */
    override fun onRequestPrinterSetup() {
        viewModel.openPrinterSettings(this)
        closeSettingsDialog()
    }

    // The printer list was left (back, or a printer picked): the search stops, the flow goes on.
    override fun onCancelled() {
        viewModel.clearPrinters()
    }

    override fun onBrandChosen(printerBrand: PrinterBrand) {
        viewModel.selectPrinterBrand(printerBrand)
    }

    /**
     * The prep time is saved through storeSettingsViewModel with PREP_TIME_ORIGIN as its source.
     * In the auto-confirm flow the dialog learns the choice at once, since the success observer
     * does not dismiss it there.
     */
    override fun onPrepTimeSelected(prepTime: Int, reserved: Boolean) {
        storeSettingsViewModel.updatePrepTime(prepTime, PREP_TIME_ORIGIN)
        if (autoConfirmFlow) {
            settingsDialog()?.onDefaultPrepTimeChosen(prepTime)
        }
    }

    override fun onPrinterSelected(printer: Printer) {
        // Set before addPrinter, so a print result that the add produces is already caught by the
        // printResults observer.
        addingPrinter = true
        viewModel.addPrinter(this, printer)
    }

    override fun onFinished() {
        viewModel.openPrinterSettings(this)
        closeSettingsDialog()
    }

    /**
     * Unlike onCancelled, a failed search also closes the dialog after the printer list is
     * cleared.
     */
    override fun onSearchFailed() {
        viewModel.clearPrinters()
        closeSettingsDialog()
    }

    /**
     * Adapts the alert dialog buttons to two actions. Closing the dialog counts as the negative
     * choice.
     */
    private class ActionButtonListener(
        private val confirm: () -> Unit,
        private val deny: () -> Unit
    ) : AlertDialogButtonListener {
        override fun onPositiveClick() = confirm()
        override fun onNegativeClick() = deny()
        override fun onCloseClick() = deny()
    }

    companion object {
        private val CLASS_NAME = StoreSettingsActivity::class.java.name ?: ""
        /**
         * Sent with every prep time update from this screen as the origin of the change.
         */
        private const val PREP_TIME_ORIGIN = "Store Settings Screen"

        @JvmStatic
        fun newIntent(context: Context) = Intent(context, StoreSettingsActivity::class.java)
    }
}
