package com.jalnolin.android.merchant.printers

data class PrintTextLine(
        val textType: PrintTextType = PrintTextType.TEXT,
        var textList: List<PrintText> = mutableListOf<PrintText>(),
        var priceText: PrintText = PrintText(),
        val printPosition: PrintPosition = PrintPosition.LEFT_RIGHT
) {

    /**
     * Appends in place when textList is an ArrayList, which the default list is; any other list
     * is replaced by a copy with the text added.
     */
    fun addText(printText: PrintText) {
        if (textList is ArrayList<PrintText>) {
            (textList as ArrayList<PrintText>).add(printText)
        } else {
            textList = textList + printText
        }
    }

    /**
     * priceText is a var, so a price can be set after the line is built.
     */
    fun setPrice(printText: PrintText){
        priceText = printText;
    }

    companion object {

        /**
         * Carries only its type, with no text or price, and uses the default position.
         */
        fun getHorizontalLine(): PrintTextLine {
            return PrintTextLine(textType = PrintTextType.HORIZONTAL_LINE)
        }

        fun getFeedLine(): PrintTextLine {
            return PrintTextLine(textType = PrintTextType.FEED_LINE)
        }
    }
}
