/*
 * Collects printer details for one analytics event through a chained Builder and turns them into
 * named EventParams attributes. Each with method fills a few fields and returns the same builder,
 * and build then runs the private constructor. The order of with calls matters where one method
 * reads or overwrites a field set by another.
 */
package com.jalnolin.android.merchant.printer

import com.jalnolin.android.merchant.analytics.EventParams
import com.jalnolin.android.merchant.printers.PrintResult
import com.jalnolin.android.merchant.printers.Printer
import com.jalnolin.android.merchant.printers.PrinterBrand
import com.jalnolin.android.merchant.printers.PrinterConfig
import com.jalnolin.android.merchant.printers.PrinterPaperSize

class PrinterAnalyticsEvent private constructor(builder: Builder) : EventParams() {

  /**
   * Every fixed attribute is put even when its builder field was never set, so unset fields reach
   * putAttribute as null.
   */
  init {
    putAttribute("Printer Brand", builder.brandName)
    putAttribute("Printer Name", builder.printerName)
    putAttribute("Printer Connection Type", builder.connectionType)
    putAttribute("Paper Size", builder.paperSize)
    putAttribute("Receipt Copies", builder.receiptCopies)
    putAttribute("Show Prices", builder.showPrices)
    putAttribute("Receipt Meta Data", builder.receiptMetaData)
    putAttribute("Receipt Built From", builder.receiptBuiltFrom)
    putAttribute("Receipt Type", builder.receiptType)
    putAttribute("Found Printers Count", builder.foundPrintersCount)
    putAttribute("Config Updated Value", builder.configUpdatedValue)
    putAttribute("Order Confirmation Mode", builder.orderMode)

    putAttribute("Printer Error Status", builder.errorStatus)
    putAttribute("Printer Error Message", builder.errorMessage)

    // Status entries are added after the fixed attributes, under the keys taken from the print
    // result's status map.
    builder.statusAttributes?.let { statusDetails ->
      statusDetails.forEach {
        putAttribute(it.key, it.value)
      }
    }
  }

  /**
   * Every field has a private setter, so only the with methods change it, and a later call keeps
   * the last value written.
   */
  class Builder {
    var brandName: String? = null
      private set
    var printerName: String? = null
      private set
    var connectionType: String? = null
      private set
    var paperSize: String? = null
      private set
    var receiptCopies: String? = null
      private set
    var showPrices: String? = null
      private set
    var receiptMetaData: String? = null
      private set
    var receiptBuiltFrom: String? = null
      private set
    var receiptType: String? = null
      private set
    var errorStatus: String? = null
      private set
    var errorMessage: String? = null
      private set
    var statusAttributes: Map<String, String>? = null
      private set
    var foundPrintersCount: String? = null
      private set
    var configUpdatedValue: String? = null
      private set

    var orderMode: String? = null
      private set

    /**
     * A null printer leaves brand and name null, but connectionType becomes the text "null"
     * because toString on a null receiver returns that string.
     */
    fun withPrinter(printer: Printer?): Builder {
      brandName = printer?.brandName
      printerName = printer?.displayName
      connectionType = printer?.connectionType.toString()
      return this
    }

    fun withBrand(brand: PrinterBrand): Builder {
      brandName = brand.toString()
      return this
    }

    /**
     * This reads brandName, so withPrinter or withBrand must run first for the Office override to
     * apply, and the name match ignores case. Any paper size other than TWO_INCH is reported as
     * "Three Inch".
     */
    fun withPrinterConfig(printerConfig: PrinterConfig): Builder {
      receiptCopies = printerConfig.numCopies.toString()
      showPrices = printerConfig.showPrices.toString()
      paperSize = when (printerConfig.paperSize) {
        PrinterPaperSize.TWO_INCH -> "Two Inch"
        else -> "Three Inch"
      }
      // Override paper size name in case of Office printer
      if (PrinterBrand.OFFICE.toString().equals(brandName, true)) {
        paperSize = "US Letter"
      }
      return this
    }

    /**
     * Called after withPrinterConfig, this replaces receiptCopies with the receipt's copy count. A
     * null result sets the error and status fields to null.
     */
    fun withPrintResult(
      printerReceipt: PrintReceipt,
      result: PrintResult?
    ): Builder {
      receiptMetaData = printerReceipt.describe()
      receiptBuiltFrom = printerReceipt.builtFrom
      receiptType = printerReceipt.receiptTypeName
      receiptCopies = printerReceipt.copyCount.toString()
      errorStatus = result?.status?.analyticsMsg
      errorMessage = result?.message
      statusAttributes = result?.printerStatusMetaData?.getAttributeMap()
      return this
    }

    fun withFoundPrintersCount(count: Int): Builder {
      foundPrintersCount = count.toString()
      return this
    }

    fun withConfigUpdatedValue(value: String): Builder {
      configUpdatedValue = value
      return this
    }

    fun withOrderMode(orderMode: String): Builder {
      this.orderMode = orderMode
      return this
    }

    fun build() = PrinterAnalyticsEvent(this)
  }
}
