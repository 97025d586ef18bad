/*
 * Toolbar button that shows an unread badge and opens a dropdown list of NotificationConfig
 * entries, reporting the picked entry when the dropdown closes. showNotifications marks the popup
 * open, inflates fresh popup content, builds a new PopupWindow, restyles the button and fills the
 * list. A one-shot pre-draw listener then repositions the window, and dismissRunnable is posted on
 * dismissHandler. The window's dismiss listener is where the open flag is cleared,
 * selectedNotification is handed to the listener from setDismissListener, and per-show state is
 * dropped. updateNotificationStyle derives the button look from isPopupOpened, isUnread and
 * isHighlighted; setUnreadCount only records isUnread, which takes effect at the next restyle.
 */
package com.jalnolin.android.merchant.toolbar

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.jalnolin.android.merchant.R
import com.jalnolin.android.merchant.ViewIds
import com.jalnolin.android.merchant.notification.NotificationConfig
import com.jalnolin.android.merchant.util.DrawableBuilder
import com.jalnolin.android.merchant.util.extensions.controlPopupDim
import com.jalnolin.android.merchant.util.extensions.hide
import com.jalnolin.android.merchant.util.extensions.inflate
import com.jalnolin.android.merchant.util.extensions.show
import com.jalnolin.android.merchant.util.extensions.showOrHide

class NotificationToolbarView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : PopupToolbarView(context, attrs, defStyleAttr) {
    /**
     * Pixel width used both as the PopupWindow width and in the pre-draw x offset, so the window's
     * size and its position stay consistent.
     */
    private val popupWidth =
        resources.getDimensionPixelSize(R.dimen.notification_dialog_width)

    /**
     * The strong red and green tint the icon while the popup is open, and the disabled shades fill
     * the container behind it; the selected and white tints are used when it is closed, depending
     * on isHighlighted.
     */
    private val redColor = ContextCompat.getColor(context, R.color.indicator_red_default)
    private val redDisabledColor = ContextCompat.getColor(context, R.color.indicator_red_disabled)
    private val greenColor = ContextCompat.getColor(context, R.color.indicator_green_default_v2)
    private val greenDisabledColor = ContextCompat.getColor(context, R.color.indicator_green_disabled)
    private val selectedTintColor = ContextCompat.getColor(context, R.color.icon_tint_selected)
    private val whiteTintColor = ContextCompat.getColor(context, R.color.button_white_default)

    private val cornerRadius =
        resources.getDimensionPixelSize(R.dimen.rounded_corner_large_radius).toFloat()
    /**
     * Rounded backgrounds built once and reused: red when there are unread items, green otherwise,
     * assigned to the container only while the popup is open.
     */
    private val unreadBackground: Drawable = DrawableBuilder.create(context).apply {
        setCornerRadius(cornerRadius)
        setTintColor(redDisabledColor)
        setDefaultColor(redDisabledColor)
    }.build()
    private val readBackground: Drawable = DrawableBuilder.create(context).apply {
        setCornerRadius(cornerRadius)
        setTintColor(greenDisabledColor)
        setDefaultColor(greenDisabledColor)
    }.build()
    /**
     * Background for the popup panel, applied again by every populatePopup because each show
     * inflates new content.
     */
    private val popupBackground: Drawable = DrawableBuilder.create(context).apply {
        setCornerRadius(cornerRadius)
        setDefaultColor(ContextCompat.getColor(context, R.color.background_light))
    }.build()

    /**
     * Per-show state: created in showNotifications, with the content view and selection cleared in
     * the dismiss listener; popupWindow is not set back to null on close.
     */
    private var popupWindow: PopupWindow? = null
    private var popupContentView: View? = null
    /**
     * Receives the row picked in the popup, or null when the popup closed without a pick, for
     * example by an outside touch or dismissPopup.
     */
    private var dismissListener: ((NotificationConfig?) -> Unit)? = null

    /**
     * Set only by a row click, then read and reset to null in the dismiss listener, so a pick
     * never carries over into the next show.
     */
    private var selectedNotification: NotificationConfig? = null

