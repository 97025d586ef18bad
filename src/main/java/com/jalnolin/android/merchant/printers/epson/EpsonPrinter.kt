/*
 * Wraps an Epson device found by ePOS2 discovery as an app Printer. build copies the DeviceInfo's
 * name, addresses and target into the base fields, picks an EpsonModel from the device name, and
 * picks a connection type from the target prefix. The model then supplies paper dimensions and
 * font type, and print hands each job to an EpsonPrintTask together with this printer. Equality
 * ignores the target, so a rediscovered printer still matches a saved one.
 */
package com.jalnolin.android.merchant.printers.epson

import android.content.Context
import android.util.Log
import android.widget.Toast
import com.epson.epos2.discovery.DeviceInfo
import com.jalnolin.android.merchant.printers.PrintData
import com.jalnolin.android.merchant.printers.PrintPaperDimens
import com.jalnolin.android.merchant.printers.PrintResult
import com.jalnolin.android.merchant.printers.PrintResultListener
import com.jalnolin.android.merchant.printers.Printer
import com.jalnolin.android.merchant.printers.PrinterBrand
import com.jalnolin.android.merchant.printers.PrinterConnectionType
import com.jalnolin.android.merchant.printers.PrinterPaperSize

data class EpsonPrinter(
    var printerBrand: PrinterBrand = PrinterBrand.EPSON,
) : Printer() {

    /**
     * Defaults to TM_T20 until build replaces it with the model matched from the device name. It
     * is read for paper dimensions, font type and toString.
     */
    var epsonModel: EpsonModel = EpsonModel.TM_T20

    //target with prefix (eg. USB:, BT:...etc)
    internal var targetPort = ""

    override fun getPrintPaperDimens(paperSize: PrinterPaperSize): PrintPaperDimens =
        when (paperSize) {
            // Only TWO_INCH maps to the two-inch dimensions; every other paper size gets the
            // model's three-inch dimensions.
            PrinterPaperSize.TWO_INCH -> epsonModel.twoInch
            else -> epsonModel.threeInch
        }

    override fun getPrintResult(context: Context): PrintResult {
        Toast.makeText(context, "TODO - implement getPrintResult", Toast.LENGTH_SHORT).show()
        return PrintResult.createSuccessPrintResult()
    }

    /**
     * Returns at once without calling the listener itself; the listener, printData.copies and the
     * model's font type are handed to the task along with the payload.
     */
    override fun print(
        context: Context,
        printData: PrintData,
        printPaperDimens: PrintPaperDimens,
        listener: PrintResultListener,
    ) {
        //a new EpsonPrintTask is created for each print job
        EpsonPrintTask(
            context, this,
            printData.payload, printPaperDimens,
            printData.copies, listener,
            epsonModel.fontType,
        ).execute()
    }

    override fun toString(): String =
        super.toString() + ", \n" +
            "(Epson Model= ${epsonModel.getModelReference()}, Target =$targetPort)"

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is EpsonPrinter) return false
        if (printerBrand != other.printerBrand) return false

        // The same device as Printer.equals has it (brand text, connection type, MAC), so a saved
        // printer still matches after its IP, and with it targetPort, changes.
        return super.equals(other)
    }

    override fun hashCode(): Int {
        // Uses only printerBrand, one of the fields that equals compares, so equal
        // printers hash alike.
        return printerBrand.hashCode()
    }

    companion object {
        private val TAG = EpsonPrinter::class.java.simpleName

        /**
         * Checks the target's prefix: a target starting with BT becomes BT, one starting with USB
         * becomes USB, and any other target falls to TCP.
         */
        private fun getEpsonConnectionType(target: String): PrinterConnectionType {
            return when {
                target.startsWith("BT") -> PrinterConnectionType.BT
                target.startsWith("USB") -> PrinterConnectionType.USB
                else -> PrinterConnectionType.TCP
            }
        }

        fun build(
            epsonPrinterInfo: DeviceInfo,
        ): EpsonPrinter {
            val epsonPrinter = EpsonPrinter()
            // printerBrand still holds its default EPSON here, so every printer made by build gets
            // EPSON as its base brand.
            epsonPrinter.mBrand = epsonPrinter.printerBrand
            epsonPrinter.mName = epsonPrinterInfo.deviceName
            epsonPrinter.epsonModel = EpsonModel.getModelReferenceFromDeviceName(epsonPrinterInfo.deviceName)
            epsonPrinter.mIpAddress = epsonPrinterInfo.ipAddress
            epsonPrinter.mMacAddress = epsonPrinterInfo.macAddress
            // The connection type and targetPort come from the same target string, so the two stay
            // consistent.
            epsonPrinter.mConnectionType = getEpsonConnectionType(epsonPrinterInfo.target)
            epsonPrinter.targetPort = epsonPrinterInfo.target

            // The log line uses the overridden toString, which appends the model reference and the
            // target to the base text.
            Log.d(TAG, "Built Epson printer: $epsonPrinter")

            return epsonPrinter
        }
    }
}
