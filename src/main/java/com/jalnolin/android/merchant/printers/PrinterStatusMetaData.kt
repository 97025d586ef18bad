/*
 * Turns a Star or Epson status object into nine shared fault flags. It exposes them as a
 * multi-line text snapshot through toString and as a key-value map. Each vendor constructor copies
 * or derives the flags first and then calls buildErrorMsg. The text is fixed at construction,
 * while the map is rebuilt from the fields on every call. Both use the same nine keys.
 */
package com.jalnolin.android.merchant.printers

import com.epson.epos2.printer.PrinterStatusInfo
import com.starmicronics.stario.StarPrinterStatus

class PrinterStatusMetaData {

    /**
     * Stays -1 unless the Star constructor sets it, since Epson status supplies no presenter value
     * here.
     */
    private var presenterState = -1
    private var overTemp = false
    private var coverOpen = false
    private var paperEmpty = false
    private var unrecoverableError = false
    private var cutterError = false
    private var headThermistorError = false
    private var voltageError = false
    private var offline = false
    private var errorMessage = ""

    /**
     * Calls no builder, so toString returns an empty string and every flag keeps its default.
     */
    constructor() {}

    constructor(starPrinterStatus: StarPrinterStatus) {
        presenterState = starPrinterStatus.presenterState
        overTemp = starPrinterStatus.overTemp
        unrecoverableError = starPrinterStatus.unrecoverableError
        cutterError = starPrinterStatus.cutterError
        headThermistorError = starPrinterStatus.headThermistorError
        voltageError = starPrinterStatus.voltageError
        offline = starPrinterStatus.offline
        coverOpen = starPrinterStatus.coverOpen
        paperEmpty = starPrinterStatus.receiptPaperEmpty
        buildErrorMsg()
    }

    /**
     * Each flag comes from comparing an Epson integer field with a fixed code. Voltage error stays
     * false and presenter state stays -1.
     */
    constructor(epsonPrinterStatus: PrinterStatusInfo) {
        // Both this flag and the next test the same field against different codes, so at most one
        // of them is true.
        overTemp = epsonPrinterStatus.autoRecoverError == 1
        headThermistorError = epsonPrinterStatus.autoRecoverError == 0
        unrecoverableError = epsonPrinterStatus.errorStatus == 4
        cutterError = epsonPrinterStatus.paperFeed == 0
        offline = epsonPrinterStatus.online != 1
        coverOpen = epsonPrinterStatus.coverOpen == 1
        paperEmpty = epsonPrinterStatus.paper == 2

        buildErrorMsg()
    }

    /**
     * Must run after the flags are set. The text is a snapshot that later reads of toString return
     * unchanged.
     */
    private fun buildErrorMsg() {
        errorMessage = (KEY_PRESENTER_STATE + ": " + presenterState + "\n" +
                KEY_COVER_OPEN + ": " + coverOpen + "\n" +
                KEY_PAPER_EMPTY + ": " + paperEmpty + "\n" +
                KEY_OVER_TEMP + ": " + overTemp + "\n" +
                KEY_UNRECOVERABLE_ERROR + ": " + unrecoverableError + "\n" +
                KEY_CUTTER_ERROR + ": " + cutterError + "\n" +
                KEY_HEAD_THERMISTOR_ERROR + ": " + headThermistorError + "\n" +
                KEY_VOLTAGE_ERROR + ": " + voltageError + "\n" +
                KEY_PRINTER_OFFLINE + ": " + offline)
    }

    /**
     * Returns a new map on each call, with all nine flags as strings under the same keys as the
     * message text.
     */
    fun getAttributeMap(): HashMap<String, String> {
        return HashMap<String, String>().apply {
            put(KEY_PRESENTER_STATE, presenterState.toString())
            put(KEY_OVER_TEMP, overTemp.toString())
            put(KEY_COVER_OPEN, coverOpen.toString())
            put(KEY_PAPER_EMPTY, paperEmpty.toString())
            put(KEY_UNRECOVERABLE_ERROR, unrecoverableError.toString())
            put(KEY_CUTTER_ERROR, cutterError.toString())
            put(KEY_HEAD_THERMISTOR_ERROR, headThermistorError.toString())
            put(KEY_VOLTAGE_ERROR, voltageError.toString())
            put(KEY_PRINTER_OFFLINE, offline.toString())
        }
    }

    override fun toString(): String {
        return errorMessage
    }

    companion object {
        private const val KEY_PRESENTER_STATE = "Presenter State"
        private const val KEY_OVER_TEMP = "Over Temp"
        private const val KEY_COVER_OPEN = "Cover Open"
        private const val KEY_PAPER_EMPTY = "Receipt Paper Empty"
        private const val KEY_UNRECOVERABLE_ERROR = "Unrecoverable Error"
        private const val KEY_CUTTER_ERROR = "Cutter Error"
        private const val KEY_HEAD_THERMISTOR_ERROR = "Head Thermistor Error"
        private const val KEY_VOLTAGE_ERROR = "Voltage Error"
        private const val KEY_PRINTER_OFFLINE = "Printer Offline"
    }
}
