/*
 * Drives the signed-in app through its navigation menu under Robolectric to check the help screen,
 * the food fight screen and logout, each test against the stub server the driver holds. Every test
 * signs in, opens a menu entry through open, then polls with settleUntil until the expected
 * activity or view appears. The paused looper mode queues main-thread work until the looper is
 * advanced, so checks wait through the driver rather than reading the screen at once. The pickup
 * test also reads the stub server's data to see what the app sent.
 */
package com.jalnolin.android.merchant

import android.webkit.WebView
import com.jalnolin.android.merchant.foodfight.FoodFightActivity
import com.jalnolin.android.merchant.helpsupport.HelpSupportActivity
import com.jalnolin.android.merchant.onboard.OnBoardActivity
import com.jalnolin.android.merchant.storemenu.StoreMenuActivity
import com.jalnolin.android.merchant.util.AppPreferences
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

/** Help and support, food fight and logout from the nav menu, against the stub server. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
class HelpFoodFightLogoutTest {

    private val driver = AppDriver()

    @After
    fun stop() = driver.stop()

    private fun open(entry: String) {
        // Fails at once if the nav menu does not open, so the click below cannot land on whatever
        // screen happens to be showing.
        assertTrue(driver.openNavMenu())
        driver.click(entry)
    }

    /**
     * Null when the view is missing or is not a WebView; the safe cast keeps the polls below from
     * throwing while the help screen is still loading.
     */
    private fun helpPage(): String? = (driver.find("helpCenterWebView") as? WebView)?.url

    @Test
    fun helpOpensEachSourcesPageAndItsOptions() {
        driver.signIn()
        open("helpSupportItem")
        assertTrue(driver.settleUntil(20.0) { driver.top() is HelpSupportActivity })
        assertEquals("https://support.delivery.example/merchant", helpPage())
        driver.click("helpSupportButton")
        // Both options of the help button's dialog must be on screen in the same settled check.
        assertTrue(driver.settleUntil(10.0) { driver.shows("Leave app feedback") && driver.shows("Contact support") })

        driver.tap("Not now")
        // The dialog must be gone before the nav menu is opened again.
        assertTrue(driver.settleUntil(10.0) { !driver.shows("Leave app feedback") })
        open("storeMenuItem")
        assertTrue(driver.settleUntil(30.0) { driver.top() is StoreMenuActivity && driver.shown("fabHelp") })
        driver.click("fabHelp")
        // The store menu's help button opens the same help screen at another page; the check only
        // needs that page's number somewhere in the URL.
        assertTrue(driver.settleUntil(20.0) { driver.top() is HelpSupportActivity && helpPage()?.contains("115002434983") == true })
    }

    @Test
    fun foodFightShowsTheServersDeliveries() {
        driver.signIn("Taco Loco Oakland")
        open("foodFightItem")
        assertTrue(driver.settleUntil(20.0) { driver.top() is FoodFightActivity && driver.shown("foodFightSubheader") })
        assertTrue(driver.textOf("foodFightSubheader")!!.startsWith("East Bay Food Share: Luis P picks up in"))
        // A place that already has a delivery shows it in the subheader and offers no pickup
        // request button.
        assertFalse(driver.shown("requestPickupButton"))
    }

    @Test
    fun foodFightPickupRequestReachesTheServer() {
        driver.signIn()
        open("foodFightItem")
        assertTrue(driver.settleUntil(20.0) { driver.top() is FoodFightActivity && driver.shown("requestPickupButton") })
        driver.click("requestPickupButton")
        assertTrue(driver.settleUntil(10.0) { driver.shown("foodFightDialogButton") })
        // The tablet turns with the dialog open: it keeps its weight options.
        driver.turnTablet()
        // The && short-circuits, so find and its !! run only once the button is shown again on the
        // recreated screen.
        assertTrue(driver.settleUntil(10.0) { driver.shown("foodFightDialogButton") && driver.find("foodFightDialogButton")!!.isEnabled })
        driver.click("foodFightDialogButton")
        assertTrue(driver.settleUntil(20.0) { driver.textOf("foodFightTitleTv") == "Pickup requested" })
        // Takes the first delivery of the first food fight entry in the stub server's data, where
        // the request is stored along with the weight option the dialog sent.
        val delivery = driver.server.data.getAsJsonArray("food_fight")[0].asJsonObject.getAsJsonArray("deliveries")[0].asJsonObject
        assertEquals("ONE_TO_THREE", delivery.getAsJsonObject("weight_option").get("value").asString)
        // After the request the subheader switches to the new delivery.
        assertTrue(driver.textOf("foodFightSubheader")!!.startsWith("Mission Neighborhood Pantry: Dana R"))
    }

    @Test
    fun logoutClearsTheSessionAndShowsOnboarding() {
        driver.signIn()
        open("logoutItem")
        assertTrue(driver.settleUntil(30.0) { driver.top() is OnBoardActivity })
        // The stored preferences, read with the top activity as context, must say signed out as
        // well as the screen showing onboarding.
        assertFalse(AppPreferences.from(driver.top()).isLoggedIn())
    }
}
