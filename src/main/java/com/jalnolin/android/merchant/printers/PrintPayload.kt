/*
 * Holds a bitmap together with the text lines to print.
 */
package com.jalnolin.android.merchant.printers

import android.graphics.Bitmap

data class PrintPayload(
        val bitmap: Bitmap,
        val textLines: List<PrintTextLine>
)
