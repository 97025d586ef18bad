/*
 * Runs one Epson receipt print job off the main thread: it builds a command buffer on an Epson SDK
 * Printer, then connects, checks status and sends it. Narrow paper (below 384 dots) is printed as
 * sized, aligned text lines laid out in character columns; wider paper prints the payload bitmap
 * cut into overlapping page slices. Every copy repeats the whole sequence and ends with a
 * feed-and-cut. Commands must be buffered before connectPrinter, and the outcome reaches
 * PrintResultListener and EpsonPrinter.notifyStatusUpdate either from the SDK receive callback or
 * from the error paths. The callback then disconnects, and disconnecting also clears the buffer
 * and the listener.
 */
package com.jalnolin.android.merchant.printers.epson

import android.content.Context
import android.graphics.Bitmap
import android.os.AsyncTask
import android.util.Log
import com.epson.epos2.Epos2Exception
import com.epson.epos2.printer.Printer
import com.epson.epos2.printer.PrinterStatusInfo
import com.epson.epos2.printer.ReceiveListener
import com.jalnolin.android.merchant.printers.PrintPaperDimens
import com.jalnolin.android.merchant.printers.PrintPayload
import com.jalnolin.android.merchant.printers.PrintPosition
import com.jalnolin.android.merchant.printers.PrintResult
import com.jalnolin.android.merchant.printers.PrintResultListener
import com.jalnolin.android.merchant.printers.PrintText
import com.jalnolin.android.merchant.printers.PrintTextLine
import com.jalnolin.android.merchant.printers.PrintTextType
import com.jalnolin.android.merchant.printers.PrinterStatus
import com.jalnolin.android.merchant.printers.PrinterStatusMetaData
import java.lang.ref.WeakReference

/**
 * Asynchronous print task based on Epson Print SDK.
 */
