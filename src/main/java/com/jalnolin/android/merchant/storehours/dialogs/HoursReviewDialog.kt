/*
 * Shows a review dialog that lists, for each selected weekday, the store's current hours struck
 * through beside the proposed new hours, and reports the merchant's choice to the host activity.
 * newInstance packs the days and proposed segments into the fragment arguments, and onAttach binds
 * the host as a RegularHoursEventsListener. onViewCreated then sizes the window and calls
 * loadArguments, which needs both the listener and the inflated views. The back button and system
 * back report the selection through submit. The submit and try-again buttons send the old and new
 * wrappers through onSubmit and stay loading until showSubmitError resets them.
 */
package com.jalnolin.android.merchant.storehours.dialogs

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.jalnolin.android.merchant.R
import com.jalnolin.android.merchant.util.extensions.setFragmentWindowSize
import com.jalnolin.android.merchant.util.extensions.show
import com.jalnolin.android.merchant.base.BaseDialogFragment
import com.jalnolin.android.merchant.base.models.hours.HourSegment
import com.jalnolin.android.merchant.base.models.hours.RegularHoursWrapper
import com.jalnolin.android.merchant.curbside.util.LocaleUtils
import com.jalnolin.android.merchant.analytics.CrashReporter
import com.jalnolin.android.merchant.util.ViewUtils
import java.util.Calendar
import kotlin.math.max
import kotlinx.android.synthetic.main.dialog_regular_hours_review.*

class HoursReviewDialog : BaseDialogFragment() {


    companion object Factory {

        val CLASS_NAME: String = HoursReviewDialog::class.java.name ?: ""
        private const val DAYS_OPEN_KEY = "DAYS_OPEN_KEY"
        private const val PRE_SELECTED_HOUR_SEGMENTS = "PRE_SELECTED_HOUR_SEGMENTS"

        /**
         * Days are Calendar DAY_OF_WEEK values (see createDayLabel). A null segment list is stored
         * as-is and reads back as null, leaving selectedSegments empty, so the new column shows
         * Closed and submit takes the days-only path.
         */
        fun newInstance(daysSelectedList: ArrayList<Int>, list: ArrayList<HourSegment>?):
                HoursReviewDialog {
            val instance = HoursReviewDialog()
            val bundle = Bundle()
            bundle.putIntegerArrayList(DAYS_OPEN_KEY,
                daysSelectedList)
            bundle.putParcelableArrayList(PRE_SELECTED_HOUR_SEGMENTS, list)

            // Keeping the values in arguments rather than fields lets them survive the system
            // recreating the fragment.
            instance.arguments = bundle

            return instance
        }

    }

    // Set in onAttach from the host context, and used by loadArguments and submit, so neither may
    // run before attachment.
    private lateinit var eventsListener: RegularHoursEventsListener

    // Existing hours for each selected day that the listener returned hours for; days without
    // hours are left out, so this can be shorter than newHours.
    private val currentWrappers = ArrayList<RegularHoursWrapper>()

    // One wrapper per selected day, each pairing that day with the same selectedSegments list.
    private val newHours = ArrayList<RegularHoursWrapper>()

    private val selectedDays = ArrayList<Int>()

    private val selectedSegments = ArrayList<HourSegment>()

    // Every label in both columns is built here so they share the default text style; paddingTop
    // spaces it from the row above.
    private fun createTextView(paddingTop: Int): TextView {
        val textView = TextView(context, null,
            0, R.style.DefaultTextStyle)
        textView.setPadding(0, paddingTop, 0, 0)

        return textView
    }

    // Adds one row of a column: the segment at that position if the list has one, Closed for row 0
    // of an empty list, otherwise a blank spacer so the two columns stay aligned row for row. A
    // null list always falls through to the spacer.
    private fun addSegmentView(
        layout: LinearLayout?,
        position: Int,
        segments: ArrayList<HourSegment>?,
        strikeThrough: Boolean) {


        layout ?: return

        if (position < (segments?.size ?: 0)) {

            val segmentView = createSegmentView(segments?.get(position), strikeThrough)
            layout.addView(segmentView)

        } else if (position == 0 && segments?.isEmpty() == true) {

            val segmentView = createSegmentView(null, strikeThrough)
            layout.addView(segmentView)

        } else {

            val cushionView = createTextView(resources.getDimensionPixelSize(R.dimen.views_close_spacer))
            layout.addView(cushionView)

        }

    }

