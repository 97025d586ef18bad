/*
 * Holds the mutable progress of the printer setup flow: the current SetupStep plus the brand,
 * paper size, printer, pending alert and instruction edits chosen so far. The is* properties are
 * computed from state on each read, so they follow every reassignment.
 */
package com.jalnolin.android.merchant.storesettings

import com.jalnolin.android.merchant.printers.Printer
import com.jalnolin.android.merchant.printers.PrinterBrand
import com.jalnolin.android.merchant.printers.PrinterPaperSize
import com.jalnolin.android.merchant.util.ErrorType

class PrinterSetupState {
    /**
     * Ignores its argument and changes no field.
     */
    fun setReserved(state: Boolean) {
        // no op
    }

    val isAddingPrinter get() = state == SetupStep.ADDING_PRINTER

    val isUnsupported get() = state == SetupStep.UNSUPPORTED

    val isPrinterSearchError get() = state == SetupStep.ERROR_PRINTER_SEARCH

    val isTestPrintError get() = state == SetupStep.ERROR_TEST_PRINT

    /**
     * Starts at UNSUPPORTED, so isUnsupported is true until state is first assigned.
     */
    var state: SetupStep = SetupStep.UNSUPPORTED
    var printerSearchActive: Boolean = false
    var printerBrandSet: PrinterBrand? = null
    var paperSizeSet: PrinterPaperSize? = null
    var printerPosition: Int? = null
    var printer: Printer? = null
    var alertDialogUseCase: ErrorType? = null
    var instructionType: PickupInstructionsType? = null
    var pendingValue: String? = null
}
