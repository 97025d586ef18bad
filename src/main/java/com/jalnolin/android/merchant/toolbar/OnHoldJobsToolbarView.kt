/*
 * Toolbar button that shows how many Job items are held and opens a dropdown to pick one,
 * reporting the pick when the dropdown closes. setJobs copies the list into heldJobs, hands it to
 * the shared adapter and updates the count and the plural label. showPopup inflates new content,
 * creates the window, switches the button to its expanded look and binds the list; a one-shot
 * pre-draw listener repositions the window and dismissRunnable is posted. The dismiss listener
 * passes selectedJob to the listener, clears per-show state and restores the collapsed look.
 */
package com.jalnolin.android.merchant.toolbar

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.jalnolin.android.merchant.R
import com.jalnolin.android.merchant.ViewIds
import com.jalnolin.android.merchant.service.model.Job
import com.jalnolin.android.merchant.util.DrawableBuilder
import com.jalnolin.android.merchant.util.extensions.controlPopupDim
import com.jalnolin.android.merchant.util.extensions.inflate
import com.jalnolin.android.merchant.util.extensions.invisible
import com.jalnolin.android.merchant.util.extensions.show

class OnHoldJobsToolbarView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : PopupToolbarView(context, attrs, defStyleAttr) {
    /**
     * Used only as the window width; the pre-draw listener keeps the x offset at 0.
     */
    private val popupWidth = resources.getDimensionPixelSize(R.dimen.orders_on_hold_jobs_dialog_width)
    /**
     * Both backgrounds share the orange tint and differ only in fill: filled while expanded,
     * transparent while collapsed.
     */
    private val activeBackground: Drawable = DrawableBuilder.createWithCornerRadius(context).apply {
        setDefaultColor(ContextCompat.getColor(context, R.color.indicator_orange_disabled))
        setTintColor(ContextCompat.getColor(context, R.color.indicator_orange_disabled))
    }.build()

    private val inactiveBackground: Drawable = DrawableBuilder.createWithCornerRadius(context).apply {
        setDefaultColor(Color.TRANSPARENT)
        setTintColor(ContextCompat.getColor(context, R.color.indicator_orange_disabled))
    }.build()

    /**
     * One adapter serves every popup for the life of the view. The lambda reads heldJobs only when
     * a row is tapped, after construction has finished, and the index refers to heldJobs as last
     * set by setJobs.
     */
    private val jobsAdapter = OnHoldJobAdapter { index -> 
        selectedJob = heldJobs[index]
        dismissPopup()
    }

    /**
     * Owned copy of the jobs, refilled in place by setJobs so the adapter and the click lambda
     * always see the same list object.
     */
    private val heldJobs = ArrayList<Job>()

    private var dismissListener: ((Job?) -> Unit)? = null
    private val footerBackground: Drawable = DrawableBuilder.createWithCornerRadius(context).apply {
        setDefaultColor(ContextCompat.getColor(context, R.color.orders_on_hold_footer_gray))
    }.build()

    private var popupView: View? = null
    private var popupWindow: PopupWindow? = null

    /**
     * Set by a row tap, then read and cleared in the dismiss listener; it stays null when the
     * popup closes without a pick.
     */
    private var selectedJob: Job? = null

    init {
        addView(inflate(R.layout.layout_on_hold_jobs_view, false))

        updateContainerStyle(false)
    }

    /**
     * Expanded hides the divider with invisible and puts the filled background on the container;
     * collapsed shows the divider again.
     */
    private fun updateContainerStyle(expanded: Boolean) {
        if (expanded) {
            findViewById<ViewGroup>(ViewIds.onHoldContainer).background = activeBackground
            findViewById<View>(ViewIds.onHoldDivider).invisible()
        } else {
            findViewById<ViewGroup>(ViewIds.onHoldContainer).background = inactiveBackground
            findViewById<View>(ViewIds.onHoldDivider).show()
        }
    }

