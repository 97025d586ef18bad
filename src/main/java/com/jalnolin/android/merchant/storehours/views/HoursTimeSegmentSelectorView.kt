/*
 * A pair of drop-downs for choosing one day's open and close time from a fixed list of strings
 * loaded from resources, where index 0 stands for all day. Each pick stores its index, reports
 * either an all-day choice or a valid open-close range to the listener, and then recomputes both
 * adapters' windows. Those windows keep the open list ending before the chosen close and the close
 * list starting after the chosen open. applyRange narrows the outer bounds and bindSegment loads
 * an existing segment. setEventsListener must run before the first pick reaches notifyListener,
 * because the listener field is lateinit.
 */
package com.jalnolin.android.merchant.storehours.views

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.util.Pair
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.jalnolin.android.merchant.R
import com.jalnolin.android.merchant.ViewIds
import com.jalnolin.android.merchant.base.models.hours.HourSegment
import com.jalnolin.android.merchant.curbside.util.LocaleUtils
import com.jalnolin.android.merchant.curbside.util.formatToString
import com.jalnolin.android.merchant.view.TimeDropDownView
import java.text.SimpleDateFormat
import kotlin.math.max

class HoursTimeSegmentSelectorView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    interface EventsListener {
        fun onAllDaySelected()
        fun onHourRangeSelected(openTime: String, closeTime: String)
    }

    companion object {
        private val TAG = HoursTimeSegmentSelectorView::class.java.name
    }

    private lateinit var listener: EventsListener
    private val choices: MutableList<String> = mutableListOf()
    /**
     * A value of -1 means nothing is chosen; any other value indexes into choices.
     */
    private var selectedOpen: Int = -1
    private var selectedClose: Int = -1


    /**
     * Outer bounds set by setupAdapters and applyRange; updateAdapters derives each adapter's
     * window from them.
     */
    private var rangeStart: Int = 0
    private var rangeEnd: Int = 0

    private lateinit var openTimeAdapter: HourSegmentAdapter
    private lateinit var closeTimeAdapter: HourSegmentAdapter

    /**
     * Index of the last choice, for example 9 when ten strings are loaded.
     */
    private var maxIndex: Int = 0


    init {
        LayoutInflater.from(context)
            .inflate(R.layout.layout_hours_time_segment, this, true)

        choices.addAll(resources.getStringArray(R.array.sh_hour_segment_choices))
        maxIndex = choices.count() - 1

        // Order matters: the adapters need maxIndex, and updateAdapters needs both adapters and
        // the inflated views.
        setupAdapters()
        setupListeners()
        updateAdapters()
    }

    private fun notifyListener() {
        // All day is checked before the range test, so selectedClose is ignored when open is index
        // 0.
        if (selectedOpen == 0) {
            Log.d(TAG, "All day selected")
            listener.onAllDaySelected()
        } else if (isValidRange()) {
            val openTimeSelected = choices[selectedOpen]
            val closeTimeSelected = choices[selectedClose]

            Log.d(TAG, "Valid Hour Range selected: $openTimeSelected to $closeTimeSelected")

            listener.onHourRangeSelected(openTimeSelected, closeTimeSelected)
        }
    }


    private fun setupAdapters() {
        rangeStart = 0
        rangeEnd = maxIndex

        // With maxIndex 9 the open window is 0 to 8 and the close window is 2 to 9.
        openTimeAdapter = HourSegmentAdapter(context, choices, rangeStart, rangeEnd - 1)
        findViewById<TimeDropDownView>(ViewIds.openTimeTv).setAdapter(openTimeAdapter)

        val allDay = 2
        closeTimeAdapter = HourSegmentAdapter(context, choices, allDay, rangeEnd)
        findViewById<TimeDropDownView>(ViewIds.closeTimeTv).setAdapter(closeTimeAdapter)
    }

    fun reset() {
        // Passing -1 for both bounds leaves the full bounds that setupAdapters restores.
        applyRange(-1, -1)
    }

    private fun setupListeners() {
        findViewById<TimeDropDownView>(ViewIds.openTimeTv).setOnItemSelectedListener(object : TimeDropDownView.ItemSelectedListener{
            override fun onItemSelected(position: Int) {
                // Picking the same position again is ignored, so the listener and adapters are not
                // refreshed for it.
                if (selectedOpen != position) {
                    selectedOpen = position
                    notifyListener()
                    updateAdapters()
                }
            }
        })

        findViewById<TimeDropDownView>(ViewIds.closeTimeTv).setOnItemSelectedListener(
            object : TimeDropDownView.ItemSelectedListener {
                override fun onItemSelected(position: Int) {
                    if (selectedClose != position) {
                        selectedClose = position
                        notifyListener()
                        updateAdapters()
                    }
                }
            }
        )

    }

    private fun setCloseTimeEnabled(enabled: Boolean) {
        val txt = findViewById<TimeDropDownView>(ViewIds.closeTimeTv)
        val color = when (enabled) {
            true -> R.color.text_color_default
            false -> R.color.text_color_secondary
        }

        txt.setHintTextColor(ContextCompat.getColor(txt.context, color))
        txt.setTextColor(ContextCompat.getColor(txt.context, color))
        txt.isEnabled = enabled
    }

    private fun updateAdapters() {
        synchronized(this) {
            Log.d(TAG, "updateAdapters() called with \nselectedOpenTime: $selectedOpen \nselectedCloseTime: $selectedClose")

            // If the open time is All Day, disable close time selector
            setCloseTimeEnabled(selectedOpen != 0)

            // Open time starts from default start
            val openStart = max(rangeStart, 0)
            // A close index of -1 or 0 falls back to rangeEnd: close 6 gives an open window of 0
            // to 5, and no close with rangeEnd 9 gives 0 to 8.
            val openEnd = (if (selectedClose > 0) selectedClose else rangeEnd) - 1
            openTimeAdapter.setRange(openStart, openEnd)
            findViewById<TimeDropDownView>(ViewIds.openTimeTv).setSelectedPosition(toSpinnerPosition(openStart))


            // The starting point of close time segment is the one-hr later than open time segment.
            val hourLaterThanOpenTime = max(selectedOpen + 1, rangeStart + 1)
            // Close never starts before index 2: open 5 gives 6, while no open (-1) with
            // rangeStart 0 gives 1, which is raised to 2.
            val closeStart = max(2, hourLaterThanOpenTime)
            val closeEnd = rangeEnd
            closeTimeAdapter.setRange(closeStart, closeEnd)
            findViewById<TimeDropDownView>(ViewIds.closeTimeTv).setSelectedPosition(toSpinnerPosition(closeStart))
        }
    }


    /**
     *
     *
     *@param start - open time segment starting point. This is -1 or valid hour segment
     */
    fun applyRange(start: Int = -1, end: Int = -1) {
        // setupAdapters first restores rangeStart and rangeEnd to the full list, so bounds from an
        // earlier call do not carry over, and only positive arguments then narrow them.
        setupAdapters()

        if (start > 0) {
            rangeStart = start
        }

        if (end > 0) {
            rangeEnd = end
        }

        updateAdapters()
    }


    fun bindSegment(segment: HourSegment?): Pair<Int, Int> {

        var openTime: String? = null
        var closeTime: String? = null


        // Both drop-downs show their placeholder labels until a segment's times replace them.
        findViewById<TimeDropDownView>(ViewIds.openTimeTv).setText(context.getString(R.string.sh_store_open_time))
        findViewById<TimeDropDownView>(ViewIds.closeTimeTv).setText(context.getString(R.string.sh_store_close_time))


        if (segment == null) {
            selectedOpen = -1
            selectedClose = -1
            // Returns before updateAdapters, so the adapter ranges are left as they were.
            return Pair(selectedOpen, selectedClose)

        } else if (segment.isOpen24Hours) {
            openTime = choices[0]
            selectedOpen = 0
            findViewById<TimeDropDownView>(ViewIds.openTimeTv).setText(openTime)
            selectedClose = -1

        } else {
            /**
             * Set open and close time
             */
            val df = SimpleDateFormat("h:mm a", LocaleUtils.getEnglishUsLocale())
            // Times are formatted as h:mm a in US English and matched against choices by text, so
            // a time with no matching string gives index -1.
            openTime = segment.startTime?.let { it.formatToString(df) }
            closeTime = segment.endTime?.let { it.formatToString(df) }


            // A missing or empty time leaves the earlier selection index unchanged.
            if (!openTime.isNullOrEmpty()) {
                selectedOpen = choices.indexOf(openTime)
                findViewById<TimeDropDownView>(ViewIds.openTimeTv).setText(openTime)
            }

            if (!closeTime.isNullOrEmpty()) {
                selectedClose = choices.indexOf(closeTime)
                findViewById<TimeDropDownView>(ViewIds.closeTimeTv).setText(closeTime)
            }
        }

        /**
         * Close time selector is disabled for 24-hour segments
         */
        findViewById<TimeDropDownView>(ViewIds.closeTimeTv).isEnabled = !segment.isOpen24Hours

        // Recomputes the windows from the loaded indices without calling the listener, so loading
        // a segment raises no selection event.
        updateAdapters()

        // The pair holds the resolved open and close indices, with -1 where a value was not set or
        // did not match.
        return Pair(selectedOpen, selectedClose)
    }


    /**
     * Spinner index should be always zero based
     */
    private fun toSpinnerPosition(position: Int) = run {
        // Position 5 gives 4, while 1, 0 and -1 all give 0.
        val result = position - 1
        if (result > 0) result else 0
    }



    fun setEventsListener(listener: EventsListener) {
        this.listener = listener
    }

    /**
     * Open must be below maxIndex and close must be above open. With maxIndex 9: open 2 with
     * close 9 passes, while open 9 fails.
     */
    private fun isValidRange() = selectedOpen >= 0  &&
            selectedOpen < maxIndex  &&
            selectedClose > selectedOpen &&
            selectedClose <= maxIndex

}
