/*
 * Holds the print settings, defaulting to three-inch paper, one copy and prices hidden.
 */
package com.jalnolin.android.merchant.printers

data class PrinterConfig(
  var paperSize: PrinterPaperSize = PrinterPaperSize.THREE_INCH,
  var numCopies: Int = 1,
  var showPrices: Boolean = false
)
