/*
 * Pairs a print payload with a copy count (default one) and an optional job name.
 */
package com.jalnolin.android.merchant.printers

data class PrintData(
        val payload: PrintPayload,
        val copies: Int = 1,
        val jobName: String?)
