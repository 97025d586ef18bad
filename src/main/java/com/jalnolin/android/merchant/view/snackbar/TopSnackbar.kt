/*
 * Shows a message bar that slides down at the top of a window's content area, stays for a set time
 * and slides back up. make finds a FrameLayout host above the given view and binds the text into a
 * new TopSnackbarView. show then attaches the view, first removing any earlier bar in the same
 * host, and waits for a layout pass before running one AnimationSet with both slides. Once the
 * slide-out ends the view is hidden; it is removed from the host only when a later bar is shown.
 */
package com.jalnolin.android.merchant.view.snackbar

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.animation.Animation
import android.view.animation.AnimationSet
import android.view.animation.TranslateAnimation
import android.widget.FrameLayout
import com.jalnolin.android.merchant.util.extensions.hide
import com.jalnolin.android.merchant.util.extensions.invisible
import com.jalnolin.android.merchant.util.extensions.show

class TopSnackbar (
    private val parent: ViewGroup,
    private val contentLayout: TopSnackbarView,
    private val displayDuration: Long
) {

    private fun createSlideIn(): TranslateAnimation {
        // Starts one view height above the resting position. For a view 120 px tall it moves from
        // y = -120 to 0 over ANIMATION_DURATION.
        val slideIn = TranslateAnimation(0f, 0f, -contentLayout.height.toFloat(), 0f)
        slideIn.duration = ANIMATION_DURATION
        return slideIn
    }

    private fun createSlideOut(duration: Long): TranslateAnimation {
        val slideOut = TranslateAnimation(0f, 0f, 0f, -contentLayout.height.toFloat())

        slideOut.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationRepeat(animation: Animation?) {

            }

            override fun onAnimationEnd(animation: Animation?) {
                contentLayout.hide()
            }

            override fun onAnimationStart(animation: Animation?) {

            }
        })

        slideOut.duration = ANIMATION_DURATION
        // The offset holds the slide-out back until the slide-in and the display time have passed.
        // With displayDuration 3000 it starts at 4200 ms and ends at 5400 ms.
        slideOut.startOffset = duration
        return slideOut
    }

    fun show() {
        // contentLayout is only ever added here, so a second show() on the same instance does
        // nothing.
        if (contentLayout.parent == null) {
            removeExistingView(parent)
            contentLayout.invisible()
            parent.addView(contentLayout)
            // Animations need the measured height, so wait for the first layout pass.
            contentLayout.viewTreeObserver.addOnGlobalLayoutListener(object :
                ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    // While the height is zero the slide distance would be zero. The listener
                    // stays registered and waits for a later pass.
                    if (contentLayout.height == 0) return

                    val totalVisibilityDuration = ANIMATION_DURATION + displayDuration

                    contentLayout.viewTreeObserver.removeOnGlobalLayoutListener(this)

                    contentLayout.show()

                    // Passing false lets each slide keep its own interpolator instead of sharing
                    // one across the set.
                    val animationSet = AnimationSet(false)
                    animationSet.addAnimation(createSlideIn())
                    animationSet.addAnimation(createSlideOut(totalVisibilityDuration))

                    contentLayout.startAnimation(animationSet)
                }
            })
        }
    }

    // Drops a snackbar still attached to the parent so only one is shown at a time.
    private fun removeExistingView(parent: ViewGroup) {
        // The loop stops after the first match, because removing a child shifts the indices still
        // to be visited.
        for (index in 0 until parent.childCount) {
            val child = parent.getChildAt(index)
            if (child is TopSnackbarView) {
                child.clearAnimation()
                parent.removeView(child)
                break
            }
        }
    }

    fun setContent(title: String, isTapToDismiss: Boolean, tapListener: View.OnClickListener?) {
        contentLayout.bind(title, isTapToDismiss, tapListener)
    }

    companion object {
        private const val ANIMATION_DURATION = 1_200L

        fun make(
            parentView: View,
            title: String,
            isTapToDismiss: Boolean = false,
            listener: View.OnClickListener? = null,
            displayDuration: Long
        ): TopSnackbar? {
            // If there is no FrameLayout above the view, nothing is built and null is returned, so
            // callers using ?.show() do nothing.
            val parent: ViewGroup? = findContentView(parentView)
            if (parent != null) {
                val context: Context = parent.context
                val contentLayout = TopSnackbarView(context)
                val topSnackbar = TopSnackbar(parent, contentLayout, displayDuration)
                topSnackbar.setContent(title, isTapToDismiss, listener)
                return topSnackbar
            }

            return null
        }

        // Walks up to the window's content frame, falling back to the outermost FrameLayout found.
        private fun findContentView(view: View?): ViewGroup? {
            var parent: ViewGroup? = null
            var view = view

            // Visits the view and then each ancestor in turn. A parent that is not a View ends the
            // loop.
            do {
                if (view is FrameLayout) {
                    if (view.id == android.R.id.content) {
                        return view
                    }
                    // Each FrameLayout found further up overwrites the earlier one, so the
                    // outermost one wins if no content frame is met.
                    parent = view
                }

                if (view != null) {
                    val temp = view.parent
                    view = (if (temp is View) temp else null) as View?
                }
            } while (view != null)

            return parent
        }
    }
}
