package com.jalnolin.android.merchant

import com.google.gson.JsonParser
import com.jalnolin.android.merchant.blocker.BlockerActivity
import com.jalnolin.android.merchant.jobs.JobListActivity
import com.jalnolin.android.merchant.onboard.OnBoardActivity
import com.jalnolin.android.merchant.partnerstore.PartnerStoreActivity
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

/** The blockers (update, do-not-disturb, unenroll guide), the migration guide and the partner store page. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
class BlockersTest {

    private val driver = AppDriver()

    @After
    fun stop() = driver.stop()

    private fun updateConfig(json: String) = driver.server.data.add("update_config", JsonParser.parseString(json))

    @Test
    fun aForcedUpdateBlocksTheStartAndCannotBePassed() {
        updateConfig("""{"newest_available_version": 60300, "min_supported_version": 60300}""")
        driver.launch()
        assertTrue(driver.settleUntil(30.0) { driver.top() is BlockerActivity && driver.shown("blockerMsg") })
        assertEquals(driver.app.getString(R.string.blocker_app_update_forced_msg), driver.textOf("blockerMsg"))
        assertFalse(driver.shown("skipForNowButton"))
        // Back leaves the app rather than going on to it.
        driver.top().onBackPressed()
        driver.settle(2.0)
        assertTrue(driver.top().isFinishing || driver.top().isDestroyed)
        assertFalse(driver.top() is OnBoardActivity)
    }

    @Test
    fun aRegularUpdateCanBeSkipped() {
        updateConfig("""{"newest_available_version": 60300, "min_supported_version": 0}""")
        driver.launch()
        assertTrue(driver.settleUntil(30.0) { driver.top() is BlockerActivity && driver.shown("skipForNowButton") })
        assertEquals(driver.app.getString(R.string.blocker_app_update_msg), driver.textOf("blockerMsg"))
        driver.click("skipForNowButton")
        assertTrue(driver.settleUntil(30.0) { driver.top() !is BlockerActivity })
    }

    @Test
    fun doNotDisturbShowsItsBlockerUntilItIsOff() {
        driver.signIn()
        driver.doNotDisturb(true)
        assertTrue(driver.settleUntil(30.0) { driver.top() is BlockerActivity && driver.shown("blockerMsg") })
        assertEquals(driver.app.getString(R.string.blocker_dnd_msg), driver.textOf("blockerMsg"))
        driver.doNotDisturb(false)
        assertTrue(driver.settleUntil(30.0) { driver.top() is JobListActivity })
        // Once off, it does not come back.
        driver.settle(3.0)
        assertTrue(driver.top() is JobListActivity)
    }

    @Test
    fun aKnoxTabletInTheUnenrollCohortShowsItsGuide() {
        driver.server.data.addProperty("unenrollment_cohort", true)
        driver.homeLauncher("com.sds.emm.kiosk.merchprod")
        driver.signIn()
        assertTrue(driver.settleUntil(30.0) { driver.top() is BlockerActivity && driver.shown("unenrollInitContainer") })
    }

    @Test
    fun aKnoxTabletOutsideTheCohortGoesOn() {
        driver.homeLauncher("com.sds.emm.kiosk.merchprod")
        driver.signIn()
        driver.settle(5.0)
        assertTrue(driver.top() is JobListActivity)
    }

    @Test
    fun theMigrationGuideOpensFromTheNavMenuAndPagesToItsEnd() {
        driver.server.data.getAsJsonArray("experiments").add(JsonParser.parseString("""
            {"id": "merchant_uber_migration_details", "name": "Migration guide", "segment": "all",
             "data": {"state_color": "green", "carousel_intro_title": "Your store is moving to the new app"}}"""))
        driver.signIn()
        assertTrue(driver.openNavMenu())
        driver.click("uberMigrationItem")
        assertTrue(driver.settleUntil(30.0) { driver.top() is BlockerActivity && driver.shows("Your store is moving to the new app") })
        driver.click("continueButton")
        // The questions page is the last; its button ends the guide.
        assertTrue(driver.settleUntil(10.0) { driver.shown("continueButton") && !driver.shows("Your store is moving to the new app") })
        driver.click("continueButton")
        assertTrue(driver.settleUntil(20.0) { driver.top() is JobListActivity })
    }

    @Test
    fun thePartnerStorePageArrivesWithTheAppsHeaders() {
        driver.signIn()
        assertTrue(driver.openNavMenu())
        driver.click("partnerStoreItem")
        assertTrue(driver.settleUntil(20.0) { driver.top() is PartnerStoreActivity && driver.server.data.has("web_visits") })
        val visit = driver.server.data.getAsJsonArray("web_visits")[0].asJsonObject
        assertEquals("https://jalnolin-merchant-store-prod.myshopify.com/", visit.get("url").asString)
        val headers = visit.getAsJsonObject("headers")
        assertTrue(headers.get("Authorization").asString.isNotEmpty())
        assertTrue(headers.has("Accept-language"))
        assertTrue(headers.get("User-agent").asString.isNotEmpty())
    }
}
