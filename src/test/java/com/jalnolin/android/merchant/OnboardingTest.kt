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
import org.robolectric.annotation.LooperMode

/** The start, sign-in and onboarding jobs, from the launcher against the stub server. */
@RunWith(RobolectricTestRunner::class)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
class OnboardingTest {

    private val driver = AppDriver()

    @After
    fun stop() = driver.stop()

    private fun logInByEmail(password: String) {
        driver.launch()
        driver.settle(2.0)
        driver.click("firstPlayStoreLoginButton")
        driver.type("emailInput", "ana@tacoloco.example")
        driver.type("passwordInput", password)
        driver.click("loginButton")
        driver.settle(1.5)
    }

    @Test
    fun splashMovesOnToOnboardingWhenSignedOut() {
        driver.launch()
        assertEquals("SplashActivity", driver.top().javaClass.simpleName)
        driver.settle(2.0)
        assertTrue(driver.top() is OnBoardActivity)
        assertTrue(driver.find("firstPlayStoreLoginButton")!!.isShown)
    }

    @Test
    fun wrongPasswordShowsTheAppsError() {
        logInByEmail("taco-monday")
        assertEquals(driver.app.getString(R.string.ob_error_invalid_credentials_title), driver.textOf("loginErrorTitleTv"))
        assertFalse(AppPreferences.from(driver.app).isLoggedIn)
    }

    @Test
    fun rightPasswordListsOnlyTheNearbyPlaces() {
        logInByEmail("taco-tuesday")
        val shown = driver.texts().map { it.second }
        assertTrue(shown.containsAll(listOf("Taco Loco Mission", "Taco Loco Oakland")))
        assertFalse(shown.contains("Taco Loco Echo Park"))
    }

    @Test
    fun confirmingThePlaceStoresTheSessionAndOpensTheOrders() {
        driver.signIn()
        val prefs = AppPreferences.from(driver.app)
        assertTrue(prefs.isLoggedIn)
        assertEquals("place-taco-mission", prefs.placeUuid)
        assertTrue(driver.top() is JobListActivity)
    }

    @Test
    fun phonePinShowsTheServersPinAndGoesOnOnceActivated() {
        logInByEmail("taco-monday")
        driver.click("retryWithPhoneButton")
        driver.settle(1.5)
        val pin = driver.server.latestPin
        assertEquals(pin, listOf("pinDigitOne", "pinDigitTwo", "pinDigitThree", "pinDigitFour").joinToString("") { driver.textOf(it)!! })
        driver.settle(1.0, 31_000)
        assertFalse(driver.texts().any { it.second == "Taco Loco Mission" })

        driver.server.activatePin(pin, "ana@tacoloco.example")
        driver.settle(2.0, 31_000)
        assertTrue(driver.tap("Taco Loco Oakland"))
        driver.settle(0.5)
        driver.click("alertDialogPositiveButton")
        driver.settle(0.5)
        driver.click("confirmButton")
        driver.settle(2.0)
        assertTrue(AppPreferences.from(driver.app).isLoggedIn)
        assertTrue(driver.top() is JobListActivity)
    }
}
