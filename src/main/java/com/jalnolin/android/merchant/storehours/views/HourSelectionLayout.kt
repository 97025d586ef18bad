/*
 * Holds up to two hour segments for a day, edited through a primary and a secondary
 * HoursTimeSegmentSelectorView. Every selector callback, the remove icon and setSegments first
 * write the stored segments and then run updateSegmentViews. That method rebinds both selectors,
 * limits the secondary to start after the primary ends, sets the add button and the secondary
 * section's visibility, and reports both segments to the listener. setEventsListener must be
 * called before any of these paths runs, because the listener is a lateinit field read on every
 * update.
 */
package com.jalnolin.android.merchant.storehours.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView

import androidx.constraintlayout.widget.ConstraintLayout

import com.jalnolin.android.merchant.R
import com.jalnolin.android.merchant.ViewIds
import com.jalnolin.android.merchant.util.extensions.showOrHide
import com.jalnolin.android.merchant.base.models.hours.HourSegment
import com.jalnolin.android.merchant.widgets.ProgressIndicatorButton

/**
 * Custom view that handles all the UI to add hour segments
 * Has a listener to receive callbacks when segments change
 */
class HourSelectionLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * Read on every update, so it must be set before setSegments or any selector callback runs;
     * otherwise updateSegmentViews throws.
     */
    private lateinit var listener: HourSegmentsListener
    private var primarySegment: HourSegment? = null
    /**
     * A secondary segment is kept only while a primary exists; updateSegmentViews drops it
     * otherwise.
     */
    private var secondarySegment: HourSegment? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_hours_selection, this, true)

        val removeHoursIv = findViewById<ImageView>(ViewIds.removeHoursIv)
        removeHoursIv.setOnClickListener {
            //nil out the second segment
            secondarySegment = null
            updateSegmentViews()
        }

        // Only reveals the secondary selector. No segment exists until a range is picked there,
        // and the next update hides the selector again if none was picked.
        findViewById<ProgressIndicatorButton>(ViewIds.addSecondaryHoursButton).apply {
            setOnClickListener {
                //The user wants to show the secondary segments section
                applySecondaryVisibility(show = true)
            }
        }

        findViewById<HoursTimeSegmentSelectorView>(ViewIds.primaryHourSegmentSelectorView).apply {
            setEventsListener(object :
                HoursTimeSegmentSelectorView.EventsListener {
                override fun onHourRangeSelected(openTime: String, closeTime: String) {
                    primarySegment = HourSegment.createHourSegment(openTime, closeTime)
                    updateSegmentViews()
                }

                // All-day stores the same default time as both open and close, and drops any
                // secondary segment.
                override fun onAllDaySelected() {
                    val defaultTime = context.getString(R.string.sh_default_store_open_time)
                    primarySegment = HourSegment.createHourSegment(defaultTime, defaultTime)
                    secondarySegment = null
                    updateSegmentViews()
                }
            })
        }

        findViewById<HoursTimeSegmentSelectorView>(ViewIds.secondaryHourSegmentSelectorView).apply {
            setEventsListener(object :
                HoursTimeSegmentSelectorView.EventsListener {
                override fun onHourRangeSelected(openTime: String, closeTime: String) {
                    secondarySegment = HourSegment.createHourSegment(openTime, closeTime)

                    updateSegmentViews()
                }

                //No Op for the secondary segment
                override fun onAllDaySelected() {}
            })
        }

        // Stays disabled until an update finds a primary segment.
        setAddButtonEnabled(false)
    }

    /**
     * The add button is shown only while the secondary selector and its remove icon are hidden,
     * and the reverse.
     */
    private fun applySecondaryVisibility(show: Boolean) {
        findViewById<ProgressIndicatorButton>(ViewIds.addSecondaryHoursButton).apply {
            showOrHide(show = !show)
        }

        findViewById<HoursTimeSegmentSelectorView>(ViewIds.secondaryHourSegmentSelectorView).apply {
            showOrHide(show = show)
        }

        findViewById<ImageView>(ViewIds.removeHoursIv).apply {
            showOrHide(show = show)
        }
    }

    private fun setAddButtonEnabled(enabled: Boolean) {
        findViewById<ProgressIndicatorButton>(ViewIds.addSecondaryHoursButton)?.apply {
            isEnabled = enabled
        }
    }

    private fun updateSegmentViews() {
        // Without a primary segment the secondary is discarded too, and the listener receives two
        // nulls.
        if (primarySegment == null) {
            secondarySegment = null
            setAddButtonEnabled(false)
            listener.onHourSegmentsUpdated(
                primaryHourSegment = null,
                secondaryHourSegment = null
            )

            return
        }

        // The main time selector segment
        val primarySegmentSelectorView = findViewById<HoursTimeSegmentSelectorView>(
            ViewIds.primaryHourSegmentSelectorView
        )

        // The optional secondary time selector segment
        val secondarySegmentSelectorView = findViewById<HoursTimeSegmentSelectorView>(
            ViewIds.secondaryHourSegmentSelectorView
        )

        // Grab the updated range
        val primaryRange = primarySegmentSelectorView.bindSegment(primarySegment)

        // Check if there's no second time range
        if (secondarySegment == null) {
            // With no secondary segment, the secondary selector is cleared and the primary
            // selector is reset instead of being end-limited.
            secondarySegmentSelectorView.bindSegment(null)
            primarySegmentSelectorView.reset()
        } else {
            val secondaryRange = secondarySegmentSelectorView.bindSegment(secondarySegment)

            // The two ranges are kept one step apart: if the secondary binds to (14, 20), the
            // primary may end at 13 at most.
            primarySegmentSelectorView.applyRange(
                end = secondaryRange.first - 1
            )
        }

        // In the same way, a primary bound to (3, 10) lets the secondary start at 11. This runs in
        // both branches, so the secondary selector is limited even while it is empty.
        secondarySegmentSelectorView.applyRange(
            start = primaryRange.second + 1
        )

        // No second segment can be added while the primary segment is open 24 hours.
        setAddButtonEnabled(primarySegment?.isOpen24Hours != true)
        // The secondary section shows only when a secondary segment exists, so a revealed but
        // unused selector is hidden again here.
        applySecondaryVisibility(show = secondarySegment != null)
        listener.onHourSegmentsUpdated(
            primaryHourSegment = primarySegment,
            secondaryHourSegment = secondarySegment
        )
    }

    fun setEventsListener(listener: HourSegmentsListener) {
        this.listener = listener
    }

    /**
     * Replaces both segments and notifies the listener at once through the normal update path.
     */
    fun setSegments(primarySegment: HourSegment?, secondarySegment: HourSegment?) {
        this.primarySegment = primarySegment
        this.secondarySegment = secondarySegment

        updateSegmentViews()
    }

    /**
     * Both arguments default to null.
     */
    interface HourSegmentsListener {
        fun onHourSegmentsUpdated(
            primaryHourSegment: HourSegment? = null,
            secondaryHourSegment: HourSegment? = null
        )
    }
}
