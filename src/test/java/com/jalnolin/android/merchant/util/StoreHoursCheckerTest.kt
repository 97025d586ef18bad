/*
 * Robolectric tests check the StoreStatus that StoreHoursChecker gives for a Place, parsed by Gson
 * from server JSON, at a given local moment. They cover regular hours (open, closing soon,
 * closed), hours that run past midnight into the next day, and special hours that replace a date's
 * regular hours.
 */
package com.jalnolin.android.merchant.util

import com.google.gson.Gson
import com.jalnolin.android.merchant.service.model.place.Place
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.Calendar
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class StoreHoursCheckerTest {

    // Server days run Monday = 0 ... Sunday = 6; 2099-12-15 is a Tuesday (server day 1).
    private fun place(json: String): Place = Gson().fromJson(json, Place::class.java)

    private fun at(day: Int, hour: Int, minute: Int): Date =
        Calendar.getInstance().apply { set(2099, Calendar.DECEMBER, day, hour, minute, 0) }.time

    private val tuesdayLunchToTen = """{"hours":[{"id":1,"start_time":"11:00:00","end_time":"22:00:00","day":1}]}"""

    @Test
    fun regularHoursGiveOpenClosingSoonAndClosed() {
        assertEquals(StoreStatus.STORE_OPEN, StoreHoursChecker.getStoreStatus(place(tuesdayLunchToTen), at(15, 12, 0)))
        // 21:30 is half an hour before the 22:00 close, so the store is closing soon rather than
        // open.
        assertEquals(StoreStatus.STORE_CLOSING_SOON, StoreHoursChecker.getStoreStatus(place(tuesdayLunchToTen), at(15, 21, 30)))
        // Monday has no hours.
        assertEquals(StoreStatus.STORE_CLOSED, StoreHoursChecker.getStoreStatus(place(tuesdayLunchToTen), at(14, 12, 0)))
    }

    @Test
    fun afterMidnightThePreviousDaysLateHoursApply() {
        // Wednesday (server day 2) opens 18:00 until 02:00: open at 00:30 on the Thursday, not yet at 00:30 on the Wednesday.
        val lateWednesday = place("""{"hours":[{"id":2,"start_time":"18:00:00","end_time":"02:00:00","day":2}]}""")
        assertEquals(StoreStatus.STORE_OPEN, StoreHoursChecker.getStoreStatus(lateWednesday, at(17, 0, 30)))
        // At 00:30 on the 16th only Tuesday's hours could carry over, and there are none.
        assertEquals(StoreStatus.STORE_CLOSED, StoreHoursChecker.getStoreStatus(lateWednesday, at(16, 0, 30)))
    }

    @Test
    fun specialHoursReplaceRegularHoursForTheirDate() {
        val shortDay = place("""{"hours":[{"id":1,"start_time":"11:00:00","end_time":"22:00:00","day":1}],
            "special_hours":[{"date":"2099-12-15","id":9,"is_closed":false,"start_time":"09:00:00","end_time":"10:00:00"}]}""")
        // Noon fits the regular 11:00–22:00 but not the special 09:00–10:00, so the special hours
        // win.
        assertEquals(StoreStatus.STORE_CLOSED, StoreHoursChecker.getStoreStatus(shortDay, at(15, 12, 0)))
    }
}
