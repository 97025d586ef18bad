/*
 * Holds one weekday's store hours as sent by the server, with time strings and a day index that
 * converts between server numbering and Calendar numbering.
 */
package com.jalnolin.android.merchant.base.models.hours

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize
import java.util.Calendar

@Parcelize
data class RegularHours(
    @SerializedName("id")
    override var hourId: Int? = null,

    @SerializedName("start_time")
    override var startTime: String? = null,

    @SerializedName("end_time")
    override var endTime: String? = null,

    @SerializedName("day")
    var dayOfWeek: Int = 0
) : BaseStoreHours, Parcelable {

    // Calendar.Day values are Sunday = 1, Monday = 2 ... Saturday = 7
    // Server value is Monday = 0, Tuesday = 1, ... Saturday = 5, Sunday = 6
    val displayDayOfWeek: Int
        get() = if (dayOfWeek == 6)
            /**
             * Server 6 (Sunday) maps to Calendar.SUNDAY, which is 1. Every other value adds 2, for
             * example server 0 (Monday) becomes 2.
             */
            Calendar.SUNDAY
        else
            dayOfWeek + 2

    /**
     * Only nulls fail this check, so empty strings still count as valid.
     */
    fun hasValidHourSegment(): Boolean = startTime != null && endTime != null

    companion object {

        @JvmStatic
        fun getServerDayIndex(calendarDayIndex: Int): Int {
            // This is the inverse of displayDayOfWeek: Calendar.MONDAY (2) maps to 0, and SUNDAY
            // (1) maps to 6.
            return if (calendarDayIndex == Calendar.SUNDAY) 6 else calendarDayIndex - 2
        }
    }
}
