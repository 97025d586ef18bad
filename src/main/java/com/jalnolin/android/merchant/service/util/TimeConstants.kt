/*
 * Holds one hour and one day in milliseconds, computed once through TimeUnit: 3,600,000 and
 * 86,400,000.
 */
package com.jalnolin.android.merchant.service.util

import java.util.concurrent.TimeUnit

object TimeConstants {

    private val hourMillis = TimeUnit.HOURS.toMillis(1)
    private val dayMillis = TimeUnit.DAYS.toMillis(1)

    fun getDayMillis(): Long {
        return dayMillis
    }

    fun getHourMillis(): Long {
        return hourMillis
    }

}
