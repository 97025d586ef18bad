/*
 * Gathers the shared brand texts, status messages, timeout, paper widths and connection labels
 * used across printing.
 */
package com.jalnolin.android.merchant.printers

object PrinterConstants {
    const val BRAND_EPSON = "Epson"
    const val BRAND_STAR = "Star"
    const val BRAND_OFFICE = "Mopria" /*(Generic)*/
    const val PRINTER_ERROR = "Printer Error"
    const val PRINT_SUCCESS = "Success"
    const val PRINT_STARTED = "Print Started"
    const val COMMAND_TIMEOUT = 10000


    /**
     * Characters per text line for two-inch and three-inch paper.
     */
    const val PAPER_TWO_INCH_CHAR_LINE = 42
    const val PAPER_THREE_INCH_CHAR_LINE = 48
    const val HORIZONTAL_LINE_TEXT_CHAR = "-"
    const val CONNECTION_TYPE_TCP = "TCP"
    const val CONNECTION_TYPE_BT = "BT"
    const val CONNECTION_TYPE_USB = "USB"

    /**
     * Printable widths in pixels for each paper size.
     */
    const val PAPER_SIZE_TWO_INCH_PIXELS = 384
    const val PAPER_SIZE_THREE_INCH_PIXELS = 576
    const val PAPER_SIZE_FOUR_INCH_PIXELS = 680
}