    /**
     * Does nothing unless popupView is set, so showPopup inflates the content before calling it.
     * It caps the panel height with computeYOffset for this view and attaches the shared adapter
     * to the new list.
     */
    private fun bindPopupContent() {
        popupView?.let { view ->
            view.findViewById<ConstraintLayout>(ViewIds.popupContainer).maxHeight = computeYOffset(this)
            view.findViewById<LinearLayout>(ViewIds.footerContainer).background = footerBackground

            view.findViewById<RecyclerView>(ViewIds.onHoldJobsRecyclerView).apply {
                val linearLayoutManager = LinearLayoutManager(context)
                setHasFixedSize(true)
                layoutManager = linearLayoutManager
                adapter = jobsAdapter
            }
        }
    }

    fun showPopup() {
        // Set before restyling and binding, and reset again in the dismiss listener.
        isPopupOpened = true
        popupView = inflate(R.layout.layout_popup_on_hold_jobs, false)
        // Built around the on-hold container, then given popupView as its content in the apply
        // block before it is shown; the height wraps the content.
        popupWindow = PopupWindow(
            findViewById<ConstraintLayout>(ViewIds.onHoldContainer),
            popupWidth,
            ViewGroup.LayoutParams.WRAP_CONTENT,
            true
        )

        updateContainerStyle(true)
        bindPopupContent()

        popupWindow?.apply {
            contentView = popupView
            elevation = popupElevation
            isOutsideTouchable = true
            isFocusable = true
            isClippingEnabled = false
            // Reports the selection before clearing it, then restores the collapsed style, as the
            // notification toolbar does.
            setOnDismissListener {
                isPopupOpened = false
                cancelDismiss()
                dismissListener?.invoke(selectedJob)
                selectedJob = null
                popupView = null
                updateContainerStyle(false)
            }
            val anchor = findViewById<ConstraintLayout>(ViewIds.onHoldContainer)
            // Registered before showAsDropDown so it fires on the new window's first frame.
            contentView.viewTreeObserver.addOnPreDrawListener(
                OnHoldPopupPreDrawListener(this, anchor, this@OnHoldJobsToolbarView)
            )
            showAsDropDown(anchor)
            controlPopupDim(false)
        }
        dismissHandler.postDelayed(dismissRunnable, DISMISS_DELAY_MILLIS)
    }

    /**
     * Clearing and refilling keeps the same list instance. The count shows jobs.size, e.g. "2" for
     * two jobs, and the label uses the quantity string for that size.
     */
    fun setJobs(jobs: List<Job>) {
        heldJobs.clear()
        heldJobs.addAll(jobs)
        jobsAdapter.setOnHoldJobs(heldJobs)
        findViewById<TextView>(ViewIds.onHoldCountIndicator).text = jobs.size.toString()
        findViewById<TextView>(ViewIds.onHoldLabel).text = resources.getQuantityString(R.plurals.orders_on_hold_label, jobs.size)
    }

    override fun dismissPopup() {
        popupWindow?.dismiss()
    }

    fun setDismissListener(listener: ((Job?) -> Unit)?) {
        this.dismissListener = listener
    }

    private class OnHoldPopupPreDrawListener(
        private val popupWindow: PopupWindow,
        private val contentView: View,
        private val toolbar: OnHoldJobsToolbarView
    ) : ViewTreeObserver.OnPreDrawListener {

        /**
         * Removes itself so it runs only once. An x offset of 0 keeps the popup's left edge on the
         * anchor's left edge, y comes from popupYOffset, and returning false skips this frame so
         * the next one uses the updated bounds.
         */
        override fun onPreDraw(): Boolean {
            popupWindow.contentView.viewTreeObserver.removeOnPreDrawListener(this)
            val xOffset = 0
            val yOffset = toolbar.popupYOffset
            val width = popupWindow.contentView.measuredWidth
            val height = popupWindow.contentView.measuredHeight
            popupWindow.update(contentView, xOffset, yOffset, width, height)
            return false
        }

    }
}
