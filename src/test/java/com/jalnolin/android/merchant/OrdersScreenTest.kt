/*
 * Tests the live orders screen after sign-in: which orders land in which column, new and cancelled
 * orders arriving through the heartbeat poll, the nav menu, the empty state, and network status
 * across a Wi-Fi to cellular handover. textsIn collects every TextView text under a view found by
 * id name, so the column checks read what is drawn, not the adapter data. nextPoll lets the next
 * poll pass so that server-side changes reach the app. An escalation to the overlay needs one more
 * poll after the changes have arrived. The handover test skips the UI and calls the connectivity
 * callback directly.
 */
package com.jalnolin.android.merchant

import android.app.Notification
import android.app.NotificationManager
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.jalnolin.android.merchant.storemenu.StoreMenuActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.LooperMode

/** The live orders screen, signed in as the README's first account, against the stub server. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
class OrdersScreenTest {

    private val driver = AppDriver()

    @After
    fun stop() = driver.stop()

    /** The texts shown inside the view with this id name. */
    private fun textsIn(idName: String): List<String> {
        val found = mutableListOf<String>()
        // The walk is depth first, so texts come in layout order. The !! below fails the test if
        // no view has the id.
        fun walk(view: View) {
            if (view is TextView) found += view.text.toString()
            if (view is ViewGroup) (0 until view.childCount).forEach { walk(view.getChildAt(it)) }
        }
        walk(driver.find(idName)!!)
        return found
    }

    /** Lets the heartbeat's next poll come and go. */
    private fun nextPoll() = driver.settle(1.0, 35_000)

    @Test
    fun showsThePlacesOpenOrdersInTheirColumns() {
        driver.signIn()
        // Waits until the left column holds 998 before reading both columns.
        driver.settleUntil(20.0) { textsIn("leftRecyclerView").contains("998") }
        val left = textsIn("leftRecyclerView")
        val right = textsIn("rightRecyclerView")
        assertTrue(left.containsAll(listOf("1001", "1002", "998")))
        assertTrue(right.contains("995"))
        // 998 must not appear in both columns.
        assertFalse(right.contains("998"))
    }

    @Test
    fun ordersAddedAtTheServerArriveWithTheOverlayTheSoundAndANotification() {
        driver.signIn()
        val numbers = listOf("Sam R", "Kim T").map {
            // Each added order's number, as the server assigned it, is kept so the left column can
            // be searched for it.
            driver.server.addOrder(driver.newOrder("place-taco-mission", it)).getAsJsonObject("order").get("order_number").asString
        }
        nextPoll()
        assertTrue(driver.settleUntil(20.0) { textsIn("leftRecyclerView").containsAll(numbers) })
        // New orders that wait past the grace period escalate.
        nextPoll()
        assertTrue(driver.settleUntil(20.0) { driver.shown("order_notification_screen") })
        // The overlay counts every waiting new order, which is four here and not only the two
        // added. Only the leading count is checked.
        assertTrue(driver.textOf("orderLabelTextView")!!.startsWith("4 "))
        // At least one of the driver's media players must be playing the alert.
        assertTrue(driver.players.any { it.isPlaying })
        // Robolectric's shadow of NotificationManager keeps the posted notifications so they can
        // be inspected.
        val notifications = shadowOf(driver.app.getSystemService(NotificationManager::class.java))
        assertTrue(driver.settleUntil(10.0) {
            notifications.allNotifications.any { it.extras.getCharSequence(Notification.EXTRA_TITLE).toString() == "4 new orders" }
        })
    }

    @Test
    fun ordersCancelledAtTheServerShowAsCancelled() {
        driver.signIn()
        val job = driver.server.addOrder(driver.newOrder("place-taco-mission", "Sam R"))
        nextPoll()
        // Cancels the added order and two existing ones at the server, with the customer as the
        // reason.
        listOf(job.get("uuid").asString, "job-1001", "job-1002").forEach { driver.server.cancelOrder(it, "customer") }
        nextPoll()
        assertTrue(driver.settleUntil(20.0) { textsIn("leftRecyclerView").none { it == "1001" || it == "1002" } })
        // Once the cancellation has waited past the grace period, the overlay tells of it.
        nextPoll()
        assertTrue(driver.settleUntil(20.0) { driver.shown("order_notification_screen") })
        // The label names the added order's number.
        assertEquals("#${job.getAsJsonObject("order").get("order_number").asString} was cancelled", driver.textOf("orderLabelTextView"))
    }

    @Test
    fun navMenuEntriesStartTheirScreens() {
        driver.signIn()
        assertTrue(driver.openNavMenu())
        // The menu header shows the signed-in place's address.
        assertEquals("2101 Mission St", driver.textOf("placeAddress"))
        driver.click("storeMenuItem")
        assertTrue(driver.settleUntil(20.0) { driver.top() is StoreMenuActivity })
    }

    @Test
    fun anEmptyPlaceShowsTheEmptyState() {
        driver.signIn(place = "Taco Loco Oakland")
        assertTrue(textsIn("leftRecyclerView").contains(driver.app.getString(R.string.orders_view_empty_preparing)))
        // No order numbers show, taking them as all-digit texts of three or more characters.
        assertFalse(textsIn("leftRecyclerView").any { it.all(Char::isDigit) && it.length >= 3 })
    }

    @Test
    fun aWifiToCellularHandoverStaysConnected() {
        // Creating the view model registers a network callback. The newest callback on the shadow
        // is taken as its own.
        val viewModel = com.jalnolin.android.merchant.network.NetworkStatusViewModel(driver.app)
        val manager = driver.app.getSystemService(android.net.ConnectivityManager::class.java)
        val callback = shadowOf(manager).networkCallbacks.last()
        val wifi = org.robolectric.shadows.ShadowNetwork.newInstance(101)
        val cellular = org.robolectric.shadows.ShadowNetwork.newInstance(102)
        // Cellular becomes available before Wi-Fi is lost, so one network is up the whole time.
        callback.onAvailable(wifi)
        callback.onAvailable(cellular)
        callback.onLost(wifi)
        // With the looper paused, queued main-thread work runs only when it is idled, so it is
        // idled before the value is read.
        shadowOf(driver.app.mainLooper).idle()
        assertTrue(viewModel.getNetworkLiveData().value!!.isConnected())
    }
}
