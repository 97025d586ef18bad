/*
 * Draws a circular progress indicator: a stroked ring plus a filled pie wedge that grows clockwise
 * from twelve o'clock in proportion to a value from 0 to 100. setProgress clamps its input, stores
 * it and invalidates the drawable only when the value changes; draw() then paints the ring and
 * then the wedge. Centre and radius come from dimension resources, not from the bounds, so
 * placement doesn't follow setBounds.
 */
package com.jalnolin.android.merchant.widgets

import android.content.res.Resources
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.util.Log
import com.jalnolin.android.merchant.R

class ProgressRingDrawable(resources: Resources, private val color: Int) : Drawable() {

    companion object {
        // Get the name of the class for our debug logging
        private val TAG = ProgressRingDrawable::class.java.name ?: ""
    }

    /**
     * The centre coordinate, used for both x and y, is half the standard icon size. The ring
     * therefore sits in a square of that size at the top-left.
     */
    private val center = (resources.getDimensionPixelSize(R.dimen.icon_standard_square) / 2).toFloat()
    private val ringMargin = resources.getDimensionPixelSize(R.dimen.views_close_half_spacer)
    private val innerPadding = resources.getDimensionPixelSize(R.dimen.prep_time_circle_inner_padding)
    private val strokeWidth = resources.getDimensionPixelSize(R.dimen.content_miniscule_padding)
    /**
     * Ring radius, inset by ringMargin from the edge of that square.
     */
    private val radius = center - ringMargin

    // Paint used to draw the ring
    private val strokePaint = Paint()
    // Paint to draw the arc
    private val fillPaint = Paint()

    // The current percentage (0-100)
    private var progress = 0

    init {
        strokePaint.color = color
        strokePaint.style = Paint.Style.STROKE
        strokePaint.strokeWidth = strokeWidth.toFloat()
        strokePaint.isAntiAlias = true

        fillPaint.color = color
        fillPaint.style = Paint.Style.FILL
        fillPaint.strokeCap = Paint.Cap.ROUND
        fillPaint.isAntiAlias = true
    }

    private fun drawRing(canvas: Canvas): Unit {
        canvas.drawCircle(center, center, radius, strokePaint)
    }

    private fun drawProgressArc(canvas: Canvas): Unit {
        // The wedge's oval is inset a further innerPadding inside the ring, leaving a gap between
        // ring and fill.
        RectF(
                center - radius + innerPadding,
                center - radius + innerPadding,
                center + radius - innerPadding,
                center + radius - innerPadding)
                .run {
                    if (progress != 0) {
                        // The sweep is computed in integer maths before conversion, so progress 33
                        // gives 33 * 360 / 100 = 118 degrees. useCenter = true makes it a pie
                        // slice. Nothing is drawn at 0.
                        canvas.drawArc(this, -90f, (progress * 360 / 100).toFloat(), true, fillPaint)
                    }
                }
    }

    /**
     * Values above 100 silently become 100, and negative values are logged and become 0. The
     * method is synchronized so concurrent callers don't interleave the compare and the store.
     */
    @Synchronized fun setProgress(progress: Int) {
        var progressp = progress
        if (progressp > 100) {
            progressp = 100
        } else if (progressp < 0) {
            Log.e(TAG, "Negative progress value: " + progressp)
            progressp = 0
        }
        // Skipping unchanged values avoids redundant redraws.
        if (this.progress != progressp) {
            this.progress = progressp
            invalidateSelf()
        }
    }

    override fun draw(canvas: Canvas) {
        drawRing(canvas)
        drawProgressArc(canvas)
    }

    /**
     * Alpha and the colour filter apply only to the wedge's paint; the ring's strokePaint keeps
     * its construction settings.
     */
    override fun setAlpha(alpha: Int) {
        fillPaint.alpha = alpha
    }

    override fun setColorFilter(cf: ColorFilter?) {
        fillPaint.colorFilter = cf
    }

    override fun getOpacity(): Int {
        return strokePaint.alpha
    }
}
