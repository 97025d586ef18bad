/*
 * Shows hour strings from a resource array in a RecyclerView and reports the picked entry to the
 * parent fragment as a start or an end time. onAttach binds the parent as the listener, and
 * onCreate reads the time type, date, index bounds and animation flag from the arguments.
 * onViewCreated then builds the adapter with those bounds and sets the heading. A row tap calls
 * onPromoTimeSelected, which forwards the entry and then schedules the dialog's dismissal.
 */
package com.jalnolin.android.merchant.promos.dates

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.jalnolin.android.merchant.R
import com.jalnolin.android.merchant.ViewIds
import com.jalnolin.android.merchant.util.extensions.removeStatusBarPadding
import com.jalnolin.android.merchant.base.BaseDialogFragment

/**
 * The dialog for showing the time selection dropdown for start time and end time.
 */

class PromoTimeSelectionDialog : BaseDialogFragment() , PromoTimeAdapter.PromoTimeSelectListener {

    companion object {
        private val TAG = PromoTimeSelectionDialog::class.java.name ?: ""

        val tag: String
            get() = TAG

        fun newInstance(): PromoTimeSelectionDialog {
            return PromoTimeSelectionDialog()
        }
    }

    private lateinit var promoTimeList: List<String>
    private lateinit var promoTimeListSelectionAdapter: PromoTimeAdapter
    /**
     * Selects which listener method a tap calls; any value other than 0 or 1 notifies no one but
     * still dismisses the dialog.
     */
    private var timeType: Int? = -1
    private var date: String = ""
    /**
     * Bounds handed to PromoTimeAdapter; the -1 defaults hold only when no arguments bundle is
     * set.
     */
    private  var startIndex : Int = -1
    private  var endIndex : Int = -1
    private var animateDialog = false
    lateinit var listener: PromoTimeSelectedListener

    interface PromoTimeSelectedListener {
        fun onStartTimeSelected(time: String, position: Int)
        fun onEndTimeSelected(time: String, position: Int)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_promo_time_selection, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupWindow()
        dialog?.removeStatusBarPadding()
        if (animateDialog) {
            // The animation style and cancel-on-outside-touch apply only when the arguments ask
            // for animation.
            dialog?.window?.attributes?.windowAnimations = R.style.PromoTimeDialogAnimation
            setCanceledOnTouchOutside(true)
        }
        promoTimeList = loadPromoTimes()
        // An endIndex of -1 is widened to the list size; for example, 24 entries give 24, leaving
        // no upper cutoff before the last entry.
        if(endIndex == -1)
            endIndex = promoTimeList.size

        promoTimeListSelectionAdapter = PromoTimeAdapter(promoTimeList,startIndex,endIndex,this)

        with(requireView().findViewById<RecyclerView>(ViewIds.promoTimeRv)) {
            val layoutManager = LinearLayoutManager(this@PromoTimeSelectionDialog.context)
            setHasFixedSize(true)
            setLayoutManager(layoutManager)
            setAdapter(promoTimeListSelectionAdapter)
        }
        // timeType 0 is the start time, 1 the end time
        if(timeType == 0 && date.isNotEmpty()) {
            requireView().findViewById<TextView>(ViewIds.promoTimeHeadingTv).text =
                context?.getString(R.string.mp_start_time_msg, date)
        } else if(timeType == 1 && date.isNotEmpty())  {
            requireView().findViewById<TextView>(ViewIds.promoTimeHeadingTv).text =
                context?.getString(R.string.mp_end_time_msg, date)
        }
   }

    private fun loadPromoTimes(): List<String> {
        val promoTimeList = resources.getStringArray(R.array.mp_hour_promo_time)
        return promoTimeList.asList()
    }

    override fun onPromoTimeSelected(position: Int) {
        if(timeType == 0)
            // The position indexes promoTimeList directly, so it must fall within the loaded
            // array.
            listener.onStartTimeSelected(promoTimeList[position], position)
        else if(timeType == 1)
            listener.onEndTimeSelected(promoTimeList[position], position)

        scheduleDismissal()
    }

    private fun scheduleDismissal() {
        // Dismisses 300 ms after a selection, and only if isDialogReady still holds when the
        // delay ends.
        Handler().postDelayed({
            if (isDialogReady) {
                dismiss()
            }
        }, 300)
    }

    /**
     * Runs before onCreate. The dialog must be shown as a child of a fragment that implements
     * PromoTimeSelectedListener; otherwise the !! throws a NullPointerException, or the failed
     * cast is rethrown with a message naming the parent.
     */
    override fun onAttach(ctx: Context) {
        super.onAttach(ctx)
        val parent = parentFragment!!
        try {
            listener = parent as PromoTimeSelectedListener
        } catch(e: ClassCastException){
            throw ClassCastException("$parent must implement ${PromoTimeSelectedListener::class.java.simpleName} on $this")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Bundle.getInt returns 0 for a missing key, so a bundle without the position keys sets
        // both indices to 0, while having no bundle keeps the -1 defaults.
        arguments?.let {
            timeType = it.getInt("KEY_TIME_TYPE")
            date = it.getString("KEY_DATE", "")
            startIndex = it.getInt("KEY_START_TIME_POSITION")
            endIndex = it.getInt("KEY_END_TIME_POSITION")
            animateDialog = it.getBoolean("KEY_ANIMATE_DIALOG")
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
