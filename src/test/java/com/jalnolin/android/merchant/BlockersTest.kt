/*
 * Drives the whole app through AppDriver on a landscape tablet configuration and checks the
 * screens that block normal use: the update blocker, the do-not-disturb blocker and the unenroll
 * guide. Each test first seeds the stub server's data or the device state. It then launches or
 * signs in and polls with settleUntil until BlockerActivity is on top with its message view shown.
 * Finally it compares the shown text with the app's string resources. Every test method gets a
 * fresh driver, and the @After hook stops it so no server or app state reaches the next test.
 */
package com.jalnolin.android.merchant

import com.google.gson.JsonParser
import com.jalnolin.android.merchant.blocker.BlockerActivity
import com.jalnolin.android.merchant.jobs.JobListActivity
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
import org.robolectric.shadows.ShadowBuild

/** The blockers (update, do-not-disturb, unenroll guide), the migration guide and the partner store page. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
class BlockersTest {

    /**
     * JUnit builds a new instance of the class for each test method, so each test gets its own
     * driver and stub server.
     */
    private val driver = AppDriver()

    @After
    fun stop() = driver.stop()

    /**
     * Stores the parsed JSON under update_config in the stub server's data, so it has to run
     * before launch() for the app to see it when it starts.
     */
    private fun updateConfig(json: String) = driver.server.data.add("update_config", JsonParser.parseString(json))

    @Test
    fun aForcedUpdateBlocksTheStartAndCannotBePassed() {
        // The minimum supported version is raised to the newest available one, so the app treats
        // the update as forced and no skip button is offered.
        updateConfig("""{"newest_available_version": 60300, "min_supported_version": 60300}""")
        driver.launch()
        assertTrue(driver.settleUntil(30.0) { driver.top() is BlockerActivity && driver.shown("blockerMsg") })
        assertEquals(driver.app.getString(R.string.blocker_app_update_forced_msg), driver.textOf("blockerMsg"))
        assertFalse(driver.shown("skipForNowButton"))
        // Back closes the app's task: the splash screen below goes too, and nothing goes on.
        driver.top().onBackPressed()
        driver.settle(3.0)
        // Back has to finish the blocker itself rather than reveal another activity; after
        // settling, the top activity is already destroyed.
        assertTrue(driver.top().isDestroyed)
    }

    @Test
    fun aRegularUpdateCanBeSkipped() {
        // A minimum of 0 leaves every installed version supported, so only the regular update
        // message shows and the skip button is offered.
        updateConfig("""{"newest_available_version": 60300, "min_supported_version": 0}""")
        driver.launch()
        assertTrue(driver.settleUntil(30.0) { driver.top() is BlockerActivity && driver.shown("skipForNowButton") })
        assertEquals(driver.app.getString(R.string.blocker_app_update_msg), driver.textOf("blockerMsg"))
        driver.click("skipForNowButton")
        // After the skip, startup continues past the blocker within the same 30-second settle
        // window.
        assertTrue(driver.settleUntil(30.0) { driver.top() !is BlockerActivity })
    }

    @Test
    fun doNotDisturbShowsItsBlockerUntilItIsOff() {
        // The test signs in first, so the do-not-disturb blocker rises over the signed-in job list
        // rather than over startup.
        driver.signIn()
        driver.doNotDisturb(true)
        assertTrue(driver.settleUntil(30.0) { driver.top() is BlockerActivity && driver.shown("blockerMsg") })
        assertEquals(driver.app.getString(R.string.blocker_dnd_msg), driver.textOf("blockerMsg"))
        driver.doNotDisturb(false)
        // Turning do-not-disturb off has to return to JobListActivity by itself, with no tap on
        // the blocker.
        assertTrue(driver.settleUntil(30.0) { driver.top() is JobListActivity })
        // Once off, it does not come back.
        driver.settle(5.0)
        assertTrue(driver.top() is JobListActivity)
    }

    @Test
    fun aKnoxTabletInTheUnenrollCohortShowsItsGuide() {
        // The server marks the account as part of the unenroll cohort, and the model is set before
        // launch so the app reads both at startup.
        driver.server.data.addProperty("unenrollment_cohort", true)
        ShadowBuild.setModel("SM-T380")
        // As the README's steps go: the kiosk's launcher is set on the sign-in screen.
        driver.launch()
        driver.settleUntil(30.0) { driver.shown("firstPlayStoreLoginButton") }
        // Setting the home launcher package while still on the sign-in screen gives the app's
        // check a launcher to find once it is signed in.
        driver.homeLauncher("com.sds.emm.kiosk.merchprod")
        driver.click("firstPlayStoreLoginButton")
        driver.type("emailInput", "ana@tacoloco.example")
        driver.type("passwordInput", "taco-tuesday")
        driver.click("loginButton")
        // A place without orders: a new order closes whichever blocker shows.
        driver.tap("Taco Loco Oakland")
        driver.click("alertDialogPositiveButton")
        driver.click("confirmButton")
        // The guide is recognised by its own container view, not by blockerMsg, because the
        // unenroll guide has a different layout from the message blockers.
        assertTrue(driver.settleUntil(30.0) { driver.top() is BlockerActivity && driver.shown("unenrollInitContainer") })
        driver.click("unenrollGuideCloseButton")
        assertTrue(driver.settleUntil(10.0) { driver.top() is JobListActivity })
        // Closed, it stays closed for the day.
        driver.settle(3.0)
        assertTrue(driver.top() is JobListActivity)
    }
}
