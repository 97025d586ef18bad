package com.jalnolin.android.merchant

import com.jalnolin.android.merchant.blocker.BlockerActivity
import com.jalnolin.android.merchant.jobs.JobListActivity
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

/** The migration guide from the nav menu and the partner store page, against the stub server. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
class MigrationPartnerStoreTest {

    private val driver = AppDriver()

    @After
    fun stop() = driver.stop()

    /** Signs in at Pizza Palace Sunset and opens the migration guide from the nav menu, at its first page. */
    private fun openGuide() {
        driver.logIn("ben@pizzapalace.example", "extra-cheese")
        driver.pick("Pizza Palace Sunset")
        assertTrue(driver.openNavMenu())
        // The entry shows once the place's migration details have loaded from the experiments.
        assertTrue(driver.click("uberMigrationItem"))
        assertTrue(driver.settleUntil(30.0) { driver.top() is BlockerActivity && driver.shows("Your store is moving to the new app") })
    }

    /** From the guide's first page to its questions page, the last, whose button ends the guide. */
    private fun pageToTheEnd() {
        driver.click("continueButton")
        assertTrue(driver.settleUntil(10.0) { driver.shown("continueButton") && !driver.shows("Your store is moving to the new app") })
        driver.click("continueButton")
        assertTrue(driver.settleUntil(20.0) { driver.top() is JobListActivity })
    }

    @Test
    fun theMigrationGuideOpensFromTheNavMenuAndPagesToItsEnd() {
        openGuide()
        pageToTheEnd()
        // Once closed, the guide does not open again by itself.
        driver.settle(3.0)
        assertTrue(driver.top() is JobListActivity)
    }

    @Test
    fun theMigrationGuideStartsAgainWhenTheTabletTurns() {
        openGuide()
        driver.click("continueButton")
        assertTrue(driver.settleUntil(10.0) { driver.shown("continueButton") && !driver.shows("Your store is moving to the new app") })
        driver.turnTablet()
        // The guide shows its first page again, and still pages to its end.
        assertTrue(driver.settleUntil(30.0) { driver.top() is BlockerActivity && driver.shows("Your store is moving to the new app") })
        pageToTheEnd()
    }

    @Test
    fun aPlaceWithoutTheMigrationExperimentHasNoGuideInTheNavMenu() {
        driver.signIn()
        assertTrue(driver.openNavMenu())
        assertTrue(driver.shown("partnerStoreItem"))
        assertFalse(driver.shown("uberMigrationItem"))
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
        assertTrue(headers.get("User-agent").asString.startsWith("MerchantAndroid 6.2.19 rv:60219 "))
    }
}
