/*
 * Maps each weekday to the string sent for it. The string always equals the constant's own name,
 * and that includes UNKNOWN__.
 */
package com.jalnolin.android.merchant.graphql.input

/**
 * Days of the week as the catalog schema names them, sent as rawValue.
 */
enum class Week7DayInput(val rawValue: String) {
    MONDAY("MONDAY"),

    TUESDAY("TUESDAY"),

    WEDNESDAY("WEDNESDAY"),

    THURSDAY("THURSDAY"),

    FRIDAY("FRIDAY"),

    SATURDAY("SATURDAY"),

    SUNDAY("SUNDAY"),

    UNKNOWN__("UNKNOWN__");

    companion object
}
