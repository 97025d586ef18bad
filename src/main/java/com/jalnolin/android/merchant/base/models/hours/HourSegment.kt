/*
 * Represents one opening span as start and end Dates plus an id, built by the companion factories
 * from server "HH:mm:ss" strings, from 12-hour "h:mm a" strings, or as a fixed 5:00 point for a
 * 24-hour day. The request properties turn the Dates back into "HH:mm" strings, and segments sort
 * by start time, then id. Each factory routes its strings through populateHourSegments, which
 * decides what the Dates hold on empty or unparseable input.
 */
package com.jalnolin.android.merchant.base.models.hours

import android.os.Parcelable
import android.text.TextUtils
import com.jalnolin.android.merchant.curbside.util.LocaleUtils
import kotlinx.android.parcel.IgnoredOnParcel
import kotlinx.android.parcel.Parcelize
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

@Parcelize
data class HourSegment(
    var startTime: Date? = null,
    var endTime: Date? = null,
    var id: Int = -1
) : Comparable<HourSegment>, Parcelable {

    @IgnoredOnParcel
    val requestEndTime: String
        get() {
            // A fixed locale keeps output such as "17:30" independent of the device locale.
            val timeFormat = SimpleDateFormat(TIME_REQUEST_FORMAT, LocaleUtils.getEnglishUsLocale())
            return timeFormat.format(endTime)
        }

    @IgnoredOnParcel
    val requestStartTime: String
        get() {
            val timeFormat = SimpleDateFormat(TIME_REQUEST_FORMAT, LocaleUtils.getEnglishUsLocale())
            return timeFormat.format(startTime)
        }

    val isOpen24Hours: Boolean
        get() {
            // Start and end that print the same at minute precision, such as the single instant
            // create24HourSegment uses, count as open 24 hours.
            val timeFormat = SimpleDateFormat("h:mm a", LocaleUtils.getEnglishUsLocale())
            return timeFormat.format(startTime).equals(timeFormat.format(endTime), ignoreCase = true)
        }

    private fun populateHourSegments(sdf: SimpleDateFormat, start: String?, end: String?) {
        try {
            // If either string is empty, both fields keep their earlier values, which are null for
            // a fresh segment.
            if (!TextUtils.isEmpty(start) && !TextUtils.isEmpty(end)) {
                startTime = sdf.parse(start ?: "")
                endTime = sdf.parse(end ?: "")
            }
        } catch (e: ParseException) {
            // On a parse failure, both fields get the current time, so they hold nearly the same
            // instant.
            startTime = Date()
            endTime = Date()
        }
    }

    override fun compareTo(other: HourSegment): Int {
        // Null start times sort first, and ties on start time fall back to id.
        return compareValuesBy(this, other, { it.startTime }, { it.id })
    }

    companion object {

        private const val SERVER_TIME_FORMAT = "HH:mm:ss"

        private const val TIME_REQUEST_FORMAT = "HH:mm"

        @JvmStatic
        fun create24HourSegment(dayOfWeek: Int): HourSegment {
            val calendarInstance = Calendar.getInstance()
            // This moves to that weekday in the current week and keeps the current seconds and
            // milliseconds.
            calendarInstance[Calendar.DAY_OF_WEEK] = dayOfWeek

            calendarInstance[Calendar.HOUR_OF_DAY] = 5
            calendarInstance[Calendar.MINUTE] = 0

            // Start and end share one instant, so isOpen24Hours reads true.
            return HourSegment(calendarInstance.time, calendarInstance.time)
        }

        @JvmStatic
        fun createHourSegment(storeHours: BaseStoreHours): HourSegment {
            // A time-only pattern such as "17:30:00" parses to that time on the epoch date.
            val dateFormat = LocaleUtils.createDateFormat(SERVER_TIME_FORMAT)

            // A null hourId throws NullPointerException here.
            val hourSegment = HourSegment(id = storeHours.hourId!!)
            hourSegment.populateHourSegments(dateFormat, storeHours.startTime, storeHours.endTime)

            return hourSegment
        }

        @JvmStatic
        fun createHourSegment(
            startTimeStamp: String,
            endTimeStamp: String
        ): HourSegment =
            HourSegment().apply {
                // Parses 12-hour strings such as "9:00 AM". The id stays at its default of -1.
                populateHourSegments(
                    SimpleDateFormat("h:mm a", LocaleUtils.getEnglishUsLocale()),
                    startTimeStamp,
                    endTimeStamp
                )
            }
    }
}
