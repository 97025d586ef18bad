package com.jalnolin.android.merchant.util

import com.jalnolin.android.merchant.base.models.hours.HourSegment
import com.jalnolin.android.merchant.base.models.hours.SpecialHoursWrapper
import com.jalnolin.android.merchant.curbside.util.LocaleUtils
import com.jalnolin.android.merchant.service.model.place.Place
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.concurrent.TimeUnit

object StoreHoursChecker {

    private val calendar: Calendar = Calendar.getInstance()

    /**
     * Time of day at which a business day starts
     */
    private val dayStartTime: Date
    private var currentTime: Date? = null

    private val timeFormat: SimpleDateFormat = SimpleDateFormat("h:mm a",
                                                                LocaleUtils.getEnglishUsLocale())

    init {
        // The business day runs from 5:00 AM to 4:59 AM the next day. Times are parsed without a
        // date, so they fall on the format's base day.
        dayStartTime = timeFormat.parse("05:00 AM")
    }

    /**
     * Checks the current time against the store hours.
     *
     * @param place store whose hours are checked
     * @param date current date and time
     *
     * @return store status: Open, Closed or Closing soon
     *
     */
    @JvmStatic
    fun getStoreStatus(place: Place, date: Date): StoreStatus {

        // This is the time of day only, so it can be compared with segment times parsed the same
        // way. It runs before the calendar takes the date, as nextDay reuses the shared calendar.
        currentTime = normalizeTime(date)
        calendar.time = date
        // Before the day start, the business day is still the previous calendar day.
        if(timeFormat.parse(timeFormat.format(date)) < dayStartTime) {
            calendar.add(Calendar.DATE, -1)
        }

        // check special hours
        val specialHourWrapper = place.findSpecialHourByDate(
                LocaleUtils.createDateFormat("yyyy-MM-dd").format(calendar.time))

        // Special hours for this date replace the regular hours entirely. If none of their
        // segments match, the store is closed.
        if(hasSpecialHours(specialHourWrapper)) {
            (specialHourWrapper?.hoursSegmentList as ArrayList<HourSegment>).forEach { segment ->

                // handle crossover datetime.
                segment.endTime = adjustEndTime(segment.startTime!!, segment.endTime!!)
                // The first active segment in list order decides the result.
                if(isSegmentActive(segment)) {
                    segment.endTime?.let { endTime ->
                        return if(isClosingSoon(endTime)) {
                            StoreStatus.STORE_CLOSING_SOON
                        } else {
                            StoreStatus.STORE_OPEN
                        }
                    }
                }
            }
        } else {
            val regularHourWrapper = place.findRegularHoursByDay(calendar.get(Calendar.DAY_OF_WEEK))

            (regularHourWrapper?.hoursSegmentList as ArrayList<HourSegment>).forEach { segment ->

                // handle crossover datetime.
                segment.endTime = adjustEndTime(segment.startTime!!, segment.endTime!!)

                if(isSegmentActive(segment)) {
                    segment.endTime?.let { endTime ->
                        return if(isClosingSoon(endTime)) {
                            StoreStatus.STORE_CLOSING_SOON
                        } else {
                            StoreStatus.STORE_OPEN
                        }
                    }
                }
            }
        }

        return StoreStatus.STORE_CLOSED
    }

    /**
     * Moves an end time that lies before the start time to the next day.
     */
    private fun adjustEndTime(startTime: Date, endTime: Date): Date {
        return when {
            // For example, a segment from 6 PM to 2 AM gets its 2 AM moved to the next day.
            endTime < startTime -> nextDay(endTime) // handle crossover datetime.

            else -> endTime
        }
    }

    /**
     * Keeps only the time of day; times before the day start count as the next day
     */
    private fun normalizeTime(date: Date): Date {
        // Formatting and then parsing drops the date and the seconds. A time before 5 AM moves to
        // the next day, so 1:30 AM falls inside 6 PM–2 AM.
        var newDate = SimpleDateFormat("h:mm a", LocaleUtils.getEnglishUsLocale()).format(date)
                .let {
                    timeFormat.parse(it)
                }

        if(newDate < dayStartTime) {
            newDate = nextDay(newDate)
        }
        return newDate
    }

    private fun hasSpecialHours(specialHourWrapper: SpecialHoursWrapper?): Boolean {
        return specialHourWrapper != null && specialHourWrapper.hoursSegmentList.isNotEmpty()
    }

    /**
     * This method check if current time is within the 50 min range before store close time or not
     */
    private fun isClosingSoon(endTime: Date): Boolean {

        // The limit is strict. With a 10:00 PM close, 9:15 PM is closing soon, but 9:10 PM,
        // exactly 50 minutes before, is open.
        return (currentTime != null) && ((endTime.time - currentTime!!.time) < TimeUnit.MINUTES.toMillis(
                50))
    }

    /**
     * Checks if current time falls within the store hours segment or not?
     * @param segment current or regular store hours segment.
     */
    private fun isSegmentActive(segment: HourSegment): Boolean {
        // Both bounds are exclusive, so the exact start or end minute counts as closed.
        return (currentTime != null) && currentTime!!.after(segment.startTime) && currentTime!!.before(
                segment.endTime)
    }

    /**
     * Adding 1 day to the current date's day field.
     *
     * Adding 1 day to last day of the month will bring it to 1st of upcoming month
     */
    private fun nextDay(date: Date): Date {
        // This reuses the shared calendar and overwrites the time it held.
        calendar.time = date
        calendar.add(Calendar.DATE, 1)
        return calendar.time
    }
}
