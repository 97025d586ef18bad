/*
 * Lets the user edit the special hours of one date in a dialog. The hours passed in through the
 * arguments bundle are kept as the old value, and a wrapper built from them collects every edit.
 * The open/closed toggle and the hour selection layout each write into that wrapper, set a sticky
 * changed flag and re-check whether submit is allowed. The toggle also hides or shows the hour
 * rows and resizes the window. Submit hands both the old and new wrappers to the hosting context,
 * which must implement SpecialHoursEventsListener and can drive the button's loading state through
 * setSubmitLoading.
 */
package com.jalnolin.android.merchant.storehours.specialhours

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.jalnolin.android.merchant.R
import com.jalnolin.android.merchant.ViewIds
import com.jalnolin.android.merchant.base.BaseDialogFragment
import com.jalnolin.android.merchant.base.models.hours.HourSegment
import com.jalnolin.android.merchant.base.models.hours.SpecialHoursWrapper
import com.jalnolin.android.merchant.util.extensions.setFragmentWindowSize
import com.jalnolin.android.merchant.util.extensions.showOrHide
import com.jalnolin.android.merchant.storehours.views.HourSelectionLayout
import com.jalnolin.android.merchant.storehours.views.OpenClosedToggleLayout
import com.jalnolin.android.merchant.widgets.ProgressIndicatorButton

class SpecialHoursUpdateDialog : BaseDialogFragment() {

    /**
     * Sticky flag: it is set once any toggle or segment edit differs from the original and is
     * never cleared, so changing a value and then changing it back still allows submit.
     */
    private var hoursChanged = false
    /**
     * Original received from the arguments; it is sent back alongside the edited wrapper on
     * submit.
     */
    private lateinit var oldSpecialHours: SpecialHoursWrapper
    /**
     * Built from the original via createFromExisting; only this wrapper is mutated by the toggle
     * and hour callbacks.
     */
    private lateinit var newSpecialHours: SpecialHoursWrapper

    /**
     * Assigned in onAttach from the host context and used for submit, dismiss and back.
     */
    private lateinit var eventsListener: SpecialHoursEventsListener

    private fun setupViews() {
        val currentClosedState = oldSpecialHours.isClosed
        // At most two segments are handled; a missing position becomes null and compares unequal
        // to any segment chosen later.
        val oldHourSegment1: HourSegment? = oldSpecialHours.hoursSegmentList.getOrNull(0)
        val oldHourSegment2: HourSegment? = oldSpecialHours.hoursSegmentList.getOrNull(1)

        Log.d(
            TAG, "Current state $currentClosedState & primary hours:\n" +
                " $oldHourSegment1"
        )

        val specialHoursTitleTv = requireView().findViewById<TextView>(ViewIds.specialHoursTitleTv)
        specialHoursTitleTv.text = getString(
            R.string.sh_header_title_update_hours,
            newSpecialHours.getLongDateFormat()
        )

        //Configure the open closed toggle layout
        val openCloseInputContainer =
            requireView().findViewById<OpenClosedToggleLayout>(ViewIds.openCloseInputContainer)
        openCloseInputContainer?.setEventsListener(object :
            OpenClosedToggleLayout.OnToggleListener {
            override fun onToggled(isClosed: Boolean) {
                // Example: the original is open (false) and the user picks closed, so the flag
                // becomes true; picking open again leaves it true.
                hoursChanged = hoursChanged || (currentClosedState != isClosed)
                newSpecialHours.setClosed(isClosed)

                val hourSegmentLayout = requireView().findViewById<HourSelectionLayout>(
                    ViewIds.hourSegmentLayout
                )

                // The hour rows and the divider are visible only while the day is open.
                hourSegmentLayout.showOrHide(!isClosed)

                val hoursDividerView = requireView().findViewById<View>(ViewIds.hoursDividerView)
                hoursDividerView.showOrHide(!isClosed)

                val submitButton = requireView().findViewById<ProgressIndicatorButton>(
                    ViewIds.submitButton
                )
                val buttonText = getString(
                    if (isClosed) {
                        R.string.literal_submit
                    } else {
                        R.string.literal_continue
                    }
                )
                submitButton.text = buttonText
                submitButton.isEnabled = canSubmit()
                // The window must follow the content, because rows were just shown or hidden.
                this@SpecialHoursUpdateDialog.measureAndResize()
            }
        })
        openCloseInputContainer?.setSelectedState(currentClosedState)

        // Setup HourSelectionLayout
        val hourSegmentLayout = requireView().findViewById<HourSelectionLayout>(
            ViewIds.hourSegmentLayout
        )
        // This listener must be set before setSegments below, because setSegments runs the
        // layout's update, which calls its lateinit listener right away.
        hourSegmentLayout.setEventsListener(object : HourSelectionLayout.HourSegmentsListener {
            override fun onHourSegmentsUpdated(
                primaryHourSegment: HourSegment?,
                secondaryHourSegment: HourSegment?
            ) {
                // Segments are compared by equality against the originals captured when the views
                // were set up.
                hoursChanged = hoursChanged || (oldHourSegment1 != primaryHourSegment) ||
                    (oldHourSegment2 != secondaryHourSegment)

                newSpecialHours.hoursSegmentList.apply {
                    clear()
                    primaryHourSegment?.let {
                        add(it)
                    }
                    secondaryHourSegment?.let {
                        add(it)
                    }
                }
                // No segments means closed. For example, clearing the only primary segment flips
                // the wrapper to closed, which canSubmit then accepts.
                newSpecialHours.setClosed(newSpecialHours.hoursSegmentList.isEmpty())

                val submitButton = requireView().findViewById<ProgressIndicatorButton>(
                    ViewIds.submitButton
                )
                submitButton.isEnabled = canSubmit()
            }
        })

        // Seeds the layout with the starting segments; this also fires onHourSegmentsUpdated once
        // and rewrites the wrapper's segment list.
        hourSegmentLayout.setSegments(
            primarySegment = oldHourSegment1,
            secondarySegment = newSpecialHours.hoursSegmentList.getOrNull(1)
        )

        //Setup the submission button
        val submitButton = requireView().findViewById<ProgressIndicatorButton>(
            ViewIds.submitButton
        )
        submitButton.apply {
            setOnClickListener {
                if (canSubmit()) {
                    // The dialog stays open in the loading state; the listener decides what
                    // follows and can stop the spinner via setSubmitLoading.
                    isLoading = true
                    eventsListener.onSpecialHoursChanged(
                        oldSpecialHoursWrapper = oldSpecialHours,
                        updatedSpecialHoursWrapper = newSpecialHours
                    )
                }
            }
        }

        requireView().findViewById<ProgressIndicatorButton>(ViewIds.dismissButton)
            .setOnClickListener {
                eventsListener.dismiss()
            }
    }

