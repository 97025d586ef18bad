/*
 * A horizontal ProgressBar that shows an endless back-and-forth indicator by animating its own
 * progress and secondaryProgress values instead of using indeterminate mode. Both values run from
 * 0 to the max of 1000 and reverse forever; secondaryProgress decelerates while progress
 * accelerates, so the two ends move at different speeds. The layer drawable is rebuilt so the
 * background and progress layers use the background colour and only the secondary layer uses the
 * indicator colour, which therefore shows only where secondaryProgress is ahead of progress. Any
 * change of colour or duration rebuilds the layers and restarts the animation. Attaching to a
 * window resumes it, and detaching cancels it.
 */
package com.jalnolin.android.merchant.widgets

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.content.res.TypedArray
import android.graphics.drawable.ClipDrawable
import android.graphics.drawable.LayerDrawable
import android.graphics.drawable.ShapeDrawable
import android.util.AttributeSet
import android.util.Log
import android.view.Gravity
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.view.animation.Interpolator
import android.widget.ProgressBar
import androidx.core.content.ContextCompat
import com.jalnolin.android.merchant.R

class SwingingProgressIndicator
@JvmOverloads
constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = -1): ProgressBar(context, attrs, defStyleAttr) {

    companion object {
        private val TAG = SwingingProgressIndicator::class.java.simpleName
    }

    // These hold raw colour values, not resource ids, taken from attributes or the public
    // properties. Both default to 0.
    private var indicatorColor: Int = 0
    private var backgroundColor: Int = 0

    // Null until the first start, and cleared again whenever a forced restart replaces it.
    private var animator: Animator? = null

    // Length in milliseconds of one 0 to 1000 sweep. The same 1500 is the fallback for a missing
    // or non-positive attribute.
    private var animDuration: Long = 1500

    init {
        progressDrawable = ContextCompat.getDrawable(
                context, android.R.drawable.progress_horizontal
                            ) as LayerDrawable

        // The animators run from 0 to 1000 and must match this max so each bar sweeps the full
        // width.
        max = 1000

        // Without attrs the colours stay 0 and the default duration is kept.
        attrs?.run {
            val attrArray = context.obtainStyledAttributes(
                    attrs, R.styleable.SwingingProgressIndicator,
                    defStyleAttr, 0)

            try {
                readStyledAttributes(attrArray)
            } catch (e: Exception) {
                Log.e(TAG, "Problem Initializing Styleable\n ", e)
            } finally {
                attrArray.recycle()
            }
        }

        // Applies the current values. If attributes were read, their setters have already started
        // an animator, and this unforced call keeps it.
        setValues(false)
    }

    private fun applyLayerDrawables(): Unit {
        with(progressDrawable as LayerDrawable) {
            // Mutating first stops the layer swaps from altering the platform drawable state that
            // other progress bars share.
            mutate()

            setDrawableByLayerId(
                    android.R.id.background,
                    createColorDrawable(backgroundColor))

            // The progress layer uses the background colour, so it covers the secondary layer
            // beneath it up to the progress value.
            setDrawableByLayerId(
                    android.R.id.progress,
                    createClipDrawable(backgroundColor))

            setDrawableByLayerId(
                    android.R.id.secondaryProgress,
                    createClipDrawable(indicatorColor))
        }
    }

    private fun readStyledAttributes(attrs: TypedArray?): Unit {
        attrs?.run {

            // Indices 0–2 are positions in R.styleable.SwingingProgressIndicator and must
            // follow its declared order. Each setter rebuilds the animator.
            progressIndicatorColor = getColor(2, 0)
            progressBackgroundColor = getColor(1, 0)
            // getInteger returns 0 when the attribute is unset, which falls back to 1500 below.
            val tempAnimDuration = getInteger(0, 0).toLong()

            setAnimDuration(if(tempAnimDuration > 0){
                tempAnimDuration
            } else {
                1500
            })
        }
    }

    // When forced, the running animator is cancelled and replaced by one built with the current
    // animDuration. Otherwise an existing animator is reused and started only if it isn't running,
    // as after onDetachedFromWindow cancels it.
    private fun startAnimator(forceStartAnimation: Boolean): Unit {

        // In indeterminate mode the bar would not draw the animated progress values.
        isIndeterminate = false

        if (forceStartAnimation) {
            animator?.run {
                cancel()
            }
            animator = null
        }

        // The also block binds only to the newly created set, so setTarget runs only for a fresh
        // animator. It points both child animators at this view.
        animator = animator ?: createAnimatorSet(animDuration)
                .also { it.setTarget(this) }

        if (!animator!!.isStarted) {
            animator!!.start()
        }
    }

    private fun setAnimDuration(duration: Long): Unit {
        animDuration = duration
        setValues(true)

    }

    private fun setValues(forceStartAnimation: Boolean): Unit {
        applyLayerDrawables()
        startAnimator(forceStartAnimation)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        startAnimator(false)
    }

    override fun onDetachedFromWindow() {
        animator?.cancel()
        super.onDetachedFromWindow()
    }

    var progressIndicatorColor: Int
        get() = indicatorColor
        set(color) {
            this.indicatorColor = color
            setValues(true)
        }

    var progressBackgroundColor: Int
        get() = backgroundColor
        set(color) {
            this.backgroundColor = color
            setValues(true)
        }

    private fun createProgressAnimator(
            propertyName: String?,
            interpolator: Interpolator?,
            duration: Long): ObjectAnimator {

        // Animates the named int property through its matching setter, setProgress or
        // setSecondaryProgress.
        return ObjectAnimator.ofInt(
                this, propertyName, 0, 1000).apply {
            setInterpolator(interpolator)
            setDuration(duration)
            repeatMode = ValueAnimator.REVERSE
            repeatCount = ValueAnimator.INFINITE
        }
    }

    // The set's duration also applies to each child animator; here it is the same value.
    private fun createAnimatorSet(duration: Long): AnimatorSet {
        return AnimatorSet().apply {
            setDuration(duration)
            playTogether(
                    createProgressAnimator(
                            "secondaryProgress", DecelerateInterpolator(), duration),
                    createProgressAnimator(
                            "progress", AccelerateInterpolator(), duration))
        }
    }

    // The layer is clipped horizontally from the start edge according to its level, which
    // ProgressBar sets from the matching progress value.
    private fun createClipDrawable(color: Int): ClipDrawable {
        return ClipDrawable(
                createColorDrawable(color),
                Gravity.START, ClipDrawable.HORIZONTAL)
    }

    // With no shape given, the ShapeDrawable fills its whole bounds with this colour.
    private fun createColorDrawable(color: Int): ShapeDrawable {
        return ShapeDrawable().apply {
            paint.color = color
        }
    }
}
