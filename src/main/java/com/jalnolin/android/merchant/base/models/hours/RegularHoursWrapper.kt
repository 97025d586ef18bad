/*
 * Holds the hour segments of one weekday, gives that day's name for display, and turns the
 * segments into RegularHours records for the server. A day with no segments counts as closed and
 * becomes one record with no id or times. The parcel holds the day, a presence flag, a count and
 * then each segment, and is read back in that same order through the constructor.
 */
package com.jalnolin.android.merchant.base.models.hours

import android.os.Parcel
import android.os.Parcelable
import com.jalnolin.android.merchant.curbside.util.LocaleUtils
import java.util.Calendar

/**
 * This model wraps list of regular hour segments
 */
data class RegularHoursWrapper @JvmOverloads constructor(val dayOfWeek: Int = 0, private val existingList: List<HourSegment>? = null) :
        BaseHoursWrapper(), Parcelable {

    init {
        // existingList goes to validateHourSegmentList on every construction, including when
        // readFromParcel rebuilds the object.
        validateHourSegmentList(existingList)
    }

    /**
     * Closed has no flag of its own here; it is read from whether the inherited segment list is
     * empty.
     */
    val isClosed: Boolean
        get() = hoursSegmentList.isEmpty()

    override fun getReadableTime(): String {
        val calendar = Calendar.getInstance()
        // dayOfWeek is used as a Calendar day constant, so Calendar.MONDAY (2) gives the long
        // name, such as Monday, in the current locale.
        calendar.set(Calendar.DAY_OF_WEEK, dayOfWeek)
        return calendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, LocaleUtils.getCurrentLocale())
    }

    fun unwrapRegularHours(): ArrayList<RegularHours> {
        val regularHoursList = ArrayList<RegularHours>()
        // Each record gets its day index from RegularHours.getServerDayIndex, which is worked out
        // once before the loop.
        val serverDayIndex = RegularHours.getServerDayIndex(dayOfWeek)
        if (hoursSegmentList.isEmpty()) {
            // Closed
            val regularHour = RegularHours(null, null, null, serverDayIndex)
            regularHoursList.add(regularHour)
        } else {
            // Open
            for (hourSegment in hoursSegmentList) {
                val regularHours = RegularHours(hourSegment.id, hourSegment.requestStartTime, hourSegment.requestEndTime, serverDayIndex)
                regularHoursList.add(regularHours)
            }
        }
        return regularHoursList
    }

    /** Parcelable */

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(dayOfWeek)
        if (hoursSegmentList != null) {
            dest.writeInt(1)
            dest.writeInt(hoursSegmentList.size)
            for (i in hoursSegmentList) {
                // Each segment is written with flags 0 and read back with the HourSegment class
                // loader.
                dest.writeParcelable(i, 0)
            }
        } else {
            dest.writeInt(0)
        }
    }

    companion object {

        private fun readFromParcel(`in`: Parcel): RegularHoursWrapper {

            val dayOfWeek: Int = `in`.readInt()
            val existingList: ArrayList<HourSegment>? = if (`in`.readInt() != 0) {
                val size = `in`.readInt()
                val list = ArrayList<HourSegment>(size)
                // The loop counts down from size to 1, so it runs exactly size times and the index
                // is not used.
                for (i in size downTo 1) {
                    list.add(`in`.readParcelable(HourSegment::class.java.classLoader)!!)
                }
                list
            } else {
                null
            }

            return RegularHoursWrapper(dayOfWeek, existingList)
        }

        @JvmField
        val CREATOR: Parcelable.Creator<RegularHoursWrapper> = object : Parcelable.Creator<RegularHoursWrapper> {
            override fun createFromParcel(`in`: Parcel): RegularHoursWrapper {
                return readFromParcel(`in`)
            }

            override fun newArray(size: Int): Array<RegularHoursWrapper?> {
                return arrayOfNulls(size)
            }
        }
    }
}
