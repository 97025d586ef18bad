/*
 * Collects the open and close time for one special-hours date. The date and time are held in a
 * SpecialHoursWrapper passed in as a parcelable argument. Every change in HourSelectionLayout
 * rebuilds the wrapper's hoursSegmentList, and submit is enabled only while that list is
 * non-empty. Submitting gives the same wrapper to the host's TimeEventsListener. The back button
 * and system back both hand the wrapper's date back to the host.
 */
package com.jalnolin.android.merchant.storehours.specialhours

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.jalnolin.android.merchant.R
import com.jalnolin.android.merchant.ViewIds
import com.jalnolin.android.merchant.base.BaseDialogFragment
import com.jalnolin.android.merchant.base.models.hours.HourSegment
import com.jalnolin.android.merchant.base.models.hours.SpecialHoursWrapper
import com.jalnolin.android.merchant.storehours.views.HourSelectionLayout
import com.jalnolin.android.merchant.widgets.ProgressIndicatorButton

/**
 * Argument key for the parcelled SpecialHoursWrapper.
 */
private const val KEY_SPECIAL_HOUR = "KEY_SPECIAL_HOUR"

class SpecialHoursTimeDialog: BaseDialogFragment() {

    companion object Factory {
        @JvmField
        val TAG = SpecialHoursTimeDialog::class.java.name ?: ""

        /**
         * Method to create a new dialog instance.
         */
        fun newInstance(potentialHour: SpecialHoursWrapper): SpecialHoursTimeDialog {
            val fragment = SpecialHoursTimeDialog()

            val bundle = Bundle().apply {
                putParcelable(KEY_SPECIAL_HOUR, potentialHour)
            }
            fragment.arguments = bundle

            return fragment
        }

        /**
         * Create a new dialog for setting hours.
         */
        fun newInstanceForDate(dateRequested: String): SpecialHoursTimeDialog {
            // Wraps the bare date string in a new SpecialHoursWrapper and reuses newInstance.
            return newInstance(SpecialHoursWrapper(dateRequested))
        }
    }

    private lateinit var eventsListener: TimeEventsListener
    /**
     * Assigned in onViewCreated from the arguments, then edited in place by the hour listener.
     */
    private lateinit var specialHour: SpecialHoursWrapper

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_special_hours_set_time, container)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val bundle = arguments
        val hour = bundle?.getParcelable<SpecialHoursWrapper>(KEY_SPECIAL_HOUR)
        if(hour != null) specialHour = hour
        else dismiss()

        setupWindow()
        setupViews()
    }

    private fun setupViews() {
        // The title shows the wrapper's date in its long format.
        requireView().findViewById<TextView>(ViewIds.specialHoursTitleTv).text = getString(R.string.sh_header_set_hours, specialHour.getLongDateFormat())

        val button = requireView().findViewById<ProgressIndicatorButton>(ViewIds.submitButton)
        // Starts enabled only if the wrapper already has segments.
        button.isEnabled = isSegmentsValid()

        requireView().findViewById<HourSelectionLayout>(ViewIds.hourSegmentLayout).setEventsListener(object: HourSelectionLayout.HourSegmentsListener {
            override fun onHourSegmentsUpdated(openTime: HourSegment?, closeTime: HourSegment?) {
                // The list is rebuilt as open then close, so it holds 0, 1 or 2 entries; choosing
                // only an open time gives one segment and enables submit.
                specialHour.hoursSegmentList.apply {
                    clear()
                    openTime?.let { add(it) }
                    closeTime?.let { add(it) }
                }

                requireView().findViewById<ProgressIndicatorButton>(ViewIds.submitButton).isEnabled = isSegmentsValid()
            }
        })

        // The click listener checks validity again before submitting.
        button.setOnClickListener(SubmitClickListener(button, this))

        requireView().findViewById<ProgressIndicatorButton>(ViewIds.backButton).setOnClickListener {
            eventsListener.onBackToDateSelection(specialHour.date)
        }
    }

    /**
     * Any single segment is enough to submit.
     */
    private fun isSegmentsValid() = specialHour.hoursSegmentList.isNotEmpty()

    override fun onDialogBackPressed() {
        // System back goes back to date selection, like the back button, instead of dismissing.
        eventsListener.onBackToDateSelection(specialHour.date)
    }

    /**
     * Does nothing when the view is already gone.
     */
    fun setSubmitLoading(isLoading: Boolean) =
        view?.findViewById<ProgressIndicatorButton>(ViewIds.submitButton)?.setLoading(isLoading)

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Make sure that container activity implement the callback interface
        try {
            // Fails as soon as the dialog attaches if the host does not implement
            // TimeEventsListener.
            eventsListener = context as TimeEventsListener
        } catch (e: ClassCastException) {
            throw ClassCastException(
                context.toString() +
                        " must implement ${TimeEventsListener::class.java.simpleName} on $this"
            )
        }
    }

    class SubmitClickListener(private val button: ProgressIndicatorButton, private val dialog: SpecialHoursTimeDialog): View.OnClickListener {
        override fun onClick(v: View?) {
            if(dialog.isSegmentsValid()) {
                // The loading state stays until the host clears it through setSubmitLoading.
                button.setLoading(true)
                // Passes the same wrapper object that the hour listener edits.
                dialog.eventsListener.onTimeChanged(dialog.specialHour)
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
