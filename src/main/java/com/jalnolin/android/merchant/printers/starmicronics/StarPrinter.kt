/*
 * Wraps a Star Micronics printer described by a PortInfo so the app's generic Printer flow can
 * print bitmaps and read status. The init block derives the display name, port name, connection
 * type and model-specific port settings and emulation, and both Communication calls reuse the port
 * name and settings. print builds a command buffer on an IO thread, sends it and reports the
 * outcome to the listener. The buffer holds a document header, a character set chosen from the
 * locale, a buzzer command, and one bitmap with a partial cut per copy. When sending fails, the
 * printer's own status report picks the error status, and the failed step sets the message.
 */
package com.jalnolin.android.merchant.printers.starmicronics

import android.content.Context
import android.util.Log
import com.jalnolin.android.merchant.curbside.util.LocaleUtils
import com.jalnolin.android.merchant.printers.PrintData
import com.jalnolin.android.merchant.printers.PrintPaperDimens
import com.jalnolin.android.merchant.printers.PrintResult
import com.jalnolin.android.merchant.printers.PrintResultListener
import com.jalnolin.android.merchant.printers.Printer
import com.jalnolin.android.merchant.printers.PrinterBrand
import com.jalnolin.android.merchant.printers.PrinterConnectionType
import com.jalnolin.android.merchant.printers.PrinterPaperSize
import com.jalnolin.android.merchant.printers.PrinterStatus
import com.jalnolin.android.merchant.printers.PrinterStatusMetaData
import com.starmicronics.stario.PortInfo
import com.starmicronics.starioextension.ICommandBuilder
import com.starmicronics.starioextension.StarIoExt
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

/**
 * A Star Micronic printer
 */
