/*
 * Tests the store hours screen by driving the app through the shared AppDriver and checking both
 * the views and the JSON data the stub server holds. The helpers work in a set order:
 * openStoreHours signs in and waits for the Monday row, chooseDays opens the update flow and picks
 * days and open or closed, and pickTime sets one time field. serverHours and shownHours turn
 * server data and on-screen text into short strings that the assertions can compare. The last two
 * tests step outside the screen: one runs the store sync and open/close jobs, and one sends a
 * wrapper through a Parcel.
 */
package com.jalnolin.android.merchant

import android.app.job.JobScheduler
import android.os.Parcel
import com.jalnolin.android.merchant.base.models.hours.HourSegment
import com.jalnolin.android.merchant.base.models.hours.SpecialHoursWrapper
import com.google.gson.JsonObject
import com.jalnolin.android.merchant.storehours.StoreHoursActivity
import com.jalnolin.android.merchant.widgets.ProgressIndicatorButton
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.LooperMode
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/** Store hours: the place's regular and special hours, changed at the stub server. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
class StoreHoursTest {

    private val driver = AppDriver()

    @After
    fun stop() = driver.stop()

    /**
     * Looked up anew on every read, so each use sees the place's current entry, including changes
     * the server or a test made since the last read.
     */
    private val mission: JsonObject
        get() = driver.server.data.getAsJsonArray("places").map { it.asJsonObject }.first { it.get("uuid").asString == "place-taco-mission" }

    /** The server's hours of one kind, as "day start-end" (or "date closed"). */
    private fun serverHours(key: String): List<String> = mission.getAsJsonArray(key).map { it.asJsonObject }.map {
        // A regular entry with day 0, start "10:00:00" and end "22:00:00" becomes "0
        // 10:00:00-22:00:00". An entry without "day" becomes, for example, "2026-12-24 closed".
        if (it.has("day")) "${it.get("day").asInt} ${it.get("start_time").asString}-${it.get("end_time").asString}"
        else "${it.get("date").asString} ${if (it.get("is_closed").asBoolean) "closed" else "open"}"
    }

    /** What the regular hours list shows for a day: its times, or its status. */
    private fun shownHours(day: String): String {
        val texts = driver.texts()
        // texts pairs a view's id name with its text, so the day label is found by both parts. If
        // the day is not listed yet, the method returns an empty string, which openStoreHours uses
        // as "not loaded".
        val at = texts.indexOf("regularHoursDayText" to day)
        if (at < 0) return ""
        // Collects the entries after the day label up to the next day label or the update button
        // entry, and joins their texts with no separator, so the times and the "Closed" status
        // come out as one string.
        return texts.drop(at + 1).takeWhile { it.first != "regularHoursDayText" && it.first != "updateRegularHoursButton>" }
                .joinToString("") { it.second }
    }

    private fun openStoreHours() {
        driver.signIn()
        assertTrue(driver.openNavMenu())
        driver.click("storeHoursItem")
        // A non-empty Monday row shows that the hours have arrived from the server, not just that
        // the activity has started.
        assertTrue(driver.settleUntil(20.0) { driver.top() is StoreHoursActivity && shownHours("Monday").isNotEmpty() })
    }

    /** Update regular hours: picks the days, open or closed, and continues. */
    private fun chooseDays(vararg days: String, open: Boolean) {
        driver.click("updateRegularHoursButton")
        assertTrue(driver.settleUntil(10.0) { driver.shown("dayButtonsLayout") })
        // Days are tapped by their short labels ("Sun", "Sat"), and the open or closed selector is
        // then applied to all of them together.
        days.forEach { driver.tap(it) }
        driver.click(if (open) "openSelectorTv" else "closedSelectorTv")
        driver.click("continueButton")
    }

    private fun pickTime(field: String, time: String) {
        driver.click(field)
        driver.tap(time)
    }

    @Test
    fun regularHoursShowThePlacesHoursFromTheDataFile() {
        openStoreHours()
        assertEquals("Closed", shownHours("Sunday"))
        assertEquals("10:00 AM - 10:00 PM", shownHours("Monday"))
        assertEquals("10:00 AM - 11:00 PM", shownHours("Friday"))
        assertEquals("11:00 AM - 11:00 PM", shownHours("Saturday"))
    }

    @Test
    fun aSegmentForTwoDaysIsAddedThenOneDayClosedAtTheServer() {
        openStoreHours()
        chooseDays("Sun", "Sat", open = true)
        assertTrue(driver.settleUntil(10.0) { driver.shown("openTimeTv") })
        pickTime("openTimeTv", "9:00 AM")
        pickTime("closeTimeTv", "2:00 PM")
        driver.click("continueButton")
        assertTrue(driver.settleUntil(10.0) { driver.shows("New hours") })
        driver.click("submitButton")
        // Saturday's old hours (id 6) are replaced; the server numbers days from Monday (Sunday is 6).
        assertTrue(driver.settleUntil(20.0) { serverHours("hours").containsAll(listOf("6 09:00:00-14:00:00", "5 09:00:00-14:00:00")) })
        // Saturday's earlier 11:00-23:00 segment must be gone, which shows that the update
        // replaced it rather than adding a second one.
        assertFalse(serverHours("hours").contains("5 11:00:00-23:00:00"))
        assertTrue(driver.settleUntil(20.0) { shownHours("Sunday") == "9:00 AM - 2:00 PM" && shownHours("Saturday") == "9:00 AM - 2:00 PM" })

        chooseDays("Sun", open = false)
        assertTrue(driver.settleUntil(10.0) { driver.shows("New hours") })
        driver.click("submitButton")
        // Closing Sunday must remove every day-6 segment at the server, while Saturday's segment
        // stays (checked on screen below).
        assertTrue(driver.settleUntil(20.0) { serverHours("hours").none { it.startsWith("6 ") } })
        assertTrue(driver.settleUntil(20.0) { shownHours("Sunday") == "Closed" })
        assertEquals("9:00 AM - 2:00 PM", shownHours("Saturday"))
    }

    @Test
    fun hoursTheServerNoLongerHasKeepTheReviewOpenToTryAgain() {
        openStoreHours()
        // Saturday's hours are deleted elsewhere, behind the tablet's back.
        mission.getAsJsonArray("hours").remove(mission.getAsJsonArray("hours").first { it.asJsonObject.get("id").asInt == 6 })
        chooseDays("Sat", open = true)
        assertTrue(driver.settleUntil(10.0) { driver.shown("openTimeTv") })
        pickTime("openTimeTv", "9:00 AM")
        pickTime("closeTimeTv", "2:00 PM")
        driver.click("continueButton")
        assertTrue(driver.settleUntil(10.0) { driver.shows("New hours") })
        driver.click("submitButton")
        // The retry button only appears after the submit has failed.
        assertTrue(driver.settleUntil(20.0) { driver.shown("regularHoursTryAgainButton") })
        // The delete failed, so nothing was created.
        assertTrue(serverHours("hours").none { it.startsWith("5 ") })
        assertEquals("11:00 AM - 11:00 PM", shownHours("Saturday"))
        // A retry that fails again leaves the retry button ready for one more try.
        val retry = driver.find("regularHoursTryAgainButton") as ProgressIndicatorButton
        assertTrue(driver.click("regularHoursTryAgainButton"))
        assertTrue(driver.settleUntil(20.0) { !retry.isLoading })
    }

    @Test
    fun aSegmentWhoseEndIsBeforeItsStartIsRefused() {
        openStoreHours()
        chooseDays("Sun", open = true)
        assertTrue(driver.settleUntil(10.0) { driver.shown("openTimeTv") })
        // The close time is set first, so an opening time of 11:00 AM would come after the close.
        pickTime("closeTimeTv", "10:00 AM")
        // 11:00 AM is offered greyed out under the open times, and a tap on it takes nothing.
        pickTime("openTimeTv", "11:00 AM")
        assertFalse(driver.textOf("openTimeTv") == "11:00 AM")
        assertFalse(driver.find("continueButton")!!.isEnabled)
        // The list stays open for a time that is taken.
        driver.tap("9:00 AM")
        assertTrue(driver.settleUntil(5.0) { driver.find("continueButton")!!.isEnabled })
    }

    @Test
    fun aSpecialClosedDayIsAddedAndRemoved() {
        openStoreHours()
        // Tomorrow is computed from the device clock, so the tapped day number and the expected
        // strings all come from this one Date.
        val tomorrow = Calendar.getInstance().apply { add(Calendar.DATE, 1) }.time
        driver.tap("+ Add special hours")
        assertTrue(driver.settleUntil(10.0) { driver.shown("selectDateLabelTv") })
        driver.click("selectDateLabelTv")
        // The "d" pattern gives the day of the month without padding, which is how the calendar
        // cell is tapped.
        driver.tap(SimpleDateFormat("d", Locale.US).format(tomorrow))
        driver.click("closedSelectorTv")
        driver.click("submitButton")
        // The server keeps special dates as yyyy-MM-dd, and the list shows them as "MMMM dd,
        // yyyy".
        val day = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(tomorrow)
        assertTrue(driver.settleUntil(20.0) { serverHours("special_hours") == listOf("$day closed") })
        val label = SimpleDateFormat("MMMM dd, yyyy", Locale.US).format(tomorrow)
        assertTrue(driver.settleUntil(20.0) { driver.shows(label) && driver.shown("removeSpecialHoursButton") })

        driver.click("removeSpecialHoursButton")
        driver.click("deleteButton")
        assertTrue(driver.settleUntil(20.0) { serverHours("special_hours").isEmpty() })
        assertTrue(driver.settleUntil(20.0) { !driver.shows(label) && !driver.shown("removeSpecialHoursButton") })
    }

    @Test
    fun theOpenStatusFromTheHoursSchedulesTheCloseAndTheOpeningAndTheOrdersScreenFollows() {
        driver.signIn("Taco Loco Oakland")
        // The store sync's second run asks the open status, which the server works out from the hours (8:00 AM - 10:00 PM).
        driver.runJobs("StoreSyncService")
        driver.runJobs("StoreSyncService")
        val scheduler = driver.app.getSystemService(JobScheduler::class.java)
        // Only pending jobs whose service class name ends in SetStoreOpenCloseService are counted,
        // so other scheduled jobs do not affect the checks.
        fun pending() = scheduler.allPendingJobs.filter { it.service.className.endsWith(".SetStoreOpenCloseService") }
        assertTrue(driver.settleUntil(10.0) { pending().size == 1 })
        // The job's extras carry the next opening time in milliseconds, and it must fall at 8:00,
        // matching the opening hour in the place's hours.
        val opens = Calendar.getInstance().apply { timeInMillis = pending()[0].extras.getLong("KEY_STORE_OPEN_NEXT_AT") }
        assertEquals(listOf(8, 0), listOf(opens.get(Calendar.HOUR_OF_DAY), opens.get(Calendar.MINUTE)))

        // runJobs returns how many jobs it ran, so exactly one open/close job is expected here.
        // After the close, the orders screen shows insightsRv in place of the order list.
        assertEquals(1, driver.runJobs("SetStoreOpenCloseService"))
        assertTrue(driver.settleUntil(10.0) { driver.find("insightsRv") != null && !driver.shown("leftRecyclerView") })
        // The close scheduled the opening.
        assertEquals(1, driver.runJobs("SetStoreOpenCloseService"))
        assertTrue(driver.settleUntil(10.0) { driver.shown("leftRecyclerView") })
    }

    @Test
    fun specialHoursLoadedAsThePlaceDoesKeepTheirSegmentsThroughAParcel() {
        // As Place builds them: the wrapper by date, then its segments added; the update dialog
        // gets it as a parcelled argument.
        val hours = SpecialHoursWrapper("2026-12-24")
        // The segment starts at the epoch and ends one hour (3,600,000 ms) later.
        hours.hoursSegmentList.add(HourSegment(Date(0), Date(3_600_000), 7))
        val parcel = Parcel.obtain()
        parcel.writeParcelable(hours, 0)
        // Rewinds the parcel so that the read starts at the data that was just written.
        parcel.setDataPosition(0)
        val restored = parcel.readParcelable<SpecialHoursWrapper>(SpecialHoursWrapper::class.java.classLoader)!!
        parcel.recycle()
        // The lists are compared element by element with equals, so every segment must come back
        // through the parcel.
        assertEquals(hours.hoursSegmentList, restored.hoursSegmentList)
    }
}
