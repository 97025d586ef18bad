package com.jalnolin.android.merchant

import com.google.gson.JsonParser
import com.jalnolin.android.merchant.blocker.BlockerActivity
import org.junit.After
import org.junit.Assert.assertEquals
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
    fun aRegularUpdateCanBeSkipped() {
        updateConfig("""{"newest_available_version": 60300, "min_supported_version": 0}""")
        driver.launch()
        assertTrue(driver.settleUntil(30.0) { driver.top() is BlockerActivity && driver.shown("skipForNowButton") })
        assertEquals(driver.app.getString(R.string.blocker_app_update_msg), driver.textOf("blockerMsg"))
        driver.click("skipForNowButton")
        assertTrue(driver.settleUntil(30.0) { driver.top() !is BlockerActivity })
    }
}
