/*
 * Each constant's rawValue is its GraphQL enum string, identical to its name.
 */
package com.jalnolin.android.merchant.graphql.input

enum class ImageFit(val rawValue: String) {
    AUTO("AUTO"),

    CROP("CROP"),

    STRETCH("STRETCH"),

    UNKNOWN__("UNKNOWN__");

    companion object
}