    /**
     * isUnread comes from setUnreadCount and isHighlighted from setHighlighted; both are read only
     * by updateNotificationStyle.
     */
    private var isUnread = false
    private var isHighlighted = false

    init {
        addView(inflate(R.layout.layout_notification_button, attachToRoot = false))
    }

    /**
     * Picks one of four looks. Open: divider hidden, red icon on unreadBackground if unread,
     * otherwise green on readBackground; isHighlighted is ignored here. Closed: container
     * background cleared, then highlighted gives a white icon with the divider hidden, otherwise
     * the selected tint with the divider shown. Example: open with unread items gives a red icon
     * on red; after close with isHighlighted true the icon turns white on no background.
     */
    private fun updateNotificationStyle() {
        if (isPopupOpened) {
            findViewById<View>(ViewIds.notificationDivider).hide()
            if (isUnread) {
                findViewById<ImageView>(ViewIds.notificationImage).setColorFilter(redColor)
                findViewById<FrameLayout>(ViewIds.notificationContainer).background =
                    unreadBackground
            } else {
                findViewById<ImageView>(ViewIds.notificationImage).setColorFilter(greenColor)
                findViewById<FrameLayout>(ViewIds.notificationContainer).background =
                    readBackground
            }
        } else {
            findViewById<FrameLayout>(ViewIds.notificationContainer).background = null
            if (isHighlighted) {
                findViewById<View>(ViewIds.notificationDivider).hide()
                findViewById<ImageView>(ViewIds.notificationImage).setColorFilter(
                    whiteTintColor
                )
            } else {
                findViewById<View>(ViewIds.notificationDivider).show()
                findViewById<ImageView>(ViewIds.notificationImage).setColorFilter(
                    selectedTintColor
                )
            }
        }
    }

    /**
     * Fills the freshly inflated content and does nothing if popupContentView is null, so it must
     * run after showNotifications inflates it. The panel's maximum height comes from
     * computeYOffset for this view, and an empty list shows only the placeholder text.
     */
    private fun populatePopup(notifications: List<NotificationConfig>) {
        popupContentView?.let { contentView ->
            contentView.findViewById<ConstraintLayout>(ViewIds.notificationPopupContainer).maxHeight =
                computeYOffset(this@NotificationToolbarView)
            contentView.findViewById<ViewGroup>(ViewIds.notificationPopupContainer).background =
                popupBackground
            val isEmpty = notifications.isEmpty()
            contentView.findViewById<TextView>(ViewIds.noNotificationTextView)
                .showOrHide(isEmpty)
            contentView.findViewById<RecyclerView>(ViewIds.notificationRecyclerView)
                .showOrHide(!isEmpty)
            if (!isEmpty) {
                // The click callback looks the index up in the same list passed here; an
                // out-of-range index leaves the selection unset but still closes the popup, so the
                // listener receives null.
                val notificationAdapter = NotificationAdapter(notifications) { index ->
                    notifications.getOrNull(index)?.let {
                        selectedNotification = it
                    }
                    popupWindow?.dismiss()
                }
                contentView.findViewById<RecyclerView>(ViewIds.notificationRecyclerView).apply {
                    val linearLayoutManager = LinearLayoutManager(context)
                    setHasFixedSize(true)
                    layoutManager = linearLayoutManager
                    adapter = notificationAdapter
                }
                // Added to a list that belongs to this show only, so each inflated list has one
                // scroll listener; the shadows update only once the list has scrolled.
                contentView.findViewById<RecyclerView>(ViewIds.notificationRecyclerView)
                    .addOnScrollListener(
                        NotificationScrollShadowListener(
                            contentView
                        )
                    )
            }
        }
    }

