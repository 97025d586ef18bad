/*
 * Runs the launch, sign-in and onboarding paths through AppDriver against the stub server, from
 * the splash screen to the orders list. The tests check views shown by id name, the session stored
 * in AppPreferences and the top activity. The phone PIN test also stops the server and restarts it
 * on the same port, and then activates the PIN on the server side.
 */
package com.jalnolin.android.merchant

import com.jalnolin.android.merchant.jobs.JobListActivity
import com.jalnolin.android.merchant.onboard.OnBoardActivity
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

/** The start, sign-in and onboarding jobs, from the launcher against the stub server. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
class OnboardingTest {

    private val driver = AppDriver()

    @After
    fun stop() = driver.stop()

    @Test
    fun splashMovesOnToOnboardingWhenSignedOut() {
        driver.launch()
        // This runs right after launch and before any settle, while the splash is still on top.
        // The class is matched by simple name.
        assertEquals("SplashActivity", driver.top().javaClass.simpleName)
        assertTrue(driver.settleUntil { driver.shown("firstPlayStoreLoginButton") })
        assertTrue(driver.top() is OnBoardActivity)
    }

    @Test
    fun wrongPasswordShowsTheAppsError() {
        driver.logIn(password = "taco-monday")
        // The error title must be the app's own string resource, and a failed login must leave no
        // session stored.
        assertEquals(driver.app.getString(R.string.ob_error_invalid_credentials_title), driver.textOf("loginErrorTitleTv"))
        assertFalse(AppPreferences.from(driver.app).isLoggedIn)
    }

    @Test
    fun rightPasswordListsOnlyTheNearbyPlaces() {
        driver.logIn()
        // texts() yields pairs, and the second element of each pair is the shown text.
        val shown = driver.texts().map { it.second }
        assertTrue(shown.containsAll(listOf("Taco Loco Mission", "Taco Loco Oakland")))
        // This place belongs to the same account but must not be listed among the nearby places.
        assertFalse(shown.contains("Taco Loco Echo Park"))
    }

    @Test
    fun confirmingThePlaceStoresTheSessionAndOpensTheOrders() {
        driver.signIn()
        val prefs = AppPreferences.from(driver.app)
        assertTrue(prefs.isLoggedIn)
        // The default sign-in picks the place with this uuid, and its uuid is stored with the
        // session.
        assertEquals("place-taco-mission", prefs.placeUuid)
        assertTrue(driver.top() is JobListActivity)
    }

    @Test
    fun phonePinShowsTheServersPinAndGoesOnOnceActivated() {
        // Sign-in fails on a network error (the server is away for it), which offers sign-in by phone.
        driver.launch()
        assertTrue(driver.settleUntil { driver.shown("firstPlayStoreLoginButton") })
        driver.click("firstPlayStoreLoginButton")
        assertTrue(driver.settleUntil { driver.shown("emailInput") })
        // The port is kept so the server can listen on it again, where the app still points.
        val port = driver.server.port
        // With the server down, login fails with a network error instead of bad credentials, and
        // that error is what offers the phone route.
        driver.server.stop()
        driver.type("emailInput", "ana@tacoloco.example")
        driver.type("passwordInput", "taco-tuesday")
        driver.click("loginButton")
        assertTrue(driver.settleUntil { driver.shown("retryWithPhoneButton") })
        driver.server.listen(port)
        driver.click("retryWithPhoneButton")
        // The fourth digit is filled last, so text in it marks the whole PIN as shown.
        driver.settleUntil { !driver.textOf("pinDigitFour").isNullOrEmpty() }
        val pin = driver.server.latestPin
        // Joining the four digit boxes in order must give the PIN the server issued.
        assertEquals(pin, listOf("pinDigitOne", "pinDigitTwo", "pinDigitThree", "pinDigitFour").joinToString("") { driver.textOf(it)!! })
        // Settling well past a poll before activation checks that the app does not move on by
        // itself.
        driver.settle(1.0, 31_000)
        assertFalse(driver.shows("Taco Loco Mission"))

        // Activation on the server ties the PIN to this account, and the app's later polls pick
        // that up.
        driver.server.activatePin(pin, "ana@tacoloco.example")
        driver.settle(0.5, 31_000)
        // Signed in with the PIN, the tablet lists the places to pick from.
        assertTrue(driver.settleUntil { driver.shows("Taco Loco Mission") })
    }
}
