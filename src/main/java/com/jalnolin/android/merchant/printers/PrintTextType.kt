package com.jalnolin.android.merchant.printers

/**
 * TEXT is the default type for a PrintTextLine.
 */
enum class PrintTextType {
    HORIZONTAL_LINE,
    FEED_LINE, //Will print a line, without any text
    BRAND,
    HEADER, //H1
    SUBHEAD, //H2
    TEXT, //Text
    ITEM_PRICE
}
