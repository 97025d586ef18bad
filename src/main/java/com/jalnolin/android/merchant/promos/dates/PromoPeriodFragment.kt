/*
 * Collects a promotion title, a date range and an optional start and end time, then hands them to
 * the host activity. The date range comes from a child DateRangeDialogFragment and the times from
 * a child PromoTimeSelectionDialog; their callbacks store the picks in fields and refresh the
 * matching views. After each change, validate recomputes whether the forward button is enabled. On
 * forward, the chosen times are merged into the two dates and passed to EventsListener, which the
 * host context must implement. Choosing a new date range clears both times, so times always belong
 * to the current range.
 */
package com.jalnolin.android.merchant.promos.dates

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.jalnolin.android.merchant.R
import com.jalnolin.android.merchant.ViewIds
import com.jalnolin.android.merchant.util.extensions.inflate
import com.jalnolin.android.merchant.util.extensions.invisible
import com.jalnolin.android.merchant.util.extensions.show
import com.jalnolin.android.merchant.util.extensions.showOrHide
import com.jalnolin.android.merchant.util.extensions.toastLong
import com.jalnolin.android.merchant.base.BaseFragment
import com.jalnolin.android.merchant.curbside.util.DateUtils2
import com.jalnolin.android.merchant.curbside.util.LocaleUtils
import com.jalnolin.android.merchant.util.ViewUtils
import com.jalnolin.android.merchant.widgets.ProgressIndicatorButton
import java.util.Date

