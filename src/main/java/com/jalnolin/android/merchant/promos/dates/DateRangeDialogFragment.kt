/*
 * Shows a dialog calendar limited to dates from today to the same day one year ahead, and reports
 * the chosen dates to its parent fragment. The parent must implement DateSelectionListener;
 * onAttach checks this and stores it. The user picks a single day by tapping it twice, or picks a
 * range in one gesture. Either way the listeners update the decorators, clear the calendar's own
 * selection, notify the listener with start and end dates, and then schedule a delayed dismiss.
 * For a single day, start and end are the same date.
 */
package com.jalnolin.android.merchant.promos.dates

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import com.jalnolin.android.merchant.R
import com.jalnolin.android.merchant.ViewIds
import com.jalnolin.android.merchant.util.extensions.setFragmentWindowSize
import com.jalnolin.android.merchant.base.BaseDialogFragment
import com.jalnolin.android.merchant.view.calendar.MultiDaySelectionDecorator
import com.jalnolin.android.merchant.view.calendar.PastDayDecorator
import com.jalnolin.android.merchant.view.calendar.RangeDecorator
import com.jalnolin.android.merchant.view.calendar.SingleDayDecorator
import com.prolificinteractive.materialcalendarview.CalendarDay
import com.prolificinteractive.materialcalendarview.MaterialCalendarView
import java.util.Calendar
import java.util.Date

class DateRangeDialogFragment : BaseDialogFragment() {

    interface DateSelectionListener {
        fun onDatesSelected(start: Date, end: Date)
    }

    private var listener: DateSelectionListener? = null
    /**
     * Holds the last day tapped on its own, so that a second tap on the same day can be recognised
     * as a one-day selection.
     */
    private var selectedDate: Date? = null

    companion object {
        private val TAG: String = DateRangeDialogFragment::class.java.name ?: ""
        fun getTag() : String = TAG
        fun newInstance(): DateRangeDialogFragment = DateRangeDialogFragment()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val root = inflater.inflate(R.layout.dialog_promo_dates_selection, container, false)
        return root
    }

    override fun onResume() {
        super.onResume()
        // Lets a tap outside the dialog cancel it, and sets this again each time the fragment
        // resumes.
        setCanceledOnTouchOutside(true)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The window is sized before the calendar is configured; both steps need the inflated
        // view.
        setupWindow()

        setupCalendar()
    }

    private fun setupCalendar() {
        val context = this.context ?: return
        val cal = Calendar.getInstance()
        val year = cal.get(Calendar.YEAR)
        val month = cal.get(Calendar.MONTH)
        val day = cal.get(Calendar.DAY_OF_MONTH)

        val minimumDate =  CalendarDay.from(year, month, day)
        // Tomorrow's date next year is out of range: the maximum is the current month and day with
        // the year plus one.
        val maximumDate = CalendarDay.from(year + 1, month, day)

        val calendarView = requireView().findViewById<MaterialCalendarView>(ViewIds.calendarView)

        // The state edits (first weekday, min and max) take effect only when commit runs.
        val builder = calendarView.state().edit()
        builder.setFirstDayOfWeek(Calendar.SUNDAY)
        builder.setMinimumDate(minimumDate)
        builder.setMaximumDate(maximumDate)
        builder.commit()
        // Range mode lets a drag or second endpoint produce a range event, while a plain tap still
        // produces a date-changed event.
        calendarView.selectionMode = MaterialCalendarView.SELECTION_MODE_RANGE

        val singleDay = SingleDayDecorator(context)
        val multiDays = MultiDaySelectionDecorator(context)
        val range = RangeDecorator(context)

        calendarView.addDecorator(PastDayDecorator(context))
        calendarView.addDecorator(singleDay)
        calendarView.addDecorator(multiDays)
        calendarView.addDecorator(range)

        calendarView.setOnDateChangedListener { _, date, _ ->
            singleDay.setSelectedDay(date)
            // The library selection is cleared so that only the decorators show what is chosen.
            calendarView.clearSelection()

            // The first tap only records the day. Tapping the same day again reports it as both
            // start and end and closes the dialog. Tapping a different day replaces the recorded
            // day.
            if (selectedDate != null && selectedDate == date.date) {
                listener?.onDatesSelected(selectedDate!!, selectedDate!!)
                scheduleDismiss()
            }
            selectedDate = date.date
        }

        calendarView.setOnRangeSelectedListener { _, dates ->
            if (!dates.isEmpty()){
                // The endpoints are excluded here because RangeDecorator draws them. For a
                // five-day range, indices 1 to 3 become the highlighted inner days.
                multiDays.setSelectedDays(dates.subList(1, dates.size -1))
                range.setRange(dates[0], dates[dates.size-1])
                calendarView.clearSelection()

                listener?.onDatesSelected(dates[0].date, dates[dates.size-1].date)
            }

            // Dismiss is scheduled even when the range list is empty, so the dialog closes without
            // notifying the listener.
            scheduleDismiss()
        }
    }

    private fun scheduleDismiss() {
        // The dialog closes 300 ms later, so the decorated selection is briefly visible. Dismiss
        // runs only if isDialogReady still holds then.
        Handler().postDelayed({
            if (isDialogReady) {
                dismiss()
            }}, 300L)
    }

    override fun resizeDialog(view: View) {
        val w = resources.getDimensionPixelSize(R.dimen.modal_small_horizontal_fixed_width)
        // The width comes from a fixed dimension resource and the height wraps the content.
        val h = WindowManager.LayoutParams.WRAP_CONTENT
        setFragmentWindowSize(w, h)
    }

    fun getListener(): DateRangeDialogFragment.DateSelectionListener? {
        return listener
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        try {
            // The dialog must be shown as a child of a fragment that implements the interface.
            // Otherwise the cast fails and is rethrown with a message naming the parent.
            this.listener =  parentFragment!! as DateRangeDialogFragment.DateSelectionListener
        } catch (e: ClassCastException) {
            throw ClassCastException("${parentFragment!!} must implement ${DateRangeDialogFragment.DateSelectionListener::class.java.simpleName} on $this")
        }

    }

}
