package com.jalnolin.android.merchant.base

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.transition.AutoTransition
import android.transition.TransitionManager
import android.view.View
import android.view.ViewGroup
import com.jalnolin.android.merchant.util.extensions.setFragmentWindowSize
import java.util.Stack

/**
 * Base class for dialog windows that swap views inside a container and resize their window
 */
abstract class DialogWindowBase : BaseDialogFragment() {
    /**
     * Top of the stack is the view currently shown in the container.
     */
    protected val viewStack = Stack<View>()
    protected var dialogExpanded = false
    protected var transitionEnabled = false

    override fun onStart() {
        super.onStart()

        // Runs on every start, not once, so it must be safe to repeat.
        onContentReady()
    }

    /**
     * Replaces the view shown in the container
     * @param animated A flag to enable/disable transition animations
     */
    abstract fun replaceContainerView(view: View, animated: Boolean = false)

    /*
    *   Anim
    */

    protected fun slideContainer(containerView: View, reverse: Boolean, onEnd: (() -> Unit)?) {
        // A zero width gives a zero move, so nothing visibly slides.
        val width = containerView.width
        val move: Float
        val outXValue = width.toFloat()
        val inXValue = -width.toFloat()

        // Determine the direction of our movement
        move = if (reverse) outXValue
        else inXValue

        // The slide-in is chained from the listener, so a full swap takes 500 ms out and 500 ms
        // in.
        containerView
                .animate()
                .translationX(move)
                .setListener(SlideOutListener(view = containerView,
                        reverse = reverse,
                        onEnd = onEnd))
                .setDuration(500)
    }

    /**
     * Helper listener to push our animation to make the slide visually correct
     */
    private class SlideOutListener(private val view: View,
                                   private val reverse: Boolean,
                                   private val onEnd: (() -> Unit)?) : AnimatorListenerAdapter() {

        override fun onAnimationEnd(animation: Animator?) {
            // Runs while the container is off screen, so the content can be swapped before it
            // slides back in.
            onEnd?.invoke()
            // Move to the opposite side and transition back to 0
            val animValue = view.width.toFloat()
            val start: Float
            start = if (reverse) -animValue
            else animValue
            view.translationX = start
            // Translate in
            view
                    .animate()
                    .translationX(0f)
                    .setListener(null)
                    .setDuration(500)
        }
    }

    /*
    *   Dialog Presentation Physics
    */

    protected fun changeWindowLayout(width: Int = ViewGroup.LayoutParams.WRAP_CONTENT,
                                     height: Int) {
        setFragmentWindowSize(width,
                height)
    }

    protected fun collapseDialogWindow(width: Int = ViewGroup.LayoutParams.WRAP_CONTENT,
                                       height: Int = ViewGroup.LayoutParams.WRAP_CONTENT,
                                       onEnd: (() -> Unit)? = null) {
        dialogExpanded = false
        this.view?.let {
            // The transition must start before the size change so the resize is animated.
            TransitionManager.beginDelayedTransition(it as ViewGroup, AutoTransition())
        }
        // Here onEnd runs before the resize; in expandDialogWindow it runs after.
        onEnd?.invoke()
        changeWindowLayout(width, height)
    }

    protected fun expandDialogWindow(width: Int = ViewGroup.LayoutParams.WRAP_CONTENT,
                                     height: Int = ViewGroup.LayoutParams.MATCH_PARENT,
                                     onEnd: (() -> Unit)? = null) {
        dialogExpanded = true
        changeWindowLayout(width, height)
        onEnd?.invoke()
    }

    // No Resize required here
    override fun resizeDialog(view: View) {}
}