    // day must be a Calendar DAY_OF_WEEK value; for example, Calendar.MONDAY (2) gives Monday,
    // spelled out in the current locale.
    private fun createDayLabel(day: Int): TextView {
        val dayLabel = createTextView(0)
        dayLabel.setTextColor(ContextCompat.getColor(dayLabel.context, R.color.text_color_secondary))
        val cal = Calendar.getInstance()
        cal.set(Calendar.DAY_OF_WEEK, day)
        dayLabel.text = cal.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG,
            LocaleUtils.getCurrentLocale())
        return dayLabel
    }

    private fun createSegmentView(segment: HourSegment?,
                                  strikeThrough: Boolean): TextView {

        val textView =
            createTextView(resources.getDimensionPixelSize(R.dimen.views_close_spacer))

        // A null segment is how addSegmentView asks for a closed day.
        if (segment == null) {

            textView.text = textView.context.getString(R.string.literal_closed)

        } else {

            // Produces text such as 9:00 AM - 5:30 PM. If formatting throws, the exception is
            // recorded and the row keeps whatever was appended before the failure, possibly
            // nothing.
            try {
                val formatter = LocaleUtils.createDateFormat("h:mm a")

                textView.append(formatter.format(segment.startTime))
                textView.append(" - ")
                textView.append(formatter.format(segment.endTime))
            } catch (ex: Exception) {
                CrashReporter.recordException(ex)
            }

        }

        // Current hours are struck through in a lighter colour so they read as being replaced; new
        // hours use the default colour.
        if (strikeThrough) {
            ViewUtils.setStrikeThrough(textView, true)
            textView.setTextColor(ContextCompat.getColor(textView.context, R.color.text_color_tertiary))
        } else {
            textView.setTextColor(ContextCompat.getColor(textView.context, R.color.text_color_default))
        }

        return textView

    }

    private fun loadArguments() {

        // Arguments are appended to the existing field contents, not assigned over them.
        arguments?.getIntegerArrayList(DAYS_OPEN_KEY)?.let {
            selectedDays.addAll(it)
        }

        arguments?.getParcelableArrayList<HourSegment>(PRE_SELECTED_HOUR_SEGMENTS)?.let {
            selectedSegments.addAll(it)
        }

        // index tells the last day apart from the others when sizing its rows.
        for ((index, daySelected) in selectedDays.withIndex()) {

            currentHoursLayout.addView(createDayLabel(daySelected))
            newHoursLayout.addView(createDayLabel(daySelected))

            val regularHoursWrapper: RegularHoursWrapper? =
                eventsListener.getHoursForDay(daySelected)

            // With no existing hours, the day gets only its two labels: no segment rows and no
            // entry in currentWrappers, though newHours still gets one below.
            if (regularHoursWrapper != null) {

                val regularHoursForDay = regularHoursWrapper.hoursSegmentList

                // Rows for this day are the larger segment count of the two columns, at least 1 so
                // a closed day still shows a row, plus one spacer row after every day but the
                // last. Example: 2 current and 1 new, not the last day, gives max(2,1)=2, then 3.
                // The current column shows two segments and a spacer; the new column shows one
                // segment and two spacers.
                var maxSegmentsForCurrentDay = max(regularHoursForDay.size, 1)
                maxSegmentsForCurrentDay =
                    max(maxSegmentsForCurrentDay, selectedSegments.size)

                if (index < (selectedDays.size - 1)) {
                    maxSegmentsForCurrentDay++
                }

                for (i in 0 until maxSegmentsForCurrentDay) {
                    addSegmentView(currentHoursLayout, i,
                        regularHoursForDay as ArrayList<HourSegment>, true)
                    addSegmentView(newHoursLayout, i,
                        selectedSegments, false)
                }

                currentWrappers.add(regularHoursWrapper)
            }

            newHours.add(RegularHoursWrapper(daySelected, selectedSegments))

        }

        // Back reports the selection through submit, the same as the system back press.
        backButton.setOnClickListener { submit() }

        submitButton.let {

            // Loading is set after the callback and stays on until showSubmitError clears it.
            it.setOnClickListener { _ ->

                eventsListener.onSubmit(currentWrappers, newHours)

                it.setLoading(true)

            }

        }

        regularHoursTryAgainButton.let {

            // Try-again repeats the same onSubmit call with the same two lists.
            it.setOnClickListener { _ ->

                eventsListener.onSubmit(currentWrappers, newHours)

                it.setLoading(true)

            }

        }

    }

    // Chooses the callback by whether any new segments were chosen; with none, onDaysSubmitted
    // gets the days alone.
    private fun submit() {

        if (selectedSegments.isEmpty()) {

            eventsListener.onDaysSubmitted(selectedDays)

        } else {

            eventsListener.onDaysAndHoursSubmitted(selectedDays, selectedSegments)

        }

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_regular_hours_review, container)
    }

    // loadArguments fills the inflated layout, so it runs here rather than in onCreate.
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        setupWindow()
        loadArguments()
    }

    override fun onDialogBackPressed() {
        submit()
    }

    // Fixed medium width; the height wraps the rows.
    override fun resizeDialog(view: View) {

        setFragmentWindowSize(
            resources.getDimensionPixelSize(R.dimen.modal_medium_horizontal_fixed_width),
            ViewGroup.LayoutParams.WRAP_CONTENT)

    }

    // Ends the loading state on both buttons and reveals try-again so the same submission can be
    // sent again.
    fun showSubmitError() {

        submitButton.setLoading(false)
        regularHoursTryAgainButton.setLoading(false)
        regularHoursTryAgainButton.show()

    }

    // Fails immediately, with a message naming the host, if the host doesn't implement
    // RegularHoursEventsListener.
    override fun onAttach(context: Context) {
        super.onAttach(context)
        try {
            eventsListener = context as RegularHoursEventsListener
        } catch (exception: ClassCastException) {
            throw ClassCastException(context
                .toString() + " must implement " + RegularHoursEventsListener::class.java.simpleName + " on " + this)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
