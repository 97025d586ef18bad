package com.jalnolin.android.merchant

import com.jalnolin.android.merchant.helpsupport.HelpSupportActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.LooperMode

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
        val feedback = { driver.server.data.getAsJsonObject("database")?.getAsJsonObject("feedback") }
        assertTrue(driver.settleUntil(20.0) { feedback() != null && !driver.shown("leaveFeedbackInput") })
        val message = feedback()!!.getAsJsonObject("messages").entrySet().single().value.asJsonObject
        assertEquals("The printer row is hard to find", message.get("message").asString)
        assertEquals("place-taco-mission", message.get("placeUuid").asString)
    }
}
