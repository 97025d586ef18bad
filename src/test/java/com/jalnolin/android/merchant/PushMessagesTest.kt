package com.jalnolin.android.merchant

import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.LooperMode

/** A pushed merchant message, shown in the app as it arrives. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
class PushMessagesTest {

    private val driver = AppDriver()

    @After
    fun stop() = driver.stop()

    @Test
    fun aMerchantMessageShowsAtOnceInTheClosedStoresList() {
        driver.logIn("cy@noodlebar.example", "hand-pulled")
        driver.pick("Noodle Bar Marina")
        assertTrue(driver.settleUntil(40.0) { driver.shows("Your weekly summary is ready") })
        driver.push("MERCHANT_MESSAGE", """{"remote_id": "note-3", "event_type": "PUSH_MESSAGE", "created_dt": 0, "expiry_dt": 0,
            "headline": "Menu check", "message": "Please check your menu today"}""")
        assertTrue(driver.texts().toString(), driver.settleUntil(5.0) { driver.shows("Please check your menu today") })
    }
}
