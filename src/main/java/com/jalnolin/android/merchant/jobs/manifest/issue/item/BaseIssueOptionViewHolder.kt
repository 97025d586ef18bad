/*
 * Base row holder for manifest issue items that opens an anchored popup list of issue types when
 * its container is tapped. bindItemClick styles the container and installs the click handler. That
 * handler asks onClick whether to open, then showPopupItems inflates the popup, positions it in a
 * one-shot pre-draw pass, flattens nested choices and fills the list. A selection reports the item
 * and the holder's current adapter position, then dismisses the popup, which also fires the
 * dismissal callback. Taps do nothing until a subclass bind sets jobAdapterItem.
 */
package com.jalnolin.android.merchant.jobs.manifest.issue.item

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.LinearLayout
import android.widget.PopupWindow
import com.jalnolin.android.merchant.R
import com.jalnolin.android.merchant.ViewIds
import com.jalnolin.android.merchant.util.extensions.controlPopupDim
import com.jalnolin.android.merchant.jobs.manifest.IssueTypeListView
import com.jalnolin.android.merchant.jobs.manifest.issues.ManifestIssueViewHolder
import com.jalnolin.android.merchant.jobs.manifest.issues.SharedJobDetailAdapterItem
import com.jalnolin.android.merchant.service.model.issue.Issue
import com.jalnolin.android.merchant.service.model.issue.IssueType
import com.jalnolin.android.merchant.service.model.issue.IssueTypeResponse
import com.jalnolin.android.merchant.util.DrawableBuilder

