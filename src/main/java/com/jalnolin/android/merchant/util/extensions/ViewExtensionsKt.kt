package com.jalnolin.android.merchant.util.extensions

import android.app.Dialog
import android.content.Context
import android.graphics.Paint
import android.graphics.Rect
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.widget.EditText
import android.widget.PopupWindow
import android.widget.TextView
import android.widget.Toast
import androidx.annotation.DrawableRes
import androidx.annotation.IdRes
import androidx.annotation.LayoutRes
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.jalnolin.android.merchant.R
import com.jalnolin.android.merchant.base.BaseDialogFragment
import com.jalnolin.android.merchant.util.RoundedBitmapTransform
import com.jalnolin.android.merchant.view.ButtonStyle
import com.jalnolin.android.merchant.widgets.CircleBadgeDrawable
import com.jalnolin.android.merchant.widgets.ProgressIndicatorButton
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso
import de.hdodenhof.circleimageview.CircleImageView
import java.util.Locale

/**
 * Uses window coordinates. Positive offsetY moves the point up; for example, a view at (100, 200)
 * sized 50x40 gives (125, 220).
 */
fun View.getCenterCoordinates(offsetX: Int = 0, offsetY: Int = 0): Pair<Int, Int> {
    // Calculate center coordinates
    val coordinates = IntArray(2)
    getLocationInWindow(coordinates)

    val centerX = coordinates[0] + width / 2 + offsetX
    val centerY = coordinates[1] + height / 2 - offsetY

    return centerX to centerY
}


fun View.getVisibleViewYOffsetFromRootParent(viewParent: ViewGroup, currentDepth: Int): Int {
    val rect = Rect()
    getDrawingRect(rect)
    // viewParent must be an ancestor of this view, or this call throws.
    viewParent.offsetRectIntoDescendantCoords(this@getVisibleViewYOffsetFromRootParent, rect)
    val y = currentDepth + rect.top
    return y
}

fun View.hide() {
    if (this.visibility != View.GONE) {
        this.visibility = View.GONE
    }
}

fun ViewGroup.inflate(@LayoutRes layoutId: Int, attachToRoot: Boolean = false): View {
    return LayoutInflater.from(context).inflate(layoutId, this, attachToRoot)
}

fun ViewGroup.inflateLayout(@LayoutRes layoutId: Int, attachToRoot: Boolean = false): View = inflate(layoutId, attachToRoot)

fun View.invisible() {
    this.visibility = View.INVISIBLE
}

val BaseDialogFragment.isShowing: Boolean
    get() = isDialogReady && isVisible

/**
 * Clicks stay off while the task runs; if the task throws, the view stays unclickable.
 */
inline fun View.performTaskOnce(task: () -> Unit) {
    isClickable = false
    task.invoke()
    isClickable = true
}

fun Dialog.removeStatusBarPadding() {
    // Replaces every existing system UI flag rather than adding one.
    window?.decorView?.systemUiVisibility =  View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
}
/**
 * Applies to the whole subtree, not just the direct children.
 */
fun View.setAllEnabled(enabled: Boolean) {
    isEnabled = enabled
    if (this is ViewGroup) {
        for (i in 0..childCount) {
            getChildAt(i)?.setAllEnabled(enabled)
        }
    }
}

fun AppCompatActivity.setViewOnClickListener(@IdRes viewId: Int, onClick: () -> Unit) {
    findViewById<View>(viewId).setOnClickListener { onClick() }
}

fun View.show() {
    if (this.visibility != View.VISIBLE) {
        this.visibility = View.VISIBLE
    }
}

fun View.gone() = hide()

fun View.showOrHide(show: Boolean) {
    this.visibility = if (show) View.VISIBLE else View.GONE
}

fun Context.toastLong(msg: String) {
    Toast.makeText(this, msg, Toast.LENGTH_LONG).show()
}

fun Context.toastShort(msg: String) {
    Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
}

