package com.jalnolin.android.merchant.printers

/**
 * The default size applies unless a printer passes its own; height is unbounded unless set.
 */
data class PrintPaperDimens(
        val width: Int = 576,
        val height: Int = UNBOUNDED_SIZE, //The height of the paper
        val charInLine: Int = 48 //Characters that can fit into a line
) {
    companion object {
        /**
         * A height of -1 means the paper has no fixed height.
         */
        val UNBOUNDED_SIZE = -1
    }
}
