/*
 * Runs three flows end to end against the stub server. In the first, feedback typed in help and
 * support is stored in the server's database. In the second, a hidden tap pattern on the completed
 * orders list opens DebugActivity, where a feature flag is overridden. In the third, internal
 * tools point the app's hosts at a second stub server. Each test signs in or launches through
 * AppDriver, waits with settleUntil for a screen or view, and then checks the server's JSON data,
 * its request log, or VariantStore directly.
 */
package com.jalnolin.android.merchant

import com.jalnolin.android.merchant.completed.CompletedJobsActivity
import com.jalnolin.android.merchant.debug.DebugActivity
import com.jalnolin.android.merchant.helpsupport.HelpSupportActivity
import com.jalnolin.android.merchant.login.InternalToolsActivity
import com.jalnolin.android.merchant.onboard.OnBoardActivity
import com.jalnolin.android.merchant.storesettings.StoreSettingsActivity
import com.jalnolin.android.merchant.variant.VariantName
import com.jalnolin.android.merchant.variant.VariantStore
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
import stubserver.StubServer
import java.io.File

/** Feedback, the debug flags and the internal tools' server switch, against the stub server. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
class FeedbackDebugToolsTest {

    private val driver = AppDriver()

    @After
    fun stop() = driver.stop()

    @Test
    fun typedFeedbackReachesTheServer() {
        driver.signIn()
        assertTrue(driver.openNavMenu())
        driver.click("helpSupportItem")
        assertTrue(driver.settleUntil(20.0) { driver.top() is HelpSupportActivity && driver.shown("helpSupportButton") })
        driver.click("helpSupportButton")
        assertTrue(driver.settleUntil(10.0) { driver.shows("Leave app feedback") })
        driver.tap("Leave app feedback")
        assertTrue(driver.settleUntil(10.0) { driver.shown("leaveFeedbackInput") })
        driver.type("leaveFeedbackInput", "The printer row is hard to find")
        driver.click("leaveFeedbackSubmitButton")
        // This is read lazily because the feedback node only appears once the stub server has
        // handled the app's submit request; until then the lookup gives null.
        val feedback = { driver.server.data.getAsJsonObject("database")?.getAsJsonObject("feedback") }
        // The test waits for two things: the feedback stored on the server and the input gone from
        // the screen, so the submit has finished on both sides.
        assertTrue(driver.settleUntil(20.0) { feedback() != null && !driver.shown("leaveFeedbackInput") })
        // single() fails unless exactly one message was stored, so a submit sent twice would fail
        // the test here.
        val message = feedback()!!.getAsJsonObject("messages").entrySet().single().value.asJsonObject
        assertEquals("The printer row is hard to find", message.get("message").asString)
        // The place id is the one that signIn() selects when called without a place name, so the
        // feedback is tied to the signed-in place.
        assertEquals("place-taco-mission", message.get("placeUuid").asString)
    }

    @Test
    fun aDebugFlagSwitchedOnShowsWhatItGoverns() {
        driver.signIn()
        assertTrue(driver.openNavMenu())
        driver.click("completedOrdersItem")
        assertTrue(driver.settleUntil(20.0) { driver.top() is CompletedJobsActivity && driver.shown("jobListRecyclerView") })
        // The list's last two days (39 and 38 days ago), tapped in turn nine times.
        val day = { ago: Int -> java.text.SimpleDateFormat("MM/dd/yy").format(java.util.Date(System.currentTimeMillis() - ago * 86_400_000L)) }
        // Swipes up at most eight times and stops as soon as the row 39 days back is visible.
        repeat(8) { if (!driver.shows(day(39))) driver.swipeUp("jobListRecyclerView") }
        // The taps alternate between the two rows. When it is 0, 2, 4, 6 or 8 the test taps day
        // 39, and when it is 1, 3, 5 or 7 it taps day 38, which gives five taps and four taps with
        // half a second between them.
        repeat(9) { driver.tap(day(if (it % 2 == 0) 39 else 38)); driver.settle(0.5) }
        assertTrue(driver.settleUntil(10.0) { driver.top() is DebugActivity && driver.shown("debugFeatureFlagValue") })
        // Taco Loco Mission does not allow auto-confirm; the first row's flag is that one.
        assertFalse(VariantStore.allowsAutoConfirm())
        // Opens the choice for the first row's flag, whose options include the "Override True"
        // entry tapped next.
        driver.click("debugFeatureFlagValue")
        assertTrue(driver.tap("Override True"))
        driver.settle(1.0)
        driver.back()
        // Going back from DebugActivity has to land on the completed orders screen it was opened
        // from.
        assertTrue(driver.settleUntil(10.0) { driver.top() is CompletedJobsActivity })
        assertTrue(driver.openNavMenu())
        driver.click("storePrinterItem")
        assertTrue(driver.settleUntil(20.0) { driver.top() is StoreSettingsActivity && driver.shown("autoConfirmSwitchCell") })
        // The check reads the override record in VariantStore rather than the state of the switch,
        // so it shows that the override was stored, not only that the row is drawn.
        assertTrue(VariantStore.hasOverride(VariantName.VARIANT_ALLOWS_AUTO_CONFIRM))
    }

    @Test
    fun anotherServerChosenInInternalToolsTakesTheNextCalls() {
        // Port 0 lets the system choose a free port, and the same data file gives the second
        // server the same accounts and places. The finally block stops it even when an assertion
        // fails.
        val second = StubServer.start(0, File("stubs/server-data.json"))
        try {
            driver.launch()
            assertTrue(driver.settleUntil(30.0) { driver.top() is OnBoardActivity && driver.shown("onBoardHelpButton") })
            driver.click("onBoardHelpButton")
            assertTrue(driver.settleUntil(10.0) { driver.shown("merchantSupportNumberLabel") })
            // A long press on the support number label is the way into InternalToolsActivity;
            // assertTrue fails the test if the label was not found.
            assertTrue(driver.longPress("merchantSupportNumberLabel"))
            assertTrue(driver.settleUntil(10.0) { driver.top() is InternalToolsActivity })
            driver.click("custom_env_switch")
            assertTrue(driver.settleUntil(5.0) { driver.shown("postal_main_host/computer_name") })
            // Both host fields are pointed at the second server, so every backend call, not only
            // login, goes there.
            driver.type("postal_main_host/computer_name", second.rootUrl)
            driver.type("wristband_host/computer_name", second.rootUrl)
            driver.back()
            // Confirming the dialog returns to onboarding, which now uses the new hosts.
            assertTrue(driver.tap("OK"))
            assertTrue(driver.settleUntil(20.0) { driver.top() is OnBoardActivity && driver.shown("firstPlayStoreLoginButton") })
            driver.click("firstPlayStoreLoginButton")
            assertTrue(driver.settleUntil(10.0) { driver.shown("emailInput") })
            driver.type("emailInput", "ana@tacoloco.example")
            driver.type("passwordInput", "taco-tuesday")
            driver.click("loginButton")
            assertTrue(driver.settleUntil(20.0) { driver.shown("placeName") })
            // The login request has to appear only in the second server's request log and not in
            // the driver's own server, which shows the switch took effect.
            assertTrue(second.requests.any { it.endsWith("/login_merchant") })
            assertFalse(driver.server.requests.any { it.endsWith("/login_merchant") })
        } finally {
            second.stop()
        }
    }
}
