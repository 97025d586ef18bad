/*
 * Pairs content with a buffer string, both empty by default, plus space and newline constants.
 */
package com.jalnolin.android.merchant.printers

data class PrintText(
        val content: String = "",
        val bufferString: String = "") {

    companion object {

        const val SPACE_CHAR = " "

        const val NEW_LINE_CHAR = "\n"

    }

}
