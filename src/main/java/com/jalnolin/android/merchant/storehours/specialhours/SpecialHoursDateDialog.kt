/*
 * Lets the user pick one special-hours date from a popup calendar limited to today through one
 * year ahead, and mark that day open or closed. An optional "yyyy-MM-dd" argument is parsed in
 * onCreate into selectedDay, which setupCalendar later uses to highlight and label that date. The
 * calendar popup is built only after the first pre-draw pass, so its width can match the date
 * label. The submit button stays disabled until both a date and an open/closed choice exist.
 * Submitting hands both values to the host activity, which must implement
 * SpecialHoursEventsListener.
 */
package com.jalnolin.android.merchant.storehours.specialhours

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.PopupWindow
import android.widget.TextView

import com.jalnolin.android.merchant.R
import com.jalnolin.android.merchant.ViewIds
import com.jalnolin.android.merchant.base.BaseDialogFragment
import com.jalnolin.android.merchant.curbside.util.DateUtils2
import com.jalnolin.android.merchant.curbside.util.LocaleUtils
import com.jalnolin.android.merchant.storehours.views.OpenClosedToggleLayout
import com.jalnolin.android.merchant.view.calendar.PastDayDecorator
import com.jalnolin.android.merchant.view.calendar.SingleDayDecorator
import com.jalnolin.android.merchant.widgets.ProgressIndicatorButton
import com.prolificinteractive.materialcalendarview.CalendarDay
import com.prolificinteractive.materialcalendarview.MaterialCalendarView
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener

import java.util.Calendar
import java.util.Date

/**
 * Argument key under which newInstance stores the preselected date string that onCreate reads
 * back.
 */
private const val PRESELECTED_DATE_KEY = "PRESELECTED_DATE_KEY"

class SpecialHoursDateDialog : BaseDialogFragment() {

    companion object Factory {
        val TAG = SpecialHoursDateDialog::class.java.name ?: ""

        /**
         * Method to create a new dialog instance.
         */
        fun newInstance(preselectedDate: String? = null): SpecialHoursDateDialog {
            val fragment = SpecialHoursDateDialog()

            val bundle = Bundle().apply {
                // A null preselectedDate is stored as null, so onCreate leaves selectedDay unset
                // and the calendar highlights today.
                putString(PRESELECTED_DATE_KEY, preselectedDate)
            }
            fragment.arguments = bundle

            return fragment
        }

    }

    /**
     * Stays null until the first pre-draw builds it, so a tap on the date label before then shows
     * nothing.
     */
    private var datePopup: PopupWindow? = null