    fun showNotifications(notifications: List<NotificationConfig>) {
        // Must be set before updateNotificationStyle so that the open branch is taken.
        isPopupOpened = true
        this.popupContentView =
            inflate(R.layout.layout_notification_popup_container, attachToRoot = false)
        // A new focusable window on every call, popupWidth wide with MATCH_PARENT height.
        popupWindow = PopupWindow(popupContentView, popupWidth, ViewGroup.LayoutParams.MATCH_PARENT, true)
        updateNotificationStyle()
        populatePopup(notifications)

        popupWindow?.apply {
            animationStyle = R.style.PopupAnimation
            elevation = popupElevation
            isOutsideTouchable = true
            isClippingEnabled = false
            // Runs on every close path. Order matters: the listener sees selectedNotification
            // before it is reset, and the style is recomputed only after isPopupOpened is false,
            // so the closed look is applied.
            setOnDismissListener {
                isPopupOpened = false
                cancelDismiss()
                dismissListener?.invoke(selectedNotification)
                selectedNotification = null
                popupContentView = null
                updateNotificationStyle()
            }
            val anchor = findViewById<FrameLayout>(ViewIds.notificationContainer)
            // Registered before showAsDropDown so it fires on the window's first frame, once
            // measured sizes exist.
            contentView.viewTreeObserver.addOnPreDrawListener(
                NotificationPopupPreDrawListener(
                    this,
                    anchor, this@NotificationToolbarView
                )
            )
            showAsDropDown(anchor)
            controlPopupDim(false)
        }
        // Posted after the window is shown; cancelDismiss runs in the dismiss listener whenever
        // the popup closes.
        dismissHandler.postDelayed(dismissRunnable, DISMISS_DELAY_MILLIS)
    }


    /**
     * Zero hides the badge and straightens the icon; any other value tilts the icon 20 degrees
     * counterclockwise and shows the number, e.g. 3 shows "3". Only isUnread is stored here, so
     * the open-popup colors follow at the next updateNotificationStyle.
     */
    fun setUnreadCount(unreadCount: Int) {
        if (unreadCount == 0) {
            isUnread = false
            findViewById<ImageView>(ViewIds.notificationImage).rotation = 0f
            findViewById<TextView>(ViewIds.notificationBadgeText).hide()
        } else {
            isUnread = true
            findViewById<ImageView>(ViewIds.notificationImage).rotation = -20f
            findViewById<TextView>(ViewIds.notificationBadgeText).show()
            findViewById<TextView>(ViewIds.notificationBadgeText).text = unreadCount.toString()
            findViewById<TextView>(ViewIds.notificationBadgeText).apply {
                background = context.getDrawable(R.drawable.background_capsule_red)
            }
        }
    }

    /**
     * Restyles at once, but while the popup is open the highlight has no visible effect until it
     * closes.
     */
    fun setHighlighted(isHighlighted: Boolean) {
        this.isHighlighted = isHighlighted
        updateNotificationStyle()
    }

    override fun dismissPopup() {
        popupWindow?.dismiss()
    }

    fun setDismissListener(listener: ((NotificationConfig?) -> Unit)?) {
        dismissListener = listener
    }

    /**
     * One-shot listener; the parameter named contentView receives the anchor container, not the
     * popup content.
     */
    private class NotificationPopupPreDrawListener(
        private val popupWindow: PopupWindow,
        private val contentView: View,
        private val toolbar: NotificationToolbarView
    ) : ViewTreeObserver.OnPreDrawListener {
        override fun onPreDraw(): Boolean {
            popupWindow.contentView.viewTreeObserver.removeOnPreDrawListener(this)
            // Shifts the popup left by popupWidth minus this view's width; e.g. a width of 120 and
            // a popupWidth of 400 give -280, so with the anchor at the view's left edge the
            // popup's right edge meets the view's right edge.
            val xOffset = toolbar.width - toolbar.popupWidth
            val yOffset = toolbar.popupYOffset
            val width = popupWindow.contentView.measuredWidth
            val height = popupWindow.contentView.measuredHeight
            // Returning false cancels this frame; the next draw uses the updated position and the
            // measured size.
            popupWindow.update(contentView, xOffset, yOffset, width, height)
            return false
        }

    }

    /**
     * Shows the bottom shadow while items lie below and the top shadow while items lie above; view
     * is the whole popup content that holds both shadow views.
     */
    private class NotificationScrollShadowListener(val view: View) :
        RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)
            view.findViewById<View>(ViewIds.verticalBottomShadow)
                .showOrHide(recyclerView.canScrollVertically(1))
            view.findViewById<View>(ViewIds.verticalTopShadow)
                .showOrHide(recyclerView.canScrollVertically(-1))
        }
    }
}
