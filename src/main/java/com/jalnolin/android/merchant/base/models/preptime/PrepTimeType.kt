/*
 * Prep time entry kinds; PrepTimeDetails treats only DEFAULT specially.
 */
package com.jalnolin.android.merchant.base.models.preptime

enum class PrepTimeType {
    UNKNOWN, DEFAULT, PREDICTED
}
