/*
 * Covers the completed orders screen, the closed store's insight cards and notifications, pausing
 * new orders and the daily open prompt, all through AppDriver against the stub server. Helpers
 * turn day offsets into the days list's labels, sign in at one of the third account's places
 * through its confirm dialogs, and read places and their throttle status from the server's JSON.
 * openPrompt and answer work as a pair: the first brings a place to its open prompt and returns
 * that place's live JSON, and the second reads back the answer the app sent into it. Tests assert
 * both on screen text and on the server-side JSON that the app's requests changed.
 */
package com.jalnolin.android.merchant

import android.content.Intent
import android.view.View
import com.jalnolin.android.merchant.completed.CompletedJobsActivity
import com.jalnolin.android.merchant.curbside.util.DateUtils2
import com.jalnolin.android.merchant.jobs.JobListActivity
import com.google.gson.JsonObject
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
import java.util.TimeZone

/** Completed orders, the closed store's insight cards, pausing orders and the daily open prompt, against the stub server. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
class StoreDayTest {

    /**
     * Each test instance gets its own driver, and stop runs after every test.
     */
    private val driver = AppDriver()

    @After
    fun stop() = driver.stop()

    /** The days list's label for the day this many days ago. */
    private fun daysAgo(days: Int): String = SimpleDateFormat("MM/dd/yy", Locale.US)
            .format(Calendar.getInstance().apply { add(Calendar.DATE, -days) }.time)

    /** Opens an entry of the nav menu. */
    private fun nav(item: String) {
        driver.openNavMenu()
        driver.click(item)
    }

    private fun openCompletedOrders() {
        driver.signIn()
        nav("completedOrdersItem")
        // The Today entry showing is the sign that the days list has loaded.
        assertTrue(driver.settleUntil(20.0) { driver.top() is CompletedJobsActivity && driver.shows("Today") })
    }

    @Test
    fun aDayOfCompletedOrdersShowsItsRowsSalesCountAndAverage() {
        openCompletedOrders()
        // Taps the label for two days back, the day the first assertions expect to hold three
        // orders.
        driver.tap(daysAgo(2))
        assertTrue(driver.settleUntil(20.0) { driver.shows("Nora B") })
        assertTrue(driver.shows("Omar T") && driver.shows("Ivy L") && driver.shows("$16.55"))
        // The summary views show the day's totals: sales, the order count of 3, and the average.
        assertEquals("$50.18", driver.textOf("salesTextView"))
        assertEquals("3", driver.textOf("totalOrdersTextView"))
        assertEquals("$16.72", driver.textOf("averageOrderTextView"))
    }

    @Test
    fun aFetchedDayShowsWithoutTheServerAndAFailedDayIsRetried() {
        openCompletedOrders()
        driver.tap(daysAgo(2))
        assertTrue(driver.settleUntil(20.0) { driver.shows("Nora B") })
        // Keeps the port so the server can come back at the same address the app already uses.
        val port = driver.server.port
        driver.server.stop()
        // With the server stopped, the day three back cannot load and shows the retry button.
        driver.tap(daysAgo(3))
        assertTrue(driver.settleUntil(20.0) { driver.shown("completedJobsFailedRetryButton") })
        // A day before yesterday, once fetched, is kept on the tablet.
        driver.tap(daysAgo(2))
        assertTrue(driver.settleUntil(20.0) { driver.shows("Nora B") })
        // The day that never loaded still fails, so only days that were fetched are kept.
        driver.tap(daysAgo(3))
        assertTrue(driver.settleUntil(20.0) { driver.shown("completedJobsFailedRetryButton") })
        // Once the server listens again, retry loads the day. It has no completed orders, so the
        // empty label replaces the retry button.
        driver.server.listen(port)
        driver.click("completedJobsFailedRetryButton")
        assertTrue(driver.settleUntil(20.0) { driver.shown("noCompletedJobsLabel") && !driver.shown("completedJobsFailedRetryButton") })
    }

    @Test
    fun anOrderPickedUpDuringTheRunIsListedToday() {
        // The order is seeded in the ready state before sign-in, so its action is available when
        // it is opened.
        val job = driver.server.addOrder(driver.newOrder("place-taco-mission", "Kim T").apply { getAsJsonObject("order").addProperty("state", "ready") })
        driver.signIn()
        assertTrue(driver.settleUntil(20.0) { driver.shows("Kim T") })
        driver.tap("Kim T")
        assertTrue(driver.settleUntil(20.0) { driver.shows("Picked up") })
        driver.click("orderActionButton")
        // The action is confirmed by the server's order gaining complete_dt.
        assertTrue(driver.settleUntil(20.0) { job.getAsJsonObject("order").has("complete_dt") })
        // This wait is not asserted; it only lets the order leave the live list before navigating
        // away.
        driver.settleUntil(10.0) { !driver.shows("Kim T") }
        nav("completedOrdersItem")
        assertTrue(driver.settleUntil(20.0) { driver.top() is CompletedJobsActivity && driver.shows("Kim T") })
        // Only the order completed during the run counts for today.
        assertEquals("1", driver.textOf("totalOrdersTextView"))
    }

    @Test
    fun aCompletedOrderOpensReadOnlyWithItsItemsAndTotals() {
        openCompletedOrders()
        driver.tap(daysAgo(2))
        assertTrue(driver.settleUntil(20.0) { driver.shows("Nora B") })
        driver.tap("Nora B")
        assertTrue(driver.settleUntil(20.0) { driver.shown("completedJobManifestCustomerName") })
        // A fixed settle after the view first shows, before its text is read.
        driver.settle(1.0)
        assertEquals("Nora B", driver.textOf("completedJobManifestCustomerName"))
        assertTrue(driver.shows("Carne Asada Burrito") && driver.shows("Horchata"))
    }

    /** Signs in as the data file's third account and confirms one of its places; [ready] tells when its screen shows. */
    private fun signInAtNoodleBar(place: String, ready: () -> Boolean) {
        driver.logIn("cy@noodlebar.example", "hand-pulled")
        driver.tap(place)
        // Either a dialog or the confirm button may come first; the dialog is dismissed only when
        // it is shown.
        driver.settleUntil { driver.shown("alertDialogPositiveButton") || driver.shown("confirmButton") }
        if (driver.shown("alertDialogPositiveButton")) driver.click("alertDialogPositiveButton")
        driver.settleUntil { driver.shown("confirmButton") }
        driver.click("confirmButton")
        // ready is checked together with the job list being on top, so each caller supplies its
        // own readiness sign.
        assertTrue(driver.settleUntil { driver.top() is JobListActivity && ready() })
    }

    @Test
    fun theClosedStoreShowsInsightCardsFromTheServersMetrics() {
        signInAtNoodleBar("Noodle Bar Marina") { driver.shows("Key stats") }
        // Yesterday's two orders against one the same day a week before.
        assertTrue(driver.settleUntil(20.0) { driver.textOf("cr_value_orders") == "2" })
        // Gross and net sales differ here by $2.99.
        assertEquals("$37.20", driver.textOf("cr_value_gross_sales"))
        assertEquals("$34.21", driver.textOf("cr_value_net_sales"))
        driver.tap("7 days")
        // After picking the 7 days range, the key stats are read in screen order.
        assertTrue(driver.settleUntil(5.0) { keyStats() == listOf("03:00", "16:42", "88%") })
        assertEquals(View.VISIBLE, driver.find("keystat_graph")!!.visibility)
    }

    @Test
    fun aNewDayFetchesTheCardsAfresh() {
        signInAtNoodleBar("Noodle Bar Marina") { driver.shows("Key stats") }
        assertTrue(driver.settleUntil(20.0) { driver.textOf("cr_value_orders") == "2" })
        // An ISO UTC timestamp exactly 24 hours back, formatted with US digits.
        val dayAgo = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }
                .format(Date(System.currentTimeMillis() - 86_400_000L))
        // The order is both created and completed a day ago, so it counts in yesterday's cards
        // only once they are fetched again.
        driver.server.addOrder(driver.newOrder("place-noodle-marina", "Guest 10").apply {
            addProperty("created_dt", dayAgo)
            getAsJsonObject("order").addProperty("complete_dt", dayAgo)
        })
        // The date-change broadcast makes the cards refetch, so the order count goes from 2 to 3.
        driver.app.sendBroadcast(Intent(Intent.ACTION_DATE_CHANGED))
        assertTrue(driver.settleUntil(20.0) { driver.textOf("cr_value_orders") == "3" })
    }

    @Test
    fun theClosedStoreListsItsNotificationsWithoutAlerting() {
        signInAtNoodleBar("Noodle Bar Marina") { driver.shows("Key stats") }
        assertTrue(driver.settleUntil(40.0) { driver.shows("Your weekly summary is ready") })
        // The notification is listed on the closed store screen without the order notification
        // screen coming up.
        assertFalse(driver.shown("order_notification_screen"))
        driver.tap("Your weekly summary is ready")
        assertTrue(driver.settleUntil(20.0) { driver.top() is CompletedJobsActivity })
    }

    /**
     * driver.texts() gives pairs of id name and text; this keeps the texts of every keystat_value
     * view in order.
     */
    private fun keyStats() = driver.texts().filter { it.first == "keystat_value" }.map { it.second }

    /**
     * first throws if no place has the uuid. It returns the live JSON object, so later reads see
     * the app's updates.
     */
    private fun place(uuid: String) = driver.server.data.getAsJsonArray("places").map { it.asJsonObject }.first { it.get("uuid").asString == uuid }

    /**
     * Null until the place has a throttle_status object.
     */
    private fun throttle(): JsonObject? = place("place-taco-mission").getAsJsonObject("throttle_status")

    @Test
    fun pausingOrdersSetsItAtTheServerAndShowsPausedUntilResumed() {
        driver.signIn()
        assertTrue(driver.settleUntil(20.0) { driver.textOf("prepTimeTextView") == "Accepting orders" })
        driver.click("prepTimeView")
        assertTrue(driver.settleUntil(10.0) { driver.shows("Pause new orders") })
        driver.tap("Pause new orders")
        // The safe-call chain gives null while throttle_status or is_accepting is missing, and
        // null never equals false, so the wait ends only once the server has recorded the pause.
        assertTrue(driver.settleUntil(20.0) { throttle()?.get("is_accepting")?.asBoolean == false })
        // For the place's reject time.
        assertEquals(30, throttle()!!.get("throttle_end_minutes").asInt)
        assertTrue(driver.settleUntil(10.0) { driver.textOf("prepTimeTextView") == "Orders paused" })
        driver.click("prepTimeView")
        assertTrue(driver.settleUntil(10.0) { driver.shows("Resume orders") })
        driver.tap("Resume orders")
        // By this point throttle_status exists, hence the non-null assertion.
        assertTrue(driver.settleUntil(20.0) { throttle()!!.get("is_accepting").asBoolean })
        assertTrue(driver.settleUntil(10.0) { driver.textOf("prepTimeTextView") == "Accepting orders" })
    }

    /** Signs in at the place whose server asks the daily open prompt, and waits for the prompt; new orders wait meanwhile. */
    private fun openPrompt(): JsonObject {
        // This place is ready once its left list shows, before the prompt appears.
        signInAtNoodleBar("Noodle Bar Hayes") { driver.shown("leftRecyclerView") }
        assertTrue(driver.settleUntil(40.0) { driver.shown("positiveActionButton") && driver.textOf("blockerTitleText") == "Your store is open" })
        // The paused-orders check does not take its place.
        driver.settle(3.0)
        assertEquals("Your store is open", driver.textOf("blockerTitleText"))
        val hayes = place("place-noodle-hayes")
        // While the prompt waits, the place is not accepting orders.
        assertFalse(hayes.getAsJsonObject("throttle_status").get("is_accepting").asBoolean)
        return hayes
    }

    /**
     * Expects exactly one recorded answer. None or several give null, so the equality checks then
     * fail.
     */
    private fun answer(place: JsonObject) = place.getAsJsonObject("open_prompt_answers")?.entrySet()?.singleOrNull()?.value?.asString

    @Test
    fun theOpenPromptShowsWhenTheServerAsksAndTheAnswerReachesIt() {
        val hayes = openPrompt()
        driver.click("positiveActionButton")
        assertTrue(driver.settleUntil(20.0) { answer(hayes) == "open" })
        // Answering open records open and turns order accepting back on.
        assertTrue(driver.settleUntil(10.0) { hayes.getAsJsonObject("throttle_status").get("is_accepting").asBoolean })
        assertFalse(driver.shown("order_notification_screen"))
    }

    @Test
    fun closedTodayClosesTheStoreForTheDay() {
        val hayes = openPrompt()
        driver.click("negativeActionButton")
        assertTrue(driver.settleUntil(20.0) { answer(hayes) == "closed" })
        // Answering closed records closed and puts a special-hours entry marked closed first in
        // the list.
        assertTrue(hayes.getAsJsonArray("special_hours")[0].asJsonObject.get("is_closed").asBoolean)
        // The store now counts as closed: the insight cards take the orders' place.
        assertTrue(driver.settleUntil(20.0) { driver.shows("Store hours") })
    }

    @Test
    fun aPersianDisplayLanguageStillSendsLatinDigitTimestamps() {
        // The default locale is saved and restored in finally, so later tests keep their own.
        val saved = Locale.getDefault()
        // Under fa-IR, default-locale formatting can produce non-Latin digits; the epoch must
        // still format as this Latin-digit UTC string.
        Locale.setDefault(Locale.forLanguageTag("fa-IR"))
        try {
            // The completed orders request sends its day bounds in this form.
            assertEquals("1970-01-01T00:00:00Z", DateUtils2.formatIsoTimestamp(Date(0)))
        } finally {
            Locale.setDefault(saved)
        }
    }
}