class StarPrinter(
    portInfo: PortInfo,
    interfaceType: String
) : Printer() {
    /**
     * Null when the model is unrecognised (mModel == -1); it is passed as-is to every
     * Communication call.
     */
    private var mPortSettings: String? = null
    /**
     * Model index from ModelCapability; -1 means the model name was not recognised and selects the
     * fallback settings in init.
     */
    private var mModel: Int
    private var mEmulation: StarIoExt.Emulation? = null

    /**
     * Three-inch paper gets a width of 576 and 48 columns, and any other size gets 384 and 42; the
     * height is always unbounded.
     */
    override fun getPrintPaperDimens(paperSize: PrinterPaperSize) =
        PrintPaperDimens(
            if (paperSize == PrinterPaperSize.THREE_INCH) 576 else 384,
            PrintPaperDimens.UNBOUNDED_SIZE,
            if (paperSize == PrinterPaperSize.THREE_INCH) 48 else 42
        )

    override fun getPrintResult(context: Context): PrintResult {
        var status = PrinterStatus.ONLINE
        // Queries the printer on the same port and settings used for printing, with the same 10000
        // timeout that sendCommands gets.
        val result = Communication.retrieveStatus(mPortName, mPortSettings, 10000, context)
        var metaData: PrinterStatusMetaData? = null

        // No reply, or a reply with an empty raw status, counts as a communication failure, and no
        // metadata is attached.
        if (result == null || result.rawLength == 0) {
            status = PrinterStatus.ERROR_FAILED_TO_COMMUNICATE
        } else {
            metaData = PrinterStatusMetaData(result)

            // Branch order sets priority: a printer reporting both coverOpen and receiptPaperEmpty
            // yields ERROR_COVER_OPEN, and either one outranks the generic faults.
            status = when {
                result.coverOpen -> PrinterStatus.ERROR_COVER_OPEN
                result.receiptPaperEmpty -> PrinterStatus.ERROR_PAPER_EMPTY
                result.offline || result.overTemp || result.unrecoverableError || result.cutterError || result.headThermistorError || result.voltageError -> PrinterStatus.ERROR_OTHER
                else -> PrinterStatus.ONLINE
            }
        }

        // The message starts as the status's string form; sendPrintCommandsToPrinter may replace
        // it.
        return PrintResult(status, status.toString()).apply {
            this.printerStatusMetaData = metaData
        }
    }

    override fun print(context: Context, printData: PrintData, printPaperDimens: PrintPaperDimens, listener: PrintResultListener) {
        var disposable: Disposable? = null
        // disposable is declared before it is assigned so the callbacks can dispose their own
        // subscription once the single result has been handled.
        disposable = printOrderTask(context, printData.payload.bitmap, printData.copies)
            .map { printResult ->
                when (printResult.status) {
                    PrinterStatus.ONLINE -> listener.onPrintSuccess()
                    else -> listener.onPrinterError(printResult)
                }
            }.subscribe(
                {
                    Log.d(TAG, "Completed Star Printer printing task")
                    disposable?.dispose()
                },
                {
                    // Reached when building or sending throws, or when a listener method throws;
                    // the listener is not notified in that case.
                    Log.e(TAG, "Error completing Star Printer printing task")
                    disposable?.dispose()
                })
    }

    /**
     * Builds and sends the whole job on Schedulers.io and emits one PrintResult; a copies value of
     * zero or less sends only the header commands.
     */
    private fun printOrderTask(context: Context, bitmap: android.graphics.Bitmap, copies: Int): Observable<PrintResult> {
        return Observable.fromCallable {
            val builder = initiatePrinterCommand()
            for (i in 0 until copies) {
                val dontEnableSquareThreshold = false
                builder.appendBitmap(bitmap, dontEnableSquareThreshold)
                builder.appendCutPaper(ICommandBuilder.CutPaperAction.PartialCutWithFeed)
            }

            // Closes the document opened in initiatePrinterCommand, so it must come after all
            // appended content.
            builder.endDocument()

            return@fromCallable sendPrintCommandsToPrinter(builder, context)
        }.subscribeOn(Schedulers.io())
    }
    /**
     * On success it reports ONLINE without asking for status; otherwise the printer's status
     * decides the result and a known Communication error replaces the message.
     */
    private fun sendPrintCommandsToPrinter(builder: ICommandBuilder, context: Context): PrintResult {
        val result = Communication.sendCommands(
            builder.commands,
            mPortName,
            mPortSettings,
            10000,
            context
        )

        if (result == Communication.Result.Success) {
            val printResult = PrinterStatus.ONLINE
            notifyStatusUpdate(this, printResult)
            return PrintResult(printResult, printResult.toString())
        }

        // For example, a failed write while the cover is open returns ERROR_COVER_OPEN with the
        // message "Error writing port".
        val printResult = getPrintResult(context)
        notifyStatusUpdate(this, printResult.status)

        printResult.message = when (result) {
            Communication.Result.ErrorBeginCheckedBlock -> "Printer is offline (beginCheckedBlock)"
            Communication.Result.ErrorEndCheckedBlock -> "Printer is offline (endCheckedBlock)"
            Communication.Result.ErrorOpenPort -> "Failed to open port"
            Communication.Result.ErrorReadPort -> "Error reading port"
            Communication.Result.ErrorWritePort -> "Error writing port"
            else -> printResult.message
        }

        return printResult
    }

    /**
     * Every job starts with beginDocument, then the locale's character set, then a buzzer command
     * on channel No1, before any bitmap is appended.
     */
    private fun initiatePrinterCommand(): ICommandBuilder {
        return StarIoExt.createCommandBuilder(mEmulation).apply {
            beginDocument()
            appendInternational(calculateInternationalTypeForPrinter())
            appendSound(ICommandBuilder.SoundChannel.No1, 2)
        }
    }

    //calculate international type from the language of the default locale
    private fun calculateInternationalTypeForPrinter(): ICommandBuilder.InternationalType {
        return LocaleUtils.getCurrentLocale().let {
            return@let when {
                // Matches by suffix, so "es" gives Spain, while "en" or any other language without
                // that ending falls back to USA.
                it.language.endsWith("es") -> ICommandBuilder.InternationalType.Spain
                else ->  ICommandBuilder.InternationalType.USA
            }
        }
    }

    override fun toString(): String {
        // Appends the port settings and the numeric model index to the base description.
        return super.toString() + ", \n(Port = $mPortSettings, Model = $mModel)"
    }

    companion object {
        internal val TAG: String = StarPrinter::class.java.simpleName
    }

    init {
        mBrand = PrinterBrand.STAR

        when {
            // For a port name such as "BT:Printer1", the name becomes "Printer1" and the port name
            // becomes "BT:" followed by the MAC address.
            portInfo.portName.startsWith("BT:") -> {
                // strip the "BT:" prefix to get the printer name
                val portName = portInfo.portName
                mName = portName.substring(3)
                // then set port name to the mac address
                mPortName = "BT:" + portInfo.macAddress
            }
            else -> {
                mName = portInfo.modelName
                mPortName = portInfo.portName
            }
        }

        mMacAddress = portInfo.macAddress

        when (interfaceType) {
            "BT:" -> mConnectionType = PrinterConnectionType.BT
            "TCP:" -> {
                mConnectionType = PrinterConnectionType.TCP
                mIpAddress = portInfo.portName.replace(interfaceType, "")
            }
            else -> mConnectionType = PrinterConnectionType.USB
        }

        mModel = ModelCapability.getModel(portInfo.modelName)

        // An unrecognised model falls back to no port settings and Emulation.None.
        if (mModel == -1) {
            mPortSettings = null
            mEmulation = StarIoExt.Emulation.None
        } else {
            mPortSettings = ModelCapability.getPortSettings(mModel)
            mEmulation = ModelCapability.getEmulation(mModel)
        }
    }
}
