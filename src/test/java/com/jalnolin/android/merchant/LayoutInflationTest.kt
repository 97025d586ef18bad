/*
 * Checks under Robolectric that a layout and a custom widget expose the view ids other code finds
 * them by: an hours row inflated on its own, and a PinCodeView that is filled with a PIN and then
 * cleared. Both tests use the application from RuntimeEnvironment as context and need no driver or
 * server.
 */
package com.jalnolin.android.merchant

import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import com.jalnolin.android.merchant.widgets.PinCodeView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LayoutInflationTest {
    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun hoursRowLayoutHasTheViewIdsTheCodeLooksUp() {
        // A FrameLayout parent with attachToRoot false gives the row its layout params without
        // adding it anywhere, so findViewById searches only the row.
        val row = LayoutInflater.from(context).inflate(R.layout.regular_hours_time_segment, FrameLayout(context), false)
        assertNotNull(row.findViewById<TextView>(ViewIds.hoursSegmentStartTimeText))
        assertNotNull(row.findViewById<TextView>(ViewIds.hoursSegmentEndTimeText))
        // The ids in ViewIds must equal the R.id values, or lookups through ViewIds would find
        // nothing.
        assertEquals(ViewIds.hoursSegmentStartTimeText, R.id.hoursSegmentStartTimeText)
    }

    @Test
    fun pinCodeViewShowsOneBoxPerDigit() {
        val view = PinCodeView(context, null)
        view.showPinCode("4821")
        val container = view.findViewById<LinearLayout>(ViewIds.horizontalWidgetContainer)
        // There is one box per digit, so "4821" gives four children, and index 1 holds the second
        // digit, "8".
        assertEquals(4, container.childCount)
        assertEquals("8", (container.getChildAt(1) as TextView).text.toString())
        view.clear()
        // clear removes the boxes instead of blanking them, so the count drops to zero.
        assertEquals(0, container.childCount)
    }
}