    private lateinit var eventsListener: SpecialHoursEventsListener
    /**
     * Set from the parsed argument or from a calendar tap; while null, submit stays disabled.
     */
    private var selectedDay: CalendarDay? = null
    /**
     * Stays null until the open/closed toggle fires; true means the day is marked closed.
     */
    private var isClosed: Boolean? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_special_hours_set_date, container)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        setupWindow()
        // Runs before the calendar exists and also sets the submit button's starting enabled
        // state.
        setupListeners()

        // Wait for pre draw to get the view width.
        view.viewTreeObserver.addOnPreDrawListener(object: ViewTreeObserver.OnPreDrawListener {
            override fun onPreDraw(): Boolean {
                // Removing the listener first makes the calendar setup run once rather than before
                // every frame.
                view.viewTreeObserver.removeOnPreDrawListener(this)

                // By pre-draw the label has been measured, so the popup can take its width.
                setupCalendar()

                return true
            }
        })
    }

    /**
     * Method to setup the date picker.
     */
    private fun setupCalendar() {
        // Inflate the calendar view.
        val view = LayoutInflater.from(requireContext()).inflate(R.layout.calendar_view, null)

        // Setup the popup calendar.
        val selectDateLabel = requireView().findViewById<TextView>(ViewIds.selectDateLabelTv)
        // Read before layout, this would be 0 and the popup would have no width.
        val width = selectDateLabel.measuredWidth

        datePopup = PopupWindow(view, width, ViewGroup.LayoutParams.WRAP_CONTENT, true)
        datePopup?.isOutsideTouchable = true
        datePopup?.isFocusable = true
        datePopup?.isClippingEnabled = false

        // Getting the reference of the Calendar widget and customizing it.
        val materialCalendarView = view.findViewById<MaterialCalendarView>(R.id.calendarView)

        // Set the ranges.
        val calendar = Calendar.getInstance()
        // Minimum and maximum share today's month and day; for example, from the 10th of a month,
        // the range ends on the 10th of that month next year.
        val year = calendar.get(Calendar.YEAR)
        val month = calendar.get(Calendar.MONTH)
        val day = calendar.get(Calendar.DAY_OF_MONTH)

        val minDate = CalendarDay.from(year, month, day)
        val maxDate = CalendarDay.from(year + 1, month, day)
        materialCalendarView.state().edit().apply {
            // 1 is the value of Calendar.SUNDAY, so weeks start on Sunday.
            setFirstDayOfWeek(1)
            setMinimumDate(minDate)
            setMaximumDate(maxDate)
            commit()
        }

        // Set the day decorators.
        val singleDayDecorator = SingleDayDecorator(materialCalendarView.context)
        // Without a preselected date, the highlight starts on today.
        val initialDay = selectedDay ?: CalendarDay.today()
        singleDayDecorator.setSelectedDay(initialDay)

        val pastDayDecorator = PastDayDecorator(materialCalendarView.context)

        materialCalendarView.addDecorator(pastDayDecorator)
        materialCalendarView.addDecorator(singleDayDecorator)

        // Shows a preselected date in the label at once; updateDateLabel also refreshes whether
        // submit is enabled.
        selectedDay?.let { selectedDate ->
            val date = selectedDate.date
            updateDateLabel(date)
        }

        // The listener gets the decorator and dialog so that one tap updates selectedDay, the
        // label and the highlight together.
        materialCalendarView.setOnDateChangedListener(SpecialDateSelectedListener(materialCalendarView, singleDayDecorator, this))

        // Make the calendar a dynamic height.
        materialCalendarView.setDynamicHeightEnabled(true)

        // Select the chosen date, if any.
        materialCalendarView.setSelectedDate(selectedDay)
    }

    private fun setupListeners() {
        requireView().findViewById<TextView>(ViewIds.selectDateLabelTv).setOnClickListener {
            // The calendar opens just below the label it is sized to.
            datePopup?.showAsDropDown(requireView().findViewById(ViewIds.selectDateLabelTv))
        }

        requireView().findViewById<ProgressIndicatorButton>(ViewIds.dismissButton).setOnClickListener {
            eventsListener.onDismissClicked()
        }

        requireView().findViewById<ProgressIndicatorButton>(ViewIds.submitButton).setOnClickListener {
            // This check makes both fields non-null before the !! below.
            if(isFormValid()) {
                // The button keeps showing loading until the host clears it through
                // setSubmitLoading.
                setSubmitLoading(true)
                eventsListener.onDateSelected(selectedDay!!.date, isClosed!!)
            }
        }

        requireView().findViewById<OpenClosedToggleLayout>(ViewIds.openCloseInputContainer).setEventsListener(object : OpenClosedToggleLayout.OnToggleListener {
            override fun onToggled(isClosed: Boolean) {
                this@SpecialHoursDateDialog.isClosed = isClosed

                val button = requireView().findViewById<ProgressIndicatorButton>(ViewIds.submitButton)
                // The label reads submit for a closed day and continue for an open one.
                button.setText(getString(if(isClosed) R.string.literal_submit else R.string.literal_continue))
                button.isEnabled = isFormValid()
            }
        })

        // Until the toggle has fired this is disabled, even when a date was preselected.
        requireView().findViewById<ProgressIndicatorButton>(ViewIds.submitButton).isEnabled = isFormValid()
    }

    private fun isFormValid(): Boolean = (selectedDay != null) && (isClosed != null)

    private fun updateDateLabel(date: Date) {
        // Picking a date closes the calendar popup.
        datePopup?.dismiss()

        // Full month name, two-digit day, four-digit year.
        val dateFormat = LocaleUtils.createDateFormat("MMMM dd, yyyy")

        val selectDateLabel = requireView().findViewById<TextView>(ViewIds.selectDateLabelTv)
        selectDateLabel.text = dateFormat.format(date)

        val submitButton = requireView().findViewById<ProgressIndicatorButton>(ViewIds.submitButton)
        submitButton.isEnabled = isFormValid()
    }

    /**
     * A nested class, so it is given the dialog explicitly and reaches its private members through
     * it.
     */
    class SpecialDateSelectedListener(private val calendarView: MaterialCalendarView, private val decorator: SingleDayDecorator, private val dialog: SpecialHoursDateDialog): OnDateSelectedListener {
        override fun onDateSelected(widget: MaterialCalendarView, calendarDay: CalendarDay, selected: Boolean) {
            // Set before updateDateLabel so that isFormValid sees the new date.
            dialog.selectedDay = calendarDay

            val date = calendarDay.date
            dialog.updateDateLabel(date)

            decorator.setSelectedDay(calendarDay)
            // Decorators are reapplied only when invalidated, so without this the highlight would
            // not move.
            calendarView.invalidateDecorators()
        }
    }

    /**
     * Dismiss the dialog on back press.
     */
    override fun onDialogBackPressed() {
        dismiss()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Make sure that container activity implement the callback interface
        try {
            // Fails as soon as the dialog attaches if the host does not implement the interface,
            // with a message naming it.
            eventsListener = context as SpecialHoursEventsListener
        } catch (e: ClassCastException) {
            throw ClassCastException(
                context.toString() +
                        " must implement ${SpecialHoursEventsListener::class.java.simpleName} on $this"
            )
        }
    }

    /**
     * Does nothing when the view is already gone.
     */
    fun setSubmitLoading(isLoading: Boolean) =
        view?.findViewById<ProgressIndicatorButton>(ViewIds.submitButton)?.setLoading(isLoading)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val bundle = arguments

        // A missing or unparsable string leaves selectedDay null. This runs before onViewCreated,
        // so setupCalendar sees the result.
        bundle?.getString(PRESELECTED_DATE_KEY)?.let { date ->
            val parsedDate = DateUtils2.parseDate(date, "yyyy-MM-dd")
            parsedDate?.let {
                selectedDay = CalendarDay.from(it)
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