fun View.showOrInvisible(show: Boolean) {
    this.visibility = if (show) View.VISIBLE else View.INVISIBLE
}

/**
 * Uses the button's animated show and hide instead of setting visibility directly.
 */
fun FloatingActionButton.showOrHideFab(show: Boolean) {
    if (show) {
        this.show()
    }
    else {
        this.hide()
    }
}

/**
 * Extension function to simplify setting an afterTextChanged action onto an EditText widget,
 * rather than forcing the usage of an anonymous instance of TextWatcher.
 */
fun EditText.setAfterTextChangedListener(afterTextChanged: (text: String) -> Unit) {
    this.addTextChangedListener(object : TextWatcher {
        override fun afterTextChanged(editable: Editable?) {
            // A null editable is passed on as an empty string, so the callback never gets null.
            afterTextChanged.invoke(editable?.toString() ?: "")
        }

        override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {
            // no-op
        }

        override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {
            // no-op
        }
    })
}

/**
 * Applies a dim action onto the popup depending on the passed in dim argument.
 * If dim true, then we apply the flag FLAG_DIM_BEHIND to the popup's root view
 * and then set the dim amount to 0.5. Otherwise we clear the view's overlay.
 */
fun PopupWindow.controlPopupDim(dim: Boolean) {
    val view = this.contentView.rootView
    if (dim) {
        val windowManager = view.context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        // The cast relies on the popup already showing, with its root attached to a window. Both
        // callers here run this after showAsDropDown.
        val params = view.layoutParams as WindowManager.LayoutParams
        // OR keeps the window's existing flags.
        params.flags = params.flags or WindowManager.LayoutParams.FLAG_DIM_BEHIND
        params.dimAmount = 0.5f
        // Changed params only take effect once pushed through updateViewLayout.
        windowManager.updateViewLayout(view, params)
    } else {
        view.overlay.clear()
    }
}

fun ProgressIndicatorButton.applyButtonStyle(style: ButtonStyle) {
    val radius = context.resources.getDimension(R.dimen.default_capsule_radius)
    val fillColor = ContextCompat.getColor(context, style.bgFillColorRes)
    val disabledColor = ContextCompat.getColor(context, style.bgDisabledColorRes)
    val strokeColor = ContextCompat.getColor(context, style.bgStrokeColorRes)
    val textColor = ContextCompat.getColor(context, style.textColorRes)

    setBackgroundStyle(fillColor, disabledColor, radius, strokeColor)
    setTextAndProgressIndicatorColor(textColor)
}

fun ProgressIndicatorButton.setButtonStyleByName(name: String) {
    // valueOf throws IllegalArgumentException unless the name exactly matches a ButtonStyle
    // constant, case included.
    ButtonStyle.valueOf(name).run {
        applyButtonStyle(this)
    }
}

/**
 * Sets the image of a customer icon based on the customer's first name, if available.
 * Otherwise sets a generic customer icon. If an avatar url is given, it is loaded into the view.
 */
fun CircleImageView.setCustomerImage(context: Context, firstName: String?, customerAvatar: String?, color: Int) {
    val defaultIcon = if (firstName.isNullOrEmpty()) {
        CircleBadgeDrawable.Builder(context).run {
            withColor(color, R.drawable.ic_profile)
            build()
        }
    } else {
        CircleBadgeDrawable.Builder(context).run {
            // Only the first letter shows, upper-cased in the default locale, so "anna" gives "A".
            val customerName = firstName[0].toString().toUpperCase(Locale.getDefault())
            withText(color, customerName)
            build()
        }
    }
    // With no avatar URL, the badge becomes the background at once.
    customerAvatar?.let {
        Picasso.with(context).load(it)
                .transform(RoundedBitmapTransform.circle())
                .fit()
                .into(this, object : Callback {
                    override fun onError() {
                        ViewCompat.setBackground(this@setCustomerImage, defaultIcon)
                    }

                    override fun onSuccess() {}
                })
    } ?: ViewCompat.setBackground(this, defaultIcon)
}

