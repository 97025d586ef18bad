/*
 * Builds animators for showing and hiding a view, but does not start them: circular reveals sized
 * from a CircularRevealAnimationSettings, and vertical slides by translationY. Each factory
 * returns null when the view is not attached to a window, so callers must null-check before
 * calling start(). Optional onStart and onEnd callbacks are forwarded through an
 * AnimatorListenerAdapter, and the hide variant also calls view.hide() before onEnd.
 * getDefaultRevealCenter supplies a center when the caller passes the (-1, -1) marker.
 */
package com.jalnolin.android.merchant.util

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.util.DisplayMetrics
import android.view.View
import android.view.ViewAnimationUtils
import android.view.animation.AccelerateDecelerateInterpolator
import com.jalnolin.android.merchant.util.extensions.hide
import kotlin.math.max
import kotlin.math.sqrt

// Contains helper methods for Android view animations

/**
 * Gets the needed radius for a circular reveal animation based on the view settings
 */
private fun getRevealRadius(settings: CircularRevealAnimationSettings): Float {
    // The radius reaches the corner farthest from the center. For example, center (100, 50) in a
    // 400x200 view gives distances 300 and 150, and a radius of sqrt(112500), about 335.4.
    val x = settings.centerX
    val y = settings.centerY
    val width = settings.width
    val height = settings.height

    // Compute the radius of the circular reveal
    val maxDistanceX = max(x, width - x)
    val maxDistanceY = max(y, height - y)
    return sqrt((maxDistanceX * maxDistanceX + maxDistanceY * maxDistanceY).toFloat())
}

/**
 * Creates a reveal animation
 */
fun createCircularRevealAnimator(view: View, settings: CircularRevealAnimationSettings, onStart: (() -> Unit)? = null, onEnd: (() -> Unit)? = null): Animator? {
    return if (view.isAttachedToWindow) {
        // The radius grows from 0 to the full value, exposing the view outward from the center.
        val reveal = ViewAnimationUtils.createCircularReveal(view, settings.centerX, settings.centerY, 0f, getRevealRadius(settings))
        reveal.duration = settings.animationDuration
        reveal.interpolator = AccelerateDecelerateInterpolator()
        reveal.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationStart(animation: Animator) {
                onStart?.invoke()
            }

            override fun onAnimationEnd(animation: Animator) {
                onEnd?.invoke()
            }
        })

        reveal
    } else {
        null
    }
}

fun createCircularHideAnimator(view: View, settings: CircularRevealAnimationSettings, onStart: (() -> Unit)? = null, onEnd: (() -> Unit)? = null): Animator? {
    return if (view.isAttachedToWindow) {
        val reveal = ViewAnimationUtils.createCircularReveal(view, settings.centerX, settings.centerY, getRevealRadius(settings), 0f)
        reveal.duration = settings.animationDuration
        reveal.interpolator = AccelerateDecelerateInterpolator()
        reveal.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationStart(animation: Animator) {
                onStart?.invoke()
            }

            override fun onAnimationEnd(animation: Animator) {
                // hide() runs before onEnd, so the callback sees the view already hidden after the
                // circle collapses to radius 0.
                view.hide()
                onEnd?.invoke()
            }
        })

        reveal
    } else {
        null
    }
}

fun getDefaultRevealCenter(coordinates: Pair<Int, Int>, displayMetrics: DisplayMetrics): Pair<Int, Int> {
    // Only the exact pair (-1, -1) is replaced; a single -1 passes through unchanged. The default
    // center is the horizontal middle of the bottom edge, for example (540, 2340) on a 1080x2340
    // display.
    return if (coordinates.first == -1 && coordinates.second == -1) {
        Pair(displayMetrics.widthPixels / 2, displayMetrics.heightPixels)
    } else {
        coordinates
    }
}


fun createSlideInAnimator(view: View, distance: Float, duration: Long = 200, onEnd: (() -> Unit)? = null): Animator? {
    if (!view.isAttachedToWindow) {
        return null
    }

    // The view starts shifted by distance on the Y axis and settles at its layout position; a
    // positive distance starts it below.
    val animator = ObjectAnimator.ofPropertyValuesHolder(view, PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, distance, 0f))
    animator.duration = duration
    animator.addListener(object : AnimatorListenerAdapter() {
        override fun onAnimationEnd(animation: Animator) {
            onEnd?.invoke()
        }
    })

    return animator
}

fun createSlideOutAnimator(view: View, distance: Float, duration: Long = 200, onStart: (() -> Unit)? = null, onEnd: (() -> Unit)? = null): Animator? {
    if (!view.isAttachedToWindow) {
        return null
    }

    // Ends at distance, and the translation stays there after the animation, so the view remains
    // offset until translationY is reset.
    val animator = ObjectAnimator.ofPropertyValuesHolder(view, PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, 0f, distance))
    animator.duration = duration
    animator.addListener(object : AnimatorListenerAdapter() {
        override fun onAnimationStart(animation: Animator) {
            onStart?.invoke()
        }

        override fun onAnimationEnd(animation: Animator) {
            onEnd?.invoke()
        }
    })

    return animator
}