class EpsonPrintTask(context: Context,
                     private var epsonPrinter: EpsonPrinter,
                     private var printPayload: PrintPayload,
                     private var printPaperDimens: PrintPaperDimens,
                     private var copies: Int,
                     private var listener: PrintResultListener,
                     private var fontType: Int):AsyncTask<Void, Void, Void>() {

    /**
     * Held weakly so the task does not keep the caller's Context alive; doInBackground gives up
     * silently if it has been collected.
     */
    private val contextRef:WeakReference<Context>?

    init {
        contextRef = WeakReference(context)
    }

    companion object {
        private val TAG = EpsonPrintTask::class.java.simpleName
        /**
         * Rows each bitmap slice after the first reaches back into the previous slice, so
         * neighbouring slices overlap by this many rows.
         */
        private const val SPILL_FLOW_PX = 50
        // Any paper with a width less than 384 is printed as TEXT ONLY lines
        private const val MIN_PRINTABLE_BITMAP_WIDTH = 384
        // images are split into pages of at most 1500 px height
        private const val PAGE_HEIGHT_THRESHOLD = 1500
    }

    /**
     * Buffers text commands for every copy and returns true once all are queued, or false if the
     * SDK or anything else throws (the error is only logged). If copies is zero or negative,
     * nothing is queued and it still returns true.
     */
    private fun createPrintTextData(printer: Printer,
                                    copies:Int,
                                    textLines: List<PrintTextLine>):Boolean {
        try {
            printer.addTextFont(fontType)

            // Dashes filling one full line of charInLine columns, used for HORIZONTAL_LINE rows.
            val buffer = "-".repeat(printPaperDimens.charInLine)
            var currentPrintCopy = copies

            while (currentPrintCopy > 0) {
                textLines.forEach { textLine ->
                    var charWidth = -1

                    // Sets the text size and the column width used for layout: 2 for double-size
                    // BRAND and HEADER, 1 otherwise. The two branches that return early never
                    // reach the layout step, so the initial -1 is not passed on to
                    // printLeftRightLine.
                    when(textLine.textType) {
                        PrintTextType.HORIZONTAL_LINE -> {
                            printer.addFeedLine(1)
                            printer.addTextAlign(Printer.ALIGN_CENTER)
                            printer.addTextSize(1, 1)
                            printer.addText(buffer + "\n")
                            printer.addFeedLine(1)
                            // Skips the position handling below, because the separator has already
                            // been emitted in full.
                            return@forEach
                        }
                        PrintTextType.FEED_LINE -> {
                            printer.addFeedLine(1)
                            return@forEach
                        }
                        PrintTextType.ITEM_PRICE -> {
                            printer.addTextSize(1, 1)
                            charWidth = 1
                        }
                        PrintTextType.BRAND -> {
                            printer.addTextSize(2, 2)
                            charWidth = 2
                        }
                        PrintTextType.HEADER -> {
                            printer.addTextSize(2, 2)
                            charWidth = 2
                        }
                        PrintTextType.SUBHEAD -> {
                            printer.addTextSize(1,1)
                            charWidth = 1
                        }
                        PrintTextType.TEXT -> {
                            printer.addTextSize(1, 1)
                            charWidth = 1
                        }
                    }

                    // Decides how the line's text pieces are laid out; printLeftRightLine also
                    // gets the price and the column width chosen above.
                    when (textLine.printPosition) {
                        PrintPosition.CENTER -> printCenterLine(printer, textLine.textList)
                        PrintPosition.LEFT_RIGHT -> printLeftRightLine(printer, textLine.textList, textLine.priceText, charWidth)
                    }
                }
                // Each copy ends with one blank line and a cut, so copies come out as separate
                // slips.
                printer.addFeedLine(1)
                printer.addCut(Printer.CUT_FEED)
                currentPrintCopy -= 1
            }
            return true
        } catch (e: Epos2Exception) {
            Log.e(TAG, "(createPrintData) Epson Exception Code: " + e.errorStatus)
        } catch (e: Exception) {
            Log.e(TAG, "Error creating print data: ", e)
        }
        // Reached only after an exception, which tells doInBackground to report ERROR_OTHER and
        // drop the buffer.
        return false
    }

    /**
     * Function to transform bitmap into print commands and add these commands
     * to Epson Printer instance command buffer. The print process will be started
     * later.
     */
    private fun createPrintData(printer: Printer,
                                copies:Int,
                                bitmap: Bitmap):Boolean {

        try {
            // Loops once per copy; each copy re-slices the whole bitmap and ends with its own cut.
            var currentPrintCopy = copies

            while (currentPrintCopy > 0) {
                val width = bitmap.width
                var remainingHeight = bitmap.height
                Log.d(TAG, "Original image height: $remainingHeight, width: $width")

                var printedHeight = 0
                printer.addFeedLine(1)

                // Example for a 3200-row bitmap: slice 1 covers rows 0–1499. Slice 2 takes 1500
                // plus 50 overlap and covers rows 1450–2999. Slice 3 takes the last 200 plus 50
                // and covers rows 2950–3199.
                while (remainingHeight > 0) {
                    // Caps each slice at PAGE_HEIGHT_THRESHOLD rows before the overlap is added;
                    // the total is reduced only by the new rows.
                    var partHeight = Math.min(remainingHeight, PAGE_HEIGHT_THRESHOLD)
                    Log.d(TAG, "currHeightPx: $printedHeight, remainingHeight: $remainingHeight, required partHeight=$partHeight")
                    remainingHeight -= partHeight

                    // every part after the first starts SPILL_FLOW_PX above the end of the previous one
                    var spill = if (printedHeight > 0) SPILL_FLOW_PX else 0
                    // Overlap is never added to the first slice, so createBitmap never starts at a
                    // negative y.
                    var flow = if (spill > 0) SPILL_FLOW_PX else 0
                    partHeight += flow

                    Log.d(TAG, "spill: $spill, flow: $flow, imageHeight: $partHeight")
                    // Starts SPILL_FLOW_PX rows above printedHeight for later slices. Because
                    // partHeight includes the overlap, the slice still ends at printedHeight plus
                    // the new rows.
                    val partData = Bitmap.createBitmap(bitmap, 0, printedHeight-spill, width, partHeight)
                    Log.d(TAG, "Part data: width: " + partData.width + ", height: " + partData.height)
                    printer.addPageBegin()
                    // The page area is 10 dots taller than the slice, and the print position is
                    // set to that same height.
                    printer.addPageArea(0, 0, width, partHeight+10)
                    printer.addPagePosition(0, partHeight+10)
                    printer.addImage(partData, 0, 0, width, partHeight,
                            Printer.PARAM_DEFAULT,
                            Printer.PARAM_DEFAULT, Printer.PARAM_DEFAULT, 1.0,
                            Printer.PARAM_DEFAULT)
                    printer.addPageEnd()

                    // Only the new rows advance printedHeight; the overlap rows were already
                    // counted by the previous slice.
                    printedHeight += partHeight - flow
                }
                printer.addCut(Printer.CUT_FEED)
                currentPrintCopy -= 1
            }
            return true
        } catch (e: Epos2Exception) {
            Log.e(TAG, "(createPrintData) Epson Exception Code: " + e.errorStatus)
        } catch (e: Exception) {
            Log.e(TAG, "Error creating print data: ", e)
        }
        return false
    }

    /**
     * Print a centered text line using the Epson printer
     */
    private fun printCenterLine(printer: Printer, text: List<PrintText>) {
        printer.addTextAlign(Printer.ALIGN_CENTER)

        // Joins each piece as its bufferString followed by its content, separated by single
        // spaces, with no trailing space, then ends with a newline.
        val buffer = StringBuilder()
        text.forEachIndexed { i, printText ->
            buffer.append(printText.bufferString)
            buffer.append(printText.content)
            if (i != text.size - 1) buffer.append(" ")
        }
        buffer.append("\n")

        flushStringBuilder(printer, buffer)
    }

    /**
     * Print 2 left-right aligned strings
     */
    private fun printLeftRightLine(printer: Printer, text: List<PrintText>, price: PrintText, charWidth:Int) {
        printer.addTextAlign(Printer.ALIGN_LEFT)

        // Widths are counted in single-width character columns and multiplied by charWidth for
        // double-size text; the price is content followed by its bufferString.
        val priceString = price.content + price.bufferString
        val priceStringLength = priceString.length
        // Right block width is the price plus one separating space, times charWidth. Example:
        // price "9.99" with charWidth 1 gives (4+1)*1 = 5; an empty price gives 0.
        val marginRightWidth = (priceStringLength + (if (priceStringLength > 0) 1 else 0)) * charWidth
        // Columns left of the price block. Example: charInLine 32 minus 5 leaves 27.
        val marginLeftWidthWithoutMarginRight = printPaperDimens.charInLine - marginRightWidth
        var priceLineDrawn = false
        // Columns already used on the current output line; reset to 0 whenever a new line starts.
        var remainingDrawWidth = 0

        val buffer = StringBuilder()
        text.forEachIndexed { index, printText ->
            // add white space if needed
            if(index > 0 && remainingDrawWidth != 0) {
                buffer.append(" ")
                remainingDrawWidth += charWidth * 1
            }

            // Each piece is its bufferString prefix followed by its content.
            var lineBuffer = StringBuilder(printText.bufferString + printText.content)
            val lineWidthInPx = lineBuffer.length * charWidth

            // if the text is wider than the space left of the price, only the part that fits goes on the 1st line
            if (lineWidthInPx > marginLeftWidthWithoutMarginRight) {
                // Cuts at the columns still free on this line. Example: a 40-character first piece
                // with 27 free columns puts 27 characters here and leaves 13 for the continuation
                // loop.
                val breakIndex = (marginLeftWidthWithoutMarginRight - remainingDrawWidth) / charWidth
                buffer.append(lineBuffer.subSequence(0, breakIndex))
                lineBuffer = lineBuffer.delete(0, breakIndex)
                remainingDrawWidth = marginLeftWidthWithoutMarginRight
            } else {
                // if the text still fits left of the price, we can append it in the 1st line
                val tempRemaining = lineWidthInPx + remainingDrawWidth
                // A short piece that would overflow after earlier pieces stays whole in lineBuffer
                // and is moved to a new line by the loop below.
                if (tempRemaining <= marginLeftWidthWithoutMarginRight) {
                    buffer.append(lineBuffer.toString())
                    remainingDrawWidth = lineWidthInPx + remainingDrawWidth
                    lineBuffer = lineBuffer.delete(0, lineBuffer.length)
                }
            }

            // draw price string at the first text iteration
            if (index == 0) {
                if (priceString.isNotEmpty()) {
                    // Pads up to the price column, and the +1 is the separating space. Example:
                    // "Coffee" (6) with 27 free gives 21+1 = 22 spaces, so 6+22+4 = 32 =
                    // charInLine. After a 27-column cut it gives one space.
                    val widthSpace = (marginLeftWidthWithoutMarginRight - remainingDrawWidth) / charWidth + 1
                    val leftWidthSpaces = " ".repeat(widthSpace)
                    buffer.append(leftWidthSpaces)
                    buffer.append(priceString)
                    buffer.append("\n")
                    remainingDrawWidth = 0
                    priceLineDrawn = true
                }
            }

            // fit the remaining/leftover strings
            while(lineBuffer.isNotEmpty()) {
                // Add margin left instead of line breaks
                if (!priceLineDrawn) {
                    // Starts a new line unless the price line just ended with its own newline.
                    buffer.append("\n")
                }

                // reset line draw flags
                priceLineDrawn = false
                remainingDrawWidth = 0

                // Continuation lines get the item's bufferString prefix again, then take at most
                // as many characters as fit in marginLeftWidthWithoutMarginRight columns each.
                lineBuffer.insert(0, printText.bufferString)
                // Takes no more than the left-area width per line, so continuation text never runs
                // into the price column even though no price follows.
                val fitSpace = Math.min(marginLeftWidthWithoutMarginRight / charWidth, lineBuffer.length)
                val lineBufferString = lineBuffer.subSequence(0, fitSpace)
                buffer.append(lineBufferString)
                lineBuffer = lineBuffer.delete(0, fitSpace)
            }
        }

        // Ends the last line, unless the price line already ended it.
        if (!priceLineDrawn) {
            buffer.append("\n")
        }

        flushStringBuilder(printer, buffer)
    }

    /**
     * Sends the accumulated text as one addText command; an empty builder sends nothing.
     */
    private fun flushStringBuilder(printer: Printer, sb:StringBuilder) {
        if (sb.isNotEmpty()) {
            printer.addText(sb.toString())
            sb.clear()
        }
    }

    /**
     * Disconnect currently connected printer from Epson Print SDK command buffer
     */
    private fun disconnectPrinter(printer: Printer) {
        // Ends the transaction, then disconnects, then clears the buffer and listener. If an
        // earlier step throws, the later steps are skipped and the exception is only logged.
        try {
            printer.endTransaction()
            printer.disconnect()
            cleanupPrinterReference(printer)
        } catch (e: Epos2Exception) {
            Log.e(TAG, "(disconnectPrinter) Epson Exception Code: " + e.errorStatus, e)
        } catch (e: Exception) {
            Log.e(TAG, "Error disconnecting from Epson printer: ", e)
        }
    }

    /**
     * Drops the queued commands and detaches the receive listener so no later callback reaches
     * this task.
     */
    private fun cleanupPrinterReference(printer: Printer) {
        printer.clearCommandBuffer()
        printer.setReceiveEventListener(null)
    }

    /**
     * Connect Epson Printer to the command buffer. After the connect calling all
     * the print commands (from createPrintData) and other substantial commands
     * 'll be processed on the Printer.
     */
    private fun connectPrinter(printer: Printer):Boolean {
        try {
            // Uses the target port from EpsonPrinter; the transaction begun here is ended in
            // disconnectPrinter.
            printer.connect(epsonPrinter.targetPort, Printer.PARAM_DEFAULT)
            printer.beginTransaction()
            return true
        } catch (e: Epos2Exception) {
            Log.e(TAG, "(connectPrinter) Epson Exception Code: " + e.errorStatus)
        } catch (e: Exception) {
            Log.e(TAG, "Error connecting to Epson printer: ", e)
        }
        return false
    }

    /**
     * Returns true only when a status was read and it reports both connected and online. Otherwise
     * it reports the status through processErrorStatus and disconnects before returning false.
     */
    private fun checkPrinterStatus(printer: Printer, listener: PrintResultListener):Boolean {
        try {
            val printerStatusInfo = printer.status

            if (printerStatusInfo != null &&
                    printerStatusInfo.connection == Printer.TRUE &&
                    printerStatusInfo.online == Printer.TRUE) {
                Log.i(TAG, "Epson printer is online and connected")
                return true
            }

            processErrorStatus(listener, printerStatusInfo)
            disconnectPrinter(printer)
        } catch (e: Epos2Exception) {
            Log.e(TAG, "(checkPrinterStatus) Epson Exception Code: " + e.errorStatus)
        } catch (e: Exception) {
            Log.e(TAG, "Error connecting to Epson printer: ", e)
        }
        // When the check throws, the exception is only logged here and nothing reaches the
        // listener.
        return false
    }

    /**
     * Translate Epson status codes to OS print statuses and report them
     * @param epsonStatus object containing all the status data of printer.
     */
    private fun processErrorStatus(listener: PrintResultListener, epsonStatus: PrinterStatusInfo?) {
        Log.d(TAG,">processErrorStatus: ${epsonStatus?.errorStatus}")

        // return immediately if the status is null
        if(epsonStatus == null) {
            epsonPrinter.notifyStatusUpdate(epsonPrinter, PrinterStatus.ERROR_OTHER)
            listener.onPrinterError(PrintResult(PrinterStatus.ERROR_OTHER, "Unknown"))
            return
        }

        // Cover open is checked before empty paper. When the printer is online and connected but
        // has neither condition, ERROR_OTHER remains.
        var printerError = PrinterStatus.ERROR_OTHER

        if (epsonStatus.online == Printer.TRUE &&
                epsonStatus.connection == Printer.TRUE) {

            if (epsonStatus.coverOpen == Printer.TRUE) {
                printerError = PrinterStatus.ERROR_COVER_OPEN
            } else if (epsonStatus.paper == Printer.PAPER_EMPTY) {
                printerError = PrinterStatus.ERROR_PAPER_EMPTY
            }
        } else {
            printerError = PrinterStatus.ERROR_FAILED_TO_COMMUNICATE
        }

        epsonPrinter.notifyStatusUpdate(epsonPrinter, printerError)
        val printResult = PrintResult(printerError, printerError.toString())
        printResult.printerStatusMetaData = PrinterStatusMetaData(epsonStatus)
        listener.onPrinterError(printResult)
    }

    /**
     * This task executes print job using Epson SDK API. Opens connection to the
     * device and creates command sequence which will be processed by printer.
     *
     * @param doNotUse not used
     */
    override fun doInBackground(vararg doNotUse: Void?): Void? {
        // If the Context is gone, the job ends without any listener call.
        var context = contextRef?.get() ?: return null

        try {
            // ANK model language; the model reference comes from the EpsonPrinter's model.
            val printer = Printer(epsonPrinter.epsonModel.getModelReference(), Printer.MODEL_ANK, context)
            // The SDK calls this once sendData has finished. Success needs both a SUCCESS result
            // code and a connected status. Any other outcome goes through processErrorStatus,
            // which uses ERROR_OTHER when info is null.
            printer.setReceiveEventListener(object : ReceiveListener {
                override fun onPtrReceive(printer: Printer, resultCode: Int, info: PrinterStatusInfo?, text: String?) {
                    Log.d(TAG, "result code: $resultCode, status: " + info?.connection)

                    if (resultCode == Epos2Exception.SUCCESS &&
                            info?.connection == Printer.TRUE) {

                        Log.d(TAG, "Print successful")
                        epsonPrinter.notifyStatusUpdate(epsonPrinter, PrinterStatus.ONLINE)
                        listener.onPrintSuccess()
                    } else {
                        Log.d(TAG, "Print Error, status: " + info?.errorStatus)
                        processErrorStatus(listener, info)
                    }
                    // Disconnect runs on a new thread rather than inside the callback, and it
                    // happens after both success and error.
                    Thread(Runnable {
                        disconnectPrinter(printer)
                    }).start()
                }
            })

            // print text data if receipt width is less than min bitmap width
            if (printPaperDimens.width < MIN_PRINTABLE_BITMAP_WIDTH) {
                val isCreated = createPrintTextData(printer, copies, printPayload.textLines)
                if (!isCreated) {
                    epsonPrinter.notifyStatusUpdate(epsonPrinter, PrinterStatus.ERROR_OTHER)
                    listener.onPrinterError(PrintResult(PrinterStatus.ERROR_OTHER, "Could not create Epson print command sequence"))
                    // Nothing is connected yet, so clearing the buffer and listener is enough; no
                    // disconnect is made.
                    cleanupPrinterReference(printer)
                    return null
                }
            } else {
                // print bitmap data
                val isCreated = createPrintData(printer,copies, printPayload.bitmap)
                if (!isCreated) {
                    epsonPrinter.notifyStatusUpdate(epsonPrinter, PrinterStatus.ERROR_OTHER)
                    listener.onPrinterError(PrintResult(PrinterStatus.ERROR_OTHER, "Could not create Epson print command sequence"))
                    cleanupPrinterReference(printer)
                    return null
                }
            }

            // First connect the printer to Epson Print SDK
            var isConnected = connectPrinter(printer)
            // On failure, disconnectPrinter still runs; it ends and disconnects whatever was
            // opened and clears the buffered commands.
            if (!isConnected) {
                epsonPrinter.notifyStatusUpdate(epsonPrinter, PrinterStatus.ERROR_FAILED_TO_COMMUNICATE)
                listener.onPrinterError(PrintResult(PrinterStatus.ERROR_FAILED_TO_COMMUNICATE, "Could not connect to the Epson printer"))
                disconnectPrinter(printer)
                return null
            }

            // Then execute all the commands and specified settings from the command buffer
            try {
                // When the printer is not online, checkPrinterStatus has already reported and
                // disconnected, so this only skips sending.
                val isPrinterOnline = checkPrinterStatus(printer, listener)
                if (isPrinterOnline) {
                    // Send the data from the Epson SDK command buffer with a 10 second timeout
                    printer.sendData(10000)
                }
            } catch (e: Exception) {
                Log.e(TAG, "Error while executing print commands", e)
                // Reported as an unknown status, which gives ERROR_OTHER with the message
                // "Unknown".
                processErrorStatus(listener, null)
                disconnectPrinter(printer)
            }

        } catch (e: Exception) {
            // Catches anything not handled above, including failure to construct the Printer; no
            // status update is sent to epsonPrinter on this path.
            Log.e(TAG, "Error occurred while creating the Epson SDK Printer class instance", e)
            listener.onPrinterError(PrintResult(PrinterStatus.ERROR_OTHER, "Error occurred while creating the Epson SDK Printer class instance"))
        }
        return null
    }

    override fun onPostExecute(doNotUse: Void?) {
        Log.d(TAG, "Epson printer task completed")
    }
}
