/*
 * Lists the two print positions, centered or split left and right.
 */
package com.jalnolin.android.merchant.printers

enum class PrintPosition {
    CENTER,
    LEFT_RIGHT
}