abstract class BaseIssueOptionViewHolder(
    itemView: View,
    private val onClick: ((position: Int) -> Boolean)?,
    private val onPopupDismissed: (() -> Unit)?,
    private val onPopupItemSelected: ((issue: IssueTypeResponse, position: Int) -> Unit)?
) : ManifestIssueViewHolder(itemView) {
    private val popupMinWidth: Int = itemView.resources.getDimensionPixelSize(R.dimen.min_width_popup_menu)
    private val popupMargin: Int = itemView.resources.getDimensionPixelSize(R.dimen.content_tiny_padding)
    private val popupElevation: Float = itemView.resources.getDimensionPixelSize(R.dimen.default_card_elevation) * 2f
    /**
     * Space kept free at the row's end: one small icon plus the clear button padding, so the popup
     * is shifted left of that area.
     */
    private val popupOffset: Int = itemView.resources.getDimensionPixelSize(R.dimen.icon_small_square) +
        itemView.resources.getDimensionPixelSize(R.dimen.issue_mode_clear_button_padding)
    /**
     * Only the most recently opened popup is held, and dismissPopup acts on that one.
     */
    private var popupWindow: PopupWindow? = null
    private var popupView: View? = null

    /**
     * Set by subclasses while binding; the click handler reads it at tap time, and its
     * hasMenuModifiers flag configures the list view.
     */
    var jobAdapterItem: SharedJobDetailAdapterItem? = null

    private val background = DrawableBuilder.create(itemView.context).apply {
        setDefaultColor(backgroundLightColor)
        setCornerRadii(cornerRadius, cornerRadius, cornerRadius, cornerRadius)
        setStrokeWidth(dividerColor)
    }.build()

    private fun dismissPopup() = popupWindow?.dismiss()

    private fun showPopupItems(
        items: List<IssueTypeResponse>?,
        onDismissed: () -> Unit,
        onItemSelected: (item: IssueTypeResponse) -> Unit
    ) {
        // A null list opens no popup at all, so onDismissed is not called for that tap.
        if (items == null) {
            return
        }
        val inflater = LayoutInflater.from(itemView.context)
        popupView = inflater.inflate(R.layout.popup_base_container, itemView as ViewGroup, false)
        // Width starts at popupMinWidth and height wraps the content; focusable plus
        // outside-touchable lets a tap outside close it, and the dismiss listener forwards to
        // onDismissed however the popup closes.
        val window = PopupWindow(popupView, popupMinWidth, ViewGroup.LayoutParams.WRAP_CONTENT, true).apply {
            elevation = popupElevation
            isOutsideTouchable = true
            isClippingEnabled = false
            setOnDismissListener {
                onDismissed()
            }
        }
        popupWindow = window
        val anchor = itemView

        // magic to position the popup under the line item, but respecting view boundaries
        window.contentView.viewTreeObserver.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
            override fun onPreDraw(): Boolean {
                // The listener is removed first so positioning runs only once, on the first frame
                // after showing; returning false skips that frame so the popup is drawn at the
                // corrected place.
                window.contentView.viewTreeObserver.removeOnPreDrawListener(this)
                // Example: with a 1000px row, popupMinWidth 300px and popupOffset 60px, the popup
                // starts 640px from the row's left, so a min-width popup ends 60px before the
                // row's end.
                val popupXOffset = itemView.width - popupMinWidth - popupOffset
                var popupYOffset = popupMargin
                // This first update lets PopupWindow decide whether the measured content fits
                // below the anchor, which isAboveAnchor then reports.
                window.update(anchor, popupXOffset, popupYOffset, window.contentView.measuredWidth, window.contentView.measuredHeight)
                if (window.isAboveAnchor) {
                    // reverse to expected margin, so that it positions above the category
                    popupYOffset = popupMargin * -1
                }
                window.update(anchor, itemView.width - popupMinWidth - popupOffset, popupYOffset, window.contentView.measuredWidth, window.contentView.measuredHeight)
                return false
            }
        })
        window.showAsDropDown(anchor)
        window.controlPopupDim(false)

        val hasMenuModifiers = jobAdapterItem?.hasMenuModifiers == true
        val flattenedItems = flattenIssueOptions(items)
        val issueTypeListView = IssueTypeListView(itemView.context, hasMenuModifiers)
        issueTypeListView.populateIssueTypes(flattenedItems) {
            onItemSelected(it)
        }
        issueTypeListView.applyBackgrounds().forEach {
            // Rows are added to the container right after showAsDropDown, within the same call, so
            // they are in place when the pre-draw listener measures the content.
            popupView?.findViewById<LinearLayout>(ViewIds.popupItemsContainer)?.addView(it)
        }
    }

    // Flattens all items in a list of issueTypes so that nested
    // children can be rendered in a popup list.
    // Also removes any menu items without an issue type
    private fun flattenIssueOptions(issues: List<IssueTypeResponse>): List<IssueTypeResponse> {
        // Example: [A(a1, a2), B(b1)] becomes [A, a1, a2, B, b1]; each child list goes right after
        // its parent, and the children's own choices are not expanded.
        val flattenedList = issues.toMutableList()
        var insertedCount = 0
        issues.forEachIndexed { index, it ->
            it.choices?.let { choices ->
                flattenedList.addAll(index + 1 + insertedCount, choices)
                // index counts positions in the original list, so insertedCount shifts later
                // inserts past children already added; in the example B's children go at 1 + 1 + 2
                // = 4.
                insertedCount += choices.size
            }
        }
        return flattenedList.filter {
            !it.type.isNullOrEmpty()
        }
    }

    fun bindItemClick() {
        itemView.findViewById<View>(R.id.issueItemContainer).run {
            background = this@BaseIssueOptionViewHolder.background
            setOnClickListener {
                // Taps before the first bind are ignored.
                val item = jobAdapterItem ?: return@setOnClickListener
                // Check if we should even open the menu
                val shouldOpenPopup = onClick?.invoke(adapterPosition) == true
                val issueType = item.issueType
                // check for popup open conditions
                if (shouldOpenPopup &&
                    (issueType == null || !IssueType.isUnmodifiableIssue(issueType))
                ) {
                    showPopupItems(
                            item.issueTypeResponses,
                            { onPopupDismissed?.invoke() },
                            {
                                // adapterPosition is read when the item is chosen; the
                                // dismissPopup call that follows triggers the dismiss listener, so
                                // onPopupDismissed also runs after every selection.
                                onPopupItemSelected?.invoke(it, adapterPosition)
                                dismissPopup()
                            }
                    )
                }
            }
        }
    }

    /**
     * Reports no Issue as supported, whatever its content.
     */
    override fun isSupportedIssue(itemIssue: Issue): Boolean = false
}
