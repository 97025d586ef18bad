package com.jalnolin.android.merchant.util.extensions

import android.app.Dialog
import android.content.Context
import android.graphics.Rect
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.annotation.IdRes
import androidx.annotation.LayoutRes
import androidx.appcompat.app.AppCompatActivity
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.jalnolin.android.merchant.base.BaseDialogFragment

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

fun ViewGroup.inflate2(@LayoutRes layoutId: Int, attachToRoot: Boolean = false): View {
    return LayoutInflater.from(context).inflate(layoutId, this, attachToRoot)
}

fun ViewGroup.inflate(@LayoutRes layoutId: Int, attachToRoot: Boolean = false): View = inflate2(layoutId, attachToRoot)

fun ViewGroup.inflateLayout(@LayoutRes layoutId: Int, attachToRoot: Boolean = false): View = inflate2(layoutId, attachToRoot)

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