class PromoPeriodFragment : BaseFragment(), DateRangeDialogFragment.DateSelectionListener,
        PromoTimeSelectionDialog.PromoTimeSelectedListener {

    companion object {

        private val TAG: String = PromoPeriodFragment::class.java.name ?: ""

        fun getTag() = TAG

        fun newInstance() = PromoPeriodFragment()
    }

    interface EventsListener {
        fun onPromoPeriodConfirmed(promoTitle: String, startDate: Date, endDate: Date)
        fun onBackRequested()
    }

    /**
     * Set in onAttach from the host context; a context that does not implement EventsListener
     * fails with a ClassCastException naming both sides.
     */
    private lateinit var eventsListener: EventsListener

    private var promoTitle: String? = null
    private var startDate: Date? = null
    private var endDate: Date? = null
    private var startTime: String? = null
    private var endTime: String? = null

    /**
     * The "MMM d" pattern formats both the range label and the date string sent to the time
     * dialog.
     */
    private val dateFormat by lazy {
        LocaleUtils.createDateFormat("MMM d")
    }

    /**
     * -1 means no list position has been picked; resetTimes puts both back to -1.
     */
    private var startTimePosition = -1
    private var endTimePosition = -1

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return container?.inflate(R.layout.fragment_promo_period)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupListeners()
        // Uses showErrors = false so an empty form starts with the button disabled but shows no
        // error or toast.
        requireView().findViewById<ProgressIndicatorButton>(ViewIds.forwardButton).isEnabled = validate(false)
    }

    override fun onDatesSelected(startDate: Date, endDate: Date) {
        this.startDate = startDate
        this.endDate = endDate

        // Earlier times are dropped because they were picked against the previous dates.
        resetTimes()

        updateDateRangeView()
        requireView().findViewById<ProgressIndicatorButton>(ViewIds.forwardButton).isEnabled = validate(true)
    }

    override fun onStartTimeSelected(time: String, position: Int) {
        // Ignored until a date range exists, since the start picker is only opened for a start
        // date.
        val startDate = startDate ?: return

        this.startTime = time
        this.startTimePosition = position

        requireView().findViewById<ProgressIndicatorButton>(ViewIds.forwardButton).isEnabled = validate(true)

        updateStartTimeView()
        // After the first start pick the end picker opens automatically (animated); once an end
        // time exists, changing the start does not reopen it.
        if (endTime != null) {
            return
        }
        showEndTimePicker(true)
    }

    override fun onEndTimeSelected(hour: String, position: Int) {
        // Ignored until an end date exists, mirroring onStartTimeSelected.
        val endDate = endDate ?: return

        this.endTime = hour
        this.endTimePosition = position

        requireView().findViewById<ProgressIndicatorButton>(ViewIds.forwardButton).isEnabled = validate(true)

        updateEndTimeView()
        if (startTime != null) {
            return
        }
        showStartTimePicker(true)
    }

    override fun onAttach(ctx: Context) {
        super.onAttach(ctx)

        try {
            eventsListener = ctx as EventsListener
        } catch (e: ClassCastException) {
            throw ClassCastException(ctx.toString() + " must implement " + EventsListener::class.java.simpleName + " on " + this)
        }
    }

    private fun setupListeners() {
        restoreViews()

        val titleEditText = view?.findViewById<TextInputEditText>(ViewIds.promotionTitleContentEt)
        if (titleEditText != null) {
            // On Done the form is validated with errors shown. Returning false leaves the default
            // IME handling in place.
            titleEditText.setOnEditorActionListener { v, actionId, _ ->
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    requireView().findViewById<ProgressIndicatorButton>(ViewIds.forwardButton).isEnabled = validate(true)
                    ViewUtils.hideKeyboard(v)
                    titleEditText.isCursorVisible = false
                }
                false
            }
        }

        requireView().findViewById<ConstraintLayout>(ViewIds.dateRangeContainer).setOnClickListener {
            val dialog = DateRangeDialogFragment.newInstance()
            dialog.show(childFragmentManager, DateRangeDialogFragment.getTag())
        }

        requireView().findViewById<ConstraintLayout>(ViewIds.startTimeContainer).setOnClickListener {
            showStartTimePicker(false)
        }

        requireView().findViewById<ConstraintLayout>(ViewIds.endTimeContainer).setOnClickListener {
            showEndTimePicker(false)
        }

        requireView().findViewById<ProgressIndicatorButton>(ViewIds.forwardButton).setOnClickListener {
            // Missing times default to the whole day, so with no times picked the range runs from
            // 12:00 AM on the start date to 11:59 PM on the end date. The time strings are parsed
            // in the US English locale.
            this.startDate = startDate?.let {
                DateUtils2.parseTimeOnDate(it, startTime ?: "12:00 AM", LocaleUtils.getEnglishUsLocale())
            }
            this.endDate = endDate?.let {
                DateUtils2.parseTimeOnDate(it, endTime ?: "11:59 PM", LocaleUtils.getEnglishUsLocale())
            }

            if (validate(true)) {
                // validate(true) has just confirmed that promoTitle is non-empty and both dates
                // are non-null, which is why the !! casts hold here.
                eventsListener.onPromoPeriodConfirmed(promoTitle!!, startDate!!, endDate!!)
            }
        }

        requireView().findViewById<ProgressIndicatorButton>(ViewIds.backButton).setOnClickListener { eventsListener.onBackRequested() }
    }

    /**
     * Writes whatever the fields already hold back into a freshly inflated view; each update skips
     * fields that are still null.
     */
    private fun restoreViews() {
        updateTitleView()
        updateDateRangeView()
        updateStartTimeView()
        updateEndTimeView()
    }

    private fun updateTitleView() {
        val title = promoTitle ?: return
        requireView().findViewById<TextInputEditText>(ViewIds.promotionTitleContentEt).setText(title)
    }

    private fun updateDateRangeView() {
        // The label is only written once both ends of the range are known.
        if ((startDate != null && endDate != null)) {
            val rangeText = "${dateFormat.format(startDate!!)} - ${dateFormat.format(endDate!!)}"
            val dateRangeView = requireView().findViewById<TextView>(ViewIds.dateRangeTv)
            dateRangeView.text = rangeText
            dateRangeView.showOrHide(!TextUtils.isEmpty(rangeText))
            requireView().findViewById<TextView>(ViewIds.dateRangeTitleTv).show()
        }
    }

    private fun updateStartTimeView() {
        val startTime = startTime ?: return
        requireView().findViewById<TextView>(ViewIds.startTimeTv).text = startTime
        requireView().findViewById<TextView>(ViewIds.startTimeTitleTv).show()
    }

    private fun updateEndTimeView() {
        val endTime = endTime ?: return
        requireView().findViewById<TextView>(ViewIds.endTimeTv).text = endTime
        requireView().findViewById<TextView>(ViewIds.endTimeTv).hint = ""
        requireView().findViewById<TextView>(ViewIds.endTimeTitleTv).show()
    }

    /**
     * Has a side effect: it reads, trims and stores the title field into promoTitle. Checks run in
     * order: title, then dates, then times. Times must be both set or both unset; for example, a
     * start time with no end time returns false without showing any message.
     */
    private fun validate(showErrors: Boolean): Boolean {
        requireView().findViewById<TextInputLayout>(ViewIds.promotionTitleContainer).error = null
        promoTitle = requireView().findViewById<TextInputEditText>(ViewIds.promotionTitleContentEt).text.toString().trim()

        if (TextUtils.isEmpty(promoTitle)) {
            if (showErrors) {
                requireView().findViewById<TextInputLayout>(ViewIds.promotionTitleContainer).error = getString(R.string.mp_error_promo_name_empty)
            }

            return false
        }
        if (startDate == null || endDate == null) {
            if (showErrors) {
                activity?.toastLong(getString(R.string.mp_error_promo_period_empty))
            }
            return false
        }
        return (startTime == null && endTime == null) || (startTime != null && endTime != null)
    }

    private fun isSingleDay(): Boolean {
        // Date equality compares exact instants, so this is true only when both ends hold the same
        // moment.
        return startDate == endDate
    }

    private fun resetTimes() {
        // Views are only cleared when a time had been set; both fields end up null either way.
        if (startTime != null) {
            startTimePosition = -1
            requireView().findViewById<TextView>(ViewIds.startTimeTv).text = ""
            requireView().findViewById<TextView>(ViewIds.startTimeTitleTv).invisible()
        }
        startTime = null

        if (endTime != null) {
            endTimePosition = -1
            requireView().findViewById<TextView>(ViewIds.endTimeTv).text = ""
            requireView().findViewById<TextView>(ViewIds.endTimeTv).hint = getString(R.string.mp_literal_end_time)
            requireView().findViewById<TextView>(ViewIds.endTimeTitleTv).invisible()
        }
        endTime = null
    }

    // Time type 0 selects the start time
    private fun showStartTimePicker(animate: Boolean) {
        // Passes the current end position as the other bound only for a single-day range; for
        // example, a single day with end position 5 sends 5, and a multi-day range sends -1.
        showTimeDialog(0, startDate ?: return, -1, getEndTimePosition(), animate)
    }

    // Time type 1 selects the end time
    private fun showEndTimePicker(animate: Boolean) {
        // Sends the start position as the other bound, again only for a single day.
        showTimeDialog(1, endDate ?: return, getStartTimePosition(), -1, animate)
    }

    private fun getStartTimePosition(): Int {
        return if (isSingleDay()) {
            startTimePosition
        } else {
            -1
        }
    }

    private fun getEndTimePosition(): Int {
        return if (isSingleDay()) {
            endTimePosition
        } else {
            -1
        }
    }

    /**
     * The dialog receives everything through its arguments Bundle; the date travels as the "MMM d"
     * string, not as a Date.
     */
    private fun showTimeDialog(timeType: Int, date: Date, startTimePos: Int, endTimePos: Int, animate: Boolean) {
        val dialog = PromoTimeSelectionDialog.newInstance()

        val args = Bundle()
        args.putInt("KEY_TIME_TYPE", timeType)
        args.putString("KEY_DATE", dateFormat.format(date))
        args.putInt("KEY_START_TIME_POSITION", startTimePos)
        args.putInt("KEY_END_TIME_POSITION", endTimePos)
        args.putBoolean("KEY_ANIMATE_DIALOG", animate)
        dialog.arguments = args

        dialog.show(childFragmentManager, PromoTimeSelectionDialog.tag)
    }
}