    /**
     * Trace: unchanged gives false; changed and closed gives true; changed, open and with at least
     * one segment gives true; changed, open and with no segments gives false.
     */
    private fun canSubmit(): Boolean {
        if (!hoursChanged) {
            return false
        }

        if (newSpecialHours.isClosed) {
            return true
        }

        if (newSpecialHours.hoursSegmentList.isNotEmpty()) {
            return true
        }

        return false
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.dialog_special_hours_update, container)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        arguments?.let {
            val receivedHours = it.getParcelable<SpecialHoursWrapper>(KEY_OLD_HOURS)
            // Without the parcel the method returns before the window and views are set up, so the
            // dialog's content stays unconfigured.
            if (receivedHours == null) {
                return
            }

            oldSpecialHours = receivedHours
            newSpecialHours = SpecialHoursWrapper.createFromExisting(receivedHours)
        } ?: return

        setupWindow()
        setupViews()
    }

    // Handle the back event
    override fun onDialogBackPressed() {
        // The back event is handled by the events listener
        eventsListener.dismiss()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host context must implement SpecialHoursEventsListener; otherwise the cast failure
        // is rethrown with a message naming the context and this fragment.
        eventsListener = try {
            context as SpecialHoursEventsListener
        } catch (ex: ClassCastException) {
            throw ClassCastException(
                context.toString() + " must implement " +
                    SpecialHoursEventsListener::class.java.simpleName + " on " +
                    this.toString()
            )
        }
    }

    /**
     * Returns null when the view does not exist (not created yet or already destroyed), and Unit
     * once the button's loading state has been set.
     */
    fun setSubmitLoading(isLoading: Boolean): Unit? {
        return view?.findViewById<ProgressIndicatorButton>(ViewIds.submitButton)?.let {
            it.isLoading = isLoading
        }
    }

    private fun measureAndResize() {
        val mainContent = view ?: return

        // A zero measured size means no layout pass has happened yet, so resizing is skipped.
        if (mainContent.measuredWidth == 0 || mainContent.measuredHeight == 0) {
            return
        }

        // UNSPECIFIED lets the content report its natural size after rows were hidden or shown,
        // instead of the current window bounds; the root view's padding is then added on each
        // axis.
        val viewSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        mainContent.measure(viewSpec, viewSpec)
        val rootView = mainContent.rootView
        setFragmentWindowSize(
            mainContent.measuredWidth + rootView.paddingStart + rootView.paddingEnd,
            mainContent.measuredHeight + rootView.paddingTop + rootView.paddingBottom
        )
    }

    companion object {
        val TAG: String = SpecialHoursUpdateDialog::class.java.name
        private const val KEY_OLD_HOURS = "KEY_OLD_HOURS"

        /**
         * Stores the old hours under KEY_OLD_HOURS, which onViewCreated needs before it will set
         * anything up.
         */
        fun newInstance(oldHours: SpecialHoursWrapper): SpecialHoursUpdateDialog {
            return SpecialHoursUpdateDialog().apply {
                arguments = Bundle().apply {
                    putParcelable(KEY_OLD_HOURS, oldHours)
                }
            }
        }
    }
}
