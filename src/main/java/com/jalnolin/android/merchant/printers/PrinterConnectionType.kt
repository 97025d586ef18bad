/*
 * Defines the three connection kinds, each printing as its short label.
 */
package com.jalnolin.android.merchant.printers

enum class PrinterConnectionType(private val type: String) {
    TCP("TCP"),
    BT("BT"),
    USB("USB");

    override fun toString(): String {
        return type
    }
}
