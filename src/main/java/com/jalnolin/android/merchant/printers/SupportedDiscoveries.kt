/*
 * Chooses which printer search implementations to run for a brand, each wired to the given
 * listener.
 */
package com.jalnolin.android.merchant.printers

import android.os.Build
import com.jalnolin.android.merchant.printers.epson.EpsonPrinterDiscovery
import com.jalnolin.android.merchant.printers.starmicronics.StarPrinterDiscovery

object SupportedDiscoveries {
    private const val ABI_ARME64_V8A = "arm64-v8a"
    private const val ABI_ARMEABI_V7A = "armeabi-v7a"


    @JvmStatic
    fun getSupportedDiscoveries(printerBrand: PrinterBrand, callback: PrinterDiscoveryListener): List<PrinterDiscovery> = when (printerBrand) {
        PrinterBrand.STAR -> listOf(StarPrinterDiscovery(callback))
        PrinterBrand.EPSON -> {
            // An Epson search is offered only when the device lists one of the two ARM ABIs. On
            // any other device, and for any brand other than Star or Epson, the list comes back
            // empty.
            if (ABI_ARMEABI_V7A in Build.SUPPORTED_ABIS || ABI_ARME64_V8A in Build.SUPPORTED_ABIS) {
                listOf(EpsonPrinterDiscovery(callback))
            } else {
                arrayListOf()
            }
        }
        else -> arrayListOf()
    }
}
