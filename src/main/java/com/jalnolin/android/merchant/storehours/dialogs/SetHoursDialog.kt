package com.jalnolin.android.merchant.storehours.dialogs

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.jalnolin.android.merchant.R
import com.jalnolin.android.merchant.base.BaseDialogFragment
import com.jalnolin.android.merchant.base.models.hours.HourSegment
import com.jalnolin.android.merchant.storehours.views.HourSelectionLayout
import com.jalnolin.android.merchant.util.DateTimeUtils
import com.jalnolin.android.merchant.widgets.ProgressIndicatorButton

/**
 * A Setup Dialog for selecting hours open and closed for provided days.
 * Supports up to 2 hour segments.
 */
class SetHoursDialog : BaseDialogFragment() {

    companion object {
        @JvmField
        val TAG: String = SetHoursDialog::class.java.name

        /**
         * Factory to initialize our [SetHoursDialog] with days we still need the user to apply hours to.
         */
        fun newInstance(daysSelectedList: ArrayList<Int>,
                        hourSegments: ArrayList<HourSegment>?): SetHoursDialog {
            return SetHoursDialog().apply {
                val bundle = Bundle()
                bundle.putIntegerArrayList("DAYS_OPEN_KEY", daysSelectedList)
                bundle.putParcelableArrayList("PRE_SELECTED_HOUR_SEGMENTS", hourSegments)
                arguments = bundle
            }
        }
    }

    /**
     * The parent Activity that initializes this class, which must implement our [RegularHoursEventsListener] interface.
     */
    private lateinit var eventsListener: RegularHoursEventsListener

    /**
     * An ArrayList keeps the caller's order and duplicates; nothing here sorts, so the title
     * formats days as received.
     */
    private val selectedDays = java.util.ArrayList<Int>()
    private val hourSegments = ArrayList<HourSegment>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_regular_hours_set_time, container)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        setupWindow()
        setupViews()
    }

    override fun onDialogBackPressed() {
        // System back hands the days to onDaysSubmitted, the same as the back button. Hour
        // segments chosen here are not passed.
        eventsListener.onDaysSubmitted(selectedDays)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        try {
            eventsListener = context as RegularHoursEventsListener

        } catch (e: ClassCastException) {
            throw ClassCastException("$context must implement ${RegularHoursEventsListener::class.java.simpleName} on $this")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This dialog can not properly function without knowing what days we are applying these hours to.
        arguments?.getIntegerArrayList("DAYS_OPEN_KEY")?.let {
            selectedDays.addAll(it)
        }
        // Only the first two segments are shown, through getOrNull(0) and getOrNull(1); any
        // further entries are ignored.
        arguments?.getParcelableArrayList<HourSegment>("PRE_SELECTED_HOUR_SEGMENTS")?.let {
            hourSegments.addAll(it)
        }
    }

    /**
     * Configures the [HourSelectionLayout] listener as well as the [ProgressIndicatorButton] listeners.
     * In addition this method takes care of tasks such as updating the title to let the user know exactly
     * what days we are applying the supplied hours to.
     */
    private fun setupViews() {
        requireView().findViewById<TextView>(R.id.regularHoursTitleTv).text = getString(R.string.sh_header_set_hours,
                DateTimeUtils.formatDayRanges(selectedDays))
        val hourSelectionLayout = requireView().findViewById<HourSelectionLayout>(R.id.hourSegmentLayout)
        hourSelectionLayout.setEventsListener(object : HourSelectionLayout.HourSegmentsListener {
            // Updates the list of segments each time one is changed by the user.
            // If both are null, the user has reset both segments thus we need to require them to re select one.
            override fun onHourSegmentsUpdated(segment1: HourSegment?, segment2: HourSegment?) {
                // Rebuilt from scratch so the list mirrors the layout: at most two entries,
                // segment1 first, nulls skipped. If only segment2 is set, it lands at index 0.
                hourSegments.clear()
                segment1?.let { it1 -> hourSegments.add(it1) }
                segment2?.let { it1 -> hourSegments.add(it1) }
                requireView().findViewById<ProgressIndicatorButton>(R.id.continueButton).isEnabled = hasValidSelection()
            }

        })
        // Inject any hour segment data that the user has already set before leaving and returning to this screen again.
        hourSelectionLayout.setSegments(hourSegments.getOrNull(0),
                hourSegments.getOrNull(1))
        requireView().findViewById<ProgressIndicatorButton>(R.id.backButton).setOnClickListener {
            eventsListener.onDaysSubmitted(selectedDays)
        }
        requireView().findViewById<ProgressIndicatorButton>(R.id.continueButton).setOnClickListener {
            if (!hasValidSelection()) {
                // This should never happen with how the continue button is bound to be disabled as long as any
                // invalid state exists. However, as a fail safe, if we in fact get an invalid state we will
                // disable the button directly in this case and invalidate the call to move on.
                it.isEnabled = false
                return@setOnClickListener
            }
            // Passes the fields themselves, not copies, unlike SetDaysDialog.
            eventsListener.onHoursChanged(selectedDays, hourSegments)
        }
        // Enabled from the start when preselected segments were passed in.
        requireView().findViewById<ProgressIndicatorButton>(R.id.continueButton).isEnabled = hasValidSelection()
    }

    /**
     * Validates that at least one hour segment is selected before continuing to the next dialog screen.
     */
    private fun hasValidSelection(): Boolean {
        // The list is never null, so this is an emptiness check.
        if (hourSegments.isNullOrEmpty()) return false
        return true
    }
}
