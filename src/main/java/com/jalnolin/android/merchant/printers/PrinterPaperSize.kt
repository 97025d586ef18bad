/*
 * Lists the three paper widths a printer configuration can select.
 */
package com.jalnolin.android.merchant.printers

enum class PrinterPaperSize {
    TWO_INCH,
    THREE_INCH,
    FOUR_INCH;
}
