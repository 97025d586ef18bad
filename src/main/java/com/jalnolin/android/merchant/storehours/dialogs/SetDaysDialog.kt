package com.jalnolin.android.merchant.storehours.dialogs

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.jalnolin.android.merchant.R
import com.jalnolin.android.merchant.base.BaseDialogFragment
import com.jalnolin.android.merchant.curbside.util.LocaleUtils
import com.jalnolin.android.merchant.storehours.views.DaySelectorButton
import com.jalnolin.android.merchant.storehours.views.OpenClosedToggleLayout
import com.jalnolin.android.merchant.util.DateTimeUtils
import com.jalnolin.android.merchant.widgets.ProgressIndicatorButton
import java.util.Calendar
import java.util.TreeSet

/**
 * A Setup Dialog for picking which days are opened or closed.
 * Allows the user flexibility to pick days freely and then requires that they specify whether they are opening
 * or closing on the provided selected days.
 */
class SetDaysDialog : BaseDialogFragment(), View.OnClickListener {

    companion object {
        @JvmField
        val TAG: String = SetDaysDialog::class.java.name

        /**
         * Factory to initialize our [SetDaysDialog] with preselected days that the user must pick from.
         */
        fun newInstance(daysSelectedList: java.util.ArrayList<Int>?): SetDaysDialog {
            return SetDaysDialog().apply {
                val bundle = Bundle()
                bundle.putIntegerArrayList("PRESELECTED_DAYS_KEY", daysSelectedList)
                arguments = bundle
            }
        }
    }

    /**
     * The parent Activity that initializes this class, which must implement our [RegularHoursEventsListener] interface.
     */
    private lateinit var eventsListener: RegularHoursEventsListener

    private var isOpen: Boolean? = null
    /**
     * TreeSet keeps the days unique and in ascending Calendar order, so duplicate preselected days
     * collapse and each ArrayList copy reaches the listener and formatter sorted.
     */
    private val selectedDays = TreeSet<Int>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_regular_hours_set_days, container)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        setupWindow()
        setupDayButtons()
    }

    /**
     * Back only dismisses; the listener is not told.
     */
    override fun onDialogBackPressed() {
        dismiss()
    }

    /**
     * Called each time a Day Button is tapped.
     * Allows all types of Day Buttons to function with this class as the click listener.
     *
     * @param v The Day Button that was tapped.
     */
    override fun onClick(v: View?) {
        // The cast is safe only because setupDayButtons registers this listener on day buttons
        // alone; any other view would throw ClassCastException here.
        val dayButton = v as DaySelectorButton
        dayButton.toggle()
        // The tag is the Calendar DAY_OF_WEEK value (1 to 7) set in setupDayButtons.
        val day = dayButton.tag as Int
        if (dayButton.isChecked) {
            selectedDays.add(day)
        } else {
            selectedDays.remove(day)
        }
        updateHeaderText()
        requireView().findViewById<ProgressIndicatorButton>(R.id.continueButton).isEnabled = hasValidSelection()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        try {
            // A host that does not implement the listener fails at attach time, with a message
            // naming the context.
            eventsListener = context as RegularHoursEventsListener
        } catch (e: ClassCastException) {
            throw ClassCastException("$context must implement ${RegularHoursEventsListener::class.java.simpleName} on $this")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Collect any days that were preselected and passed in the arguments.
        // The user will still need to pick days and whether they are open or closed.
        arguments?.getIntegerArrayList("PRESELECTED_DAYS_KEY")?.let {
            // Preselected days only pre-check buttons. Continue stays disabled until the open or
            // closed toggle sets isOpen. A null list is skipped.
            selectedDays.addAll(it)
        }
    }

    /**
     * Calendar provides the auto formatted list of localized days that we will otherwise care about.
     * Adds a button with a day of the week text for each one and adds them to the Button Layout.
     * Lastly, sets up the button listeners and updates the continue button enabled state.
     */
    private fun setupDayButtons() {
        val buttonLayout = requireView().findViewById<LinearLayout>(R.id.dayButtonsLayout)
        // Clears any earlier buttons so rebuilding the view does not add a second row of seven.
        buttonLayout.removeAllViews()
        // Use a calendar to acquire the localized names of the days of the week.
        val calendar = Calendar.getInstance()
        // 1 to 7 are Calendar.SUNDAY to Calendar.SATURDAY, so the row always starts on Sunday,
        // whatever the locale's first day of the week.
        for (i in 1..7) {
            // Setting DAY_OF_WEEK moves the calendar to that weekday, so getDisplayName returns
            // its short localized name.
            calendar[Calendar.DAY_OF_WEEK] = i
            val day = calendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, LocaleUtils.getCurrentLocale())

            val buttonToAdd = DaySelectorButton(activity!!)
            val layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT)
            // The margin goes only before buttons 2 to 7, so it spaces the buttons without
            // indenting the first one.
            if (i > 1) {
                layoutParams.setMargins(buttonToAdd.resources.getDimensionPixelSize(R.dimen.small_margin), 0, 0, 0)
            }
            buttonToAdd.layoutParams = layoutParams
            buttonToAdd.buttonText = day
            // Tag each button with its Calendar day of the week.
            buttonToAdd.tag = calendar[Calendar.DAY_OF_WEEK]
            buttonToAdd.isChecked = selectedDays.contains(i)
            buttonToAdd.setOnClickListener(this)
            requireView().findViewById<LinearLayout>(R.id.dayButtonsLayout).addView(buttonToAdd)
        }
        requireView().findViewById<ProgressIndicatorButton>(R.id.dismissButton).setOnClickListener {
            dismiss()
        }
        requireView().findViewById<ProgressIndicatorButton>(R.id.continueButton).setOnClickListener {
            // With no toggle chosen, isOpen is null and the tap does nothing. Open days go to
            // onHoursChanged and closed days to onDaysAndHoursSubmitted, both as copies with null
            // hour segments.
            isOpen?.let {
                if (it) {
                    eventsListener.onHoursChanged(ArrayList(selectedDays), null)
                } else {
                    eventsListener.onDaysAndHoursSubmitted(ArrayList(selectedDays), null)
                }
            }
        }

        requireView().findViewById<OpenClosedToggleLayout>(R.id.openCloseInputContainer).setEventsListener(object : OpenClosedToggleLayout.OnToggleListener {

            override fun onToggled(isClosed: Boolean) {
                // The user now wants these days to be opened or closed, thus we want the corresponding UI updates.
                isOpen = !isClosed
                requireView().findViewById<ProgressIndicatorButton>(R.id.continueButton).isEnabled = hasValidSelection()
            }
        })
        // Starts disabled even when days are preselected, because isOpen is still null.
        requireView().findViewById<ProgressIndicatorButton>(R.id.continueButton).isEnabled = hasValidSelection()
    }

    private fun hasValidSelection(): Boolean {
        // The user has not selected days or a toggle, therefore nothing is valid.
        if (selectedDays.isEmpty() || isOpen == null) return false
        return true
    }

    private fun updateHeaderText() {
        // The secondary header text is bound to which day you select and will update its text based on that.
        requireView().findViewById<TextView>(R.id.secondaryHeaderText).text =
                if (selectedDays.isEmpty()) {
                    // User has deselected all days, nothing to format.
                    getString(R.string.sh_open_or_closed)
                } else {
                    // The user still has a valid set of days selected, format them according to the selection.
                    getString(R.string.sh_open_or_closed_formatted,
                            DateTimeUtils.formatDayRanges(ArrayList(selectedDays)))
                }
    }
}
