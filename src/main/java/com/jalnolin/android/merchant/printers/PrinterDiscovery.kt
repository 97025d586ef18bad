/*
 * Lets a caller start and stop a printer search that needs a Context.
 */
package com.jalnolin.android.merchant.printers

import android.content.Context

interface PrinterDiscovery {

    fun startDiscovery(context: Context)

    fun stopDiscovery()
}
