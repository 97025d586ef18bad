/*
 * Tests store settings by changing the prep time, curbside handoff and courier pickup instructions
 * through the UI and checking the place entry at the stub server and the screens that show those
 * values. navigate opens the drawer and waits until it is open before clicking an item.
 * openStoreSettings waits until the settings values are on screen. reopenStoreSettings goes
 * through store hours first, so the settings screen is built again from loaded data rather than
 * kept from before.
 */
package com.jalnolin.android.merchant

import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import com.google.gson.JsonObject
import com.jalnolin.android.merchant.jobs.JobListActivity
import com.jalnolin.android.merchant.storehours.StoreHoursActivity
import com.jalnolin.android.merchant.storesettings.StoreSettingsActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.LooperMode

/** Store settings: the default prep time, curbside handoff and pickup instructions, saved to the place at the stub server. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
class StoreSettingsTest {

    private val driver = AppDriver()

    @After
    fun stop() = driver.stop()

    /**
     * Looked up on each read, so it reflects the server's current data for the Oakland place.
     */
    private val oakland: JsonObject
        get() = driver.server.data.getAsJsonArray("places").map { it.asJsonObject }.first { it.get("uuid").asString == "place-taco-oakland" }

    private fun navigate(item: String) {
        driver.click("custom_action_bar_nav_icon")
        val drawer = driver.find("drawer_layout") as DrawerLayout
        // Clicking before the drawer is open and the item is visible could miss the item, so both
        // are waited for.
        assertTrue(driver.settleUntil(20.0) { drawer.isDrawerOpen(GravityCompat.START) && driver.shown(item) })
        driver.click(item)
    }

    private fun openStoreSettings() {
        navigate("storePrinterItem")
        // A non-null defaultPrepTimeItemValue text shows that the settings values have been filled
        // in.
        assertTrue(driver.settleUntil(20.0) { driver.top() is StoreSettingsActivity && driver.textOf("defaultPrepTimeItemValue") != null })
    }

    /** Leaves store settings for store hours and opens them again from there. */
    private fun reopenStoreSettings() {
        navigate("storeHoursItem")
        assertTrue(driver.settleUntil(20.0) { driver.top() is StoreHoursActivity && driver.shown("updateRegularHoursButton") })
        driver.settle(1.0)
        openStoreSettings()
    }

    @Test
    fun theDefaultPrepTimeShowsAndAChangeReachesTheServerAndTheToolbar() {
        driver.signIn("Taco Loco Oakland")
        // Before any change, the orders screen toolbar shows the place's 20-minute prep time.
        assertTrue(driver.settleUntil(20.0) { driver.textOf("prepTimeTextView") == "20 minutes" })
        openStoreSettings()
        assertTrue(driver.settleUntil(10.0) { driver.textOf("defaultPrepTimeItemValue") == "20 minutes" })
        driver.click("defaultPrepTimeCell")
        assertTrue(driver.settleUntil(10.0) { driver.shows("25 minutes") })
        driver.tap("25 minutes")
        driver.click("defaultPrepTimeSaveButton")
        // A successful save shows the new value and hides the save button.
        assertTrue(driver.settleUntil(20.0) { driver.textOf("defaultPrepTimeItemValue") == "25 minutes" && !driver.shown("defaultPrepTimeSaveButton") })
        val details = oakland.getAsJsonObject("prep_time_details")
        // The prep time is stored under prep_time_details, as durationMinutes of the first
        // prepTimes entry.
        assertEquals(25, details.getAsJsonArray("prepTimes")[0].asJsonObject.get("durationMinutes").asInt)
        navigate("openOrdersItem")
        assertTrue(driver.settleUntil(20.0) { driver.top() is JobListActivity && driver.textOf("prepTimeTextView") == "25 minutes" })
    }

    @Test
    fun curbsideHandoffWithCustomerInstructionsIsSavedToThePlaceAndShownOnReopen() {
        driver.signIn()
        openStoreSettings()
        assertEquals("Disabled", driver.textOf("curbsideHandoffItemValue"))
        driver.click("curbsideHandoffCell")
        assertTrue(driver.settleUntil(10.0) { driver.shown("curbsideHandoffPickupSwitch") })
        driver.click("curbsideHandoffPickupSwitch")
        driver.click("curbsideHandoffContinueButton")
        assertTrue(driver.settleUntil(20.0) { driver.shown("customerInstructionsContainer") })
        driver.click("customerInstructionsContainer")
        assertTrue(driver.settleUntil(20.0) { driver.shown("instructionsInput") })
        driver.type("instructionsInput", "Park by the blue door")
        driver.click("instructionsSaveButton")
        assertTrue(driver.settleUntil(20.0) { driver.shown("curbsideHandoffSaveButton") })
        driver.click("curbsideHandoffSaveButton")
        // signIn without a place name leads to the Mission place, so that entry is the one
        // expected to change.
        val mission = driver.server.data.getAsJsonArray("places").map { it.asJsonObject }.first { it.get("uuid").asString == "place-taco-mission" }
        assertTrue(driver.settleUntil(20.0) { mission.get("customer_pickup_instructions")?.asString == "Park by the blue door" })
        // Curbside is turned on for pickups only; the delivery handoff stays in_store.
        assertEquals("curbside", mission.getAsJsonArray("pickup_handoff_options")[0].asString)
        assertEquals("in_store", mission.getAsJsonArray("delivery_handoff_options")[0].asString)

        reopenStoreSettings()
        assertTrue(driver.settleUntil(20.0) { driver.textOf("curbsideHandoffItemValue") == "Customer pickups only" })
        assertEquals("Park by the blue door", driver.textOf("customerInstructionsSubTitle"))
    }

    @Test
    fun courierPickupInstructionsAreSavedFromTheirRowAndShownOnReopen() {
        driver.signIn("Taco Loco Oakland")
        openStoreSettings()
        driver.click("postmateInstructionsCell")
        assertTrue(driver.settleUntil(20.0) { driver.shown("instructionsInput") })
        driver.type("instructionsInput", "Ask at the counter")
        driver.click("instructionsSaveButton")
        assertTrue(driver.settleUntil(20.0) { oakland.get("pickup_instructions")?.asString == "Ask at the counter" })
        // After a save, the row's subtitle shows the text and the input closes.
        assertTrue(driver.settleUntil(10.0) { driver.textOf("postmateInstructionsSubtitle") == "Ask at the counter" && !driver.shown("instructionsInput") })

        reopenStoreSettings()
        assertTrue(driver.settleUntil(20.0) { driver.textOf("postmateInstructionsSubtitle") == "Ask at the counter" })
    }
}
