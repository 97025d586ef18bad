/*
 * Fixed ePOS2 discovery filter values, passed to Discovery.start by EpsonSearchTask.
 */
package com.jalnolin.android.merchant.printers.epson

import com.epson.epos2.discovery.FilterOption

class EpsonPrintersFilter : FilterOption() {
    init {
        deviceType = 1
        epsonFilter = 0
        portType = 1
    }
}