/**
 * Sets the image to a colored circle with an icon in the middle
 */
fun CircleImageView.setIcon(context: Context, color: Int, @DrawableRes asset: Int) {
    val defaultIcon = CircleBadgeDrawable.Builder(context).run {
        withColor(color, asset)
        build()
    }
    ViewCompat.setBackground(this, defaultIcon)
}

/**
 * This extension function enabled a PopupWindow to be displayed on the top of a specific view. This
 * is done by adding up the heights of showInAnchor and the PopupWindow plus a margin and then using
 * the negated sum as the vertical offset.
 */

fun PopupWindow.showAboveAnchor(showInAnchor: View, applyDim: Boolean) {
    // Measured sizes exist only after layout, so the offset is computed in the first pre-draw. The
    // listener then removes itself so it runs once.
    this.contentView.viewTreeObserver.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
        override fun onPreDraw(): Boolean {
            this@showAboveAnchor.contentView.viewTreeObserver.removeOnPreDrawListener(this)

            // Offsets count from the anchor's bottom. A 200px popup, 48px anchor and 16px margin
            // give -264, which leaves the popup's bottom 16px above the anchor's top.
            val heightOffset = -(this@showAboveAnchor.contentView.measuredHeight + showInAnchor.measuredHeight) -
                    this@showAboveAnchor.contentView.context.resources.getDimensionPixelSize(R.dimen.default_margin)

            this@showAboveAnchor.update(
                showInAnchor,
                0,
                heightOffset,
                this@showAboveAnchor.contentView.measuredWidth,
                this@showAboveAnchor.contentView.measuredHeight
            )
            // False cancels this frame, so the popup is not drawn at its old place before the
            // update.
            return false
        }
    })
    // The listener is added before showing so that the first pre-draw triggers it.
    this.showAsDropDown(showInAnchor)
    // Dimming comes after showing, since it needs the popup window's layout params.
    controlPopupDim(applyDim)
}

/**
 * This extension function enabled a PopupWindow to be displayed over a specific view. This
 * is done by using half the heights of showInAnchor and the PopupWindow, and the width
 * difference between the view and the PopupWindow plus a margin. We then use those values to
 * offset.
 */
fun PopupWindow.showOverAnchorEnd(showInAnchor: View) {
    this.contentView.viewTreeObserver.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
        override fun onPreDraw(): Boolean {
            this@showOverAnchorEnd.contentView.viewTreeObserver.removeOnPreDrawListener(this)

            // Example: a 300px anchor, 200px popup and 16px margin give an x offset of 116. The
            // popup's end then sits 16px past the anchor's end.
            val widthDifference = (showInAnchor.right - showInAnchor.left) -
                    this@showOverAnchorEnd.contentView.measuredWidth

            val widthOffset = widthDifference + showInAnchor.resources.getDimensionPixelOffset(R.dimen.medium_margin)
            // Example: a 48px anchor and 100px popup give -(24 + 50) = -74, centring the popup on
            // the anchor vertically. Halves are truncated.
            val heightOffset =
                -(((showInAnchor.bottom - showInAnchor.top) / 2) + (this@showOverAnchorEnd.contentView.measuredHeight / 2))

            this@showOverAnchorEnd.update(
                showInAnchor,
                widthOffset,
                heightOffset,
                this@showOverAnchorEnd.contentView.measuredWidth,
                this@showOverAnchorEnd.contentView.measuredHeight
            )
            return false
        }
    })
    this.showAsDropDown(showInAnchor)
    controlPopupDim(true)
}

fun TextView.showStrikeThrough(isStriked: Boolean) {
    paintFlags = if (isStriked) {
        paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
    } else {
        // Only the strike-through bit is cleared; other paint flags stay.
        paintFlags and Paint.STRIKE_THRU_TEXT_FLAG.inv()
    }
}
