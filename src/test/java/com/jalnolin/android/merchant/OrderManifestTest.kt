package com.jalnolin.android.merchant

import androidx.recyclerview.widget.RecyclerView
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

/** An order's manifest, opened from the orders screen, and what staff do on it, against the stub server. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
class OrderManifestTest {

    private val driver = AppDriver()

    @After
    fun stop() = driver.stop()

    private fun serverJob(uuid: String): JsonObject =
        driver.server.data.getAsJsonArray("jobs").map { it.asJsonObject }.first { it.get("uuid").asString == uuid }

    private fun serverOrder(uuid: String) = serverJob(uuid).getAsJsonObject("order")

    /** Signs in and opens the manifest of the order shown under this text. */
    private fun open(text: String) {
        driver.signIn()
        driver.settleUntil(20.0) { driver.shows(text) }
        driver.tap(text)
        assertTrue(driver.settleUntil(20.0) { driver.shown("manifestCustomerName") })
        // Its buttons answer once the manifest has opened out.
        driver.settle(1.0)
    }

    @Test
    fun aNewOrderShowsItsItemsCustomerAndTotals() {
        open("1001")
        assertEquals("Maria G", driver.textOf("manifestCustomerName"))
        assertEquals("Order #1001", driver.textOf("manifestHeaderOrderNumber"))
        assertTrue(driver.shows("Carne Asada Burrito") && driver.shows("Horchata") && driver.shows("\"No ice\""))
        val list = driver.find("manifestRecyclerView") as RecyclerView
        list.scrollToPosition(list.adapter!!.itemCount - 1)
        assertTrue(driver.settleUntil(5.0) { driver.shows("$29.02") })
        assertTrue(driver.shows("Accept"))
    }

    @Test
    fun acceptingWithALongerPrepTimeConfirmsTheOrder() {
        open("1001")
        assertEquals("Ready in 20", driver.textOf("adjustTimeSection"))
        driver.click("adjustTimePositiveButton")
        driver.click("adjustTimePositiveButton")
        driver.click("adjustTimeNegativeButton")
        assertEquals("Ready in 25", driver.textOf("adjustTimeSection"))
        driver.click("orderActionButton")
        assertTrue(driver.settleUntil(20.0) { serverOrder("job-1001").get("state").asString == "confirmed" })
        assertEquals(25, serverOrder("job-1001").get("prep_time_minutes").asInt)
        // The manifest now counts down to the ready time.
        assertTrue(driver.settleUntil(10.0) { driver.shown("confirmedCountdownButton") })
        assertTrue(driver.textOf("manifestHeaderCountdown")!!.matches(Regex("2[45]:\\d\\d")))
    }

    @Test
    fun aPreparedOrderIsMarkedReadyThenPickedUp() {
        open("998")
        driver.click("confirmedCountdownButton")
        assertTrue(driver.settleUntil(20.0) { serverOrder("job-0998").get("state").asString == "ready" })
        assertTrue(driver.settleUntil(10.0) { !driver.shown("manifestCustomerName") && driver.shows("Lee P") })
        driver.tap("Lee P")
        assertTrue(driver.settleUntil(20.0) { driver.shows("Picked up") })
        driver.click("orderActionButton")
        assertTrue(driver.settleUntil(20.0) { serverOrder("job-0998").has("complete_dt") })
        assertTrue(driver.settleUntil(10.0) { !driver.shows("Lee P") })
        assertFalse(driver.shows("998"))
    }
}
