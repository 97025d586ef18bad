/*
 * Fills a nav-button layout with a prep-time chooser. showPrepTimes sets the texts, turns the
 * minute options into plural labels, builds the adapter and preselects the current value. Row taps
 * come back through onPrepTimeSelected, which stores the index and enables Save. Save and Try
 * Again then report the minutes at that index in the same array to the PrepTimeListener.
 * showPrepTimes must run first, since it sets the listener, the array and the lateinit adapter.
 */
package com.jalnolin.android.merchant.storesettings.injection

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.jalnolin.android.merchant.R
import com.jalnolin.android.merchant.ViewIds
import com.jalnolin.android.merchant.util.extensions.show
import com.jalnolin.android.merchant.base.ActionCallback
import com.jalnolin.android.merchant.base.NavButtonLayout
import com.jalnolin.android.merchant.widgets.ProgressIndicatorButton

class PrepTimeDialogView constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = -1) : NavButtonLayout(context, attrs, defStyleAttr), PrepTimeAdapter.PrepTimeSelectionListener {
    private var prepTimes: IntArray? = null
    /**
     * Index into prepTimes of the chosen option; Integer.MIN_VALUE means none, and notifySelected
     * reports nothing in that case.
     */
    private var selectedIndex = Integer.MIN_VALUE
    private lateinit var prepTimeAdapter: PrepTimeAdapter
    private var listener: PrepTimeListener? = null

    init {

        LayoutInflater.from(context).inflate(R.layout.layout_default_prep_time, this, true)
    }

    fun showPrepTimes(listener: PrepTimeListener, prepTimes: IntArray?, currentPrepTimeMins: Int?, hasStoreNotified: Boolean, showBackButton: Boolean) {
        setNavIcon((findViewById<View>(ViewIds.topLeftNavButton) as ImageView), showBackButton)

        this.listener = listener
        bindButtons()
        // With hasStoreNotified true and a current value of 20 or null, the confirm texts are
        // shown; a current value of -1 falls back to the default texts.
        if (hasStoreNotified && (currentPrepTimeMins == null || currentPrepTimeMins != -1)) {
            (findViewById<View>(ViewIds.defaultPrepTitle) as TextView).text = context.getString(R.string.ac_confirm_prep_time_title)
            (findViewById<View>(ViewIds.defaultPrepMsg) as TextView).text = context.getString(R.string.ac_confirm_prep_time_msg)
        } else {
            (findViewById<View>(ViewIds.defaultPrepTitle) as TextView).text = context.getString(R.string.sh_prep_time_dialog_title)
            (findViewById<View>(ViewIds.defaultPrepMsg) as TextView).text = context.getString(R.string.sh_prep_time_dialog_msg)
        }

        this.prepTimes = prepTimes
        // Save starts disabled only for -1; onPrepTimeSelected enables it again.
        if (currentPrepTimeMins != null && currentPrepTimeMins == -1) {
            (findViewById<View>(ViewIds.defaultPrepTimeSaveButton) as ProgressIndicatorButton).isEnabled = false
        }

        // Translate mins -> string
        if (prepTimes != null) {
            val translatedTimes = ArrayList<String>()
            for (prepMin in prepTimes) {
                // If the current prep time is in the list, set it as the selected item.
                if (currentPrepTimeMins != null &&
                        currentPrepTimeMins >= 0 && prepMin == currentPrepTimeMins) {
                    // The list size before the add is this option's index, so for options 10, 15,
                    // 20 and a current value of 20 the index is 2; if a value repeats, the last
                    // match wins.
                    selectedIndex = translatedTimes.size
                }
                // The minutes pick the plural form and fill the format, and labels stay
                // index-aligned with prepTimes.
                val optionText = resources.getQuantityString(R.plurals.jlm_formatted_number_and_minutes, prepMin, prepMin)
                translatedTimes.add(optionText)
            }
            prepTimeAdapter = PrepTimeAdapter(translatedTimes, this)

            val recyclerView = findViewById<View>(ViewIds.prepTimeRecyclerView) as RecyclerView
            val linearLayoutManager = LinearLayoutManager(recyclerView.context)

            recyclerView.setHasFixedSize(true)
            recyclerView.layoutManager = linearLayoutManager
            recyclerView.adapter = prepTimeAdapter

            if (selectedIndex >= 0) {
                // Do the best we can to center the selected item
                if (selectedIndex > 2) {
                    // Index 7 scrolls to 5, leaving the selection near the third row; indexes 0 to
                    // 2 need no scroll.
                    recyclerView.scrollToPosition(selectedIndex - 2)
                }

                prepTimeAdapter.setSelectedPosition(selectedIndex)
            }
        }
    }

    /**
     * Save passes false and Try Again passes true, which reaches the listener as showTryAgain.
     */
    private fun bindButtons() {
        val saveButton = findViewById<View>(ViewIds.defaultPrepTimeSaveButton) as ProgressIndicatorButton
        saveButton.setOnClickListener {
            notifySelected(false, {
                saveButton.setLoading(true)
            })
        }

        val tryAgainButton = findViewById<View>(ViewIds.defaultPrepTimeTryAgainButton) as ProgressIndicatorButton
        tryAgainButton.setOnClickListener {
            notifySelected(true, {
                tryAgainButton.setLoading(true)
            })
        }

        val navButton = findViewById<View>(ViewIds.topLeftNavButton) as ImageView
        navButton.setOnClickListener {
            // The nav icon reports no prep time, only onAction.
            listener?.onAction()
        }
    }

    /**
     * Enables Save because it may have started disabled.
     */
    override fun onPrepTimeSelected(position: Int) {
        selectedIndex = position
        (findViewById<View>(ViewIds.defaultPrepTimeSaveButton) as ProgressIndicatorButton).isEnabled = true
        prepTimeAdapter.setSelectedPosition(selectedIndex)
    }

    /**
     * Reports nothing without a listener, an options array or a chosen row; otherwise the button's
     * loading starts before the minutes are passed on. Returns the listener whenever one is set,
     * whether or not it was notified.
     */
    private fun notifySelected(shouldRetry: Boolean, action: () -> Unit): PrepTimeListener? {
        val listener = listener
        return listener?.apply {
            val prepTimes = prepTimes
            prepTimes?.let {
                if (selectedIndex > Integer.MIN_VALUE) {
                    action.invoke()
                    listener.onPrepTimeSaved(it[selectedIndex], shouldRetry)
                }
            }
        }
    }

    // Clear buttons progress indicator
    fun resetButtons() {
        (findViewById<View>(ViewIds.defaultPrepTimeSaveButton) as ProgressIndicatorButton).setLoading(false)
        val tryAgainButton = (findViewById<View>(ViewIds.defaultPrepTimeTryAgainButton) as ProgressIndicatorButton)
        // Try Again also gets show before its loading is cleared.
        tryAgainButton.show()
        tryAgainButton.setLoading(false)
    }

    interface PrepTimeListener : ActionCallback {
        fun onPrepTimeSaved(prepTimeMins: Int, showTryAgain: Boolean)
    }

    companion object {
        init {
            PrepTimeDialogView::class.java.name
        }
    }
}
