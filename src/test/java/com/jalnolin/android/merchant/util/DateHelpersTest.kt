/*
 * Robolectric tests pin down the date helpers: weekday numbers joined into ranges, a service day
 * that turns over at 05:00, ISO timestamps written and read back in UTC, day bounds and whole
 * minutes left until a moment. Fixed moments come from the at helper, in the default time zone on
 * December 2099 days.
 */
package com.jalnolin.android.merchant.util

import com.jalnolin.android.merchant.curbside.util.DateUtils2
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class DateHelpersTest {

    /**
     * Seconds and milliseconds are zeroed, since Calendar.getInstance keeps the current
     * milliseconds and equal arguments must give equal Dates.
     */
    private fun at(day: Int, hour: Int, minute: Int): Date =
        Calendar.getInstance().apply { set(2099, Calendar.DECEMBER, day, hour, minute, 0); set(Calendar.MILLISECOND, 0) }.time

    @Test
    fun dayRangesJoinConsecutiveDays() {
        Locale.setDefault(Locale.US)
        // Day numbers follow Calendar (1 = Sunday): 2, 3 and 4 join into one range, and 6 stands
        // alone.
        assertEquals("Mon \u2013 Wed, Fri", DateTimeUtils.formatDayRanges(arrayListOf(2, 3, 4, 6)))
        assertEquals("Sun, Sat", DateTimeUtils.formatDayRanges(arrayListOf(1, 7)))
        assertEquals("", DateTimeUtils.formatDayRanges(arrayListOf()))
    }

    @Test
    fun serviceDayStartsAtFiveInTheMorning() {
        // 04:59 on the 15th still belongs to the 14th's service day.
        assertEquals("2099-12-14", DateUtils2.getServiceDayString(at(15, 4, 59)))
        assertEquals("2099-12-15", DateUtils2.getServiceDayString(at(15, 5, 0)))
    }

    @Test
    fun isoTimestampsRoundTripInUtc() {
        val date = Date(4_100_000_000_000L)
        val iso = DateUtils2.formatIsoTimestamp(date)!!
        assertTrue(iso.endsWith("Z"))
        assertEquals(date, DateUtils2.parseIsoTimestamp(iso))
        // A timestamp without an offset is read as UTC.
        assertEquals(date, DateUtils2.parseIsoTimestamp(iso.removeSuffix("Z")))
        assertNull(DateUtils2.parseIsoTimestamp("not a date"))
    }

    @Test
    fun dayBoundariesAndMinutesLeft() {
        assertEquals(at(15, 0, 0), DateTimeUtils.getStartOfDay(at(15, 13, 45)))
        assertEquals(at(15, 23, 59).time + 59_999, DateTimeUtils.getEndOfDay(at(15, 13, 45)).time)
        val inTwelveAndAHalf = Date(System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(750))
        // 750 seconds is 12.5 minutes, so the part minute is dropped.
        assertEquals(12L, DateTimeUtils.minutesUntil(inTwelveAndAHalf))
        assertEquals(-1L, DateTimeUtils.minutesUntil(Date(0)))
        assertFalse(DateTimeUtils.isTodayOrLater(Date(0)))
    }
}
