package com.jalnolin.android.merchant.jobs.manifest

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.util.AttributeSet
import android.widget.FrameLayout

/**
 * A special view that tells the user something important by grabbing their attention via darkening the screen
 * except one component that the developer wants them to notice.
 */
class SpotlightOverlay @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : FrameLayout(context, attrs, defStyle) {
    /**
     * Offscreen darkness layer and the canvas that draws into it. Both stay null until the first
     * draw call, and reset() drops them.
     */
    private var bitmap: Bitmap? = null
    private var canvas: Canvas? = null

    /**
     * Creates the layer at the view's current size on first use and reuses it afterwards. Call it
     * after layout, because createBitmap rejects a zero width or height. A later resize keeps the
     * old layer size until reset().
     */
    private val defaultCanvas: Canvas?
        get() {
            return when {
                canvas != null -> canvas
                Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)?.let { bitmap = it } != null -> bitmap?.let {
                    Canvas(it).apply {
                        canvas = this
                    }
                }
                else -> null
            }
        }

    /**
     * SRC_OUT keeps the source only where the destination is empty, so a near-zero source alpha
     * clears the layer under the shape. Example: 1/255 × (1 − 128/255) ≈ 0, so the darkness drops
     * from 128 to about 0. A new Paint is built on every access.
     */
    private val defaultSpotlightPaint: Paint
        get() {
            return Paint(Paint.ANTI_ALIAS_FLAG).apply {
                xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_OUT)
                alpha = 1
            }
        }

    override fun isInEditMode() = true

    override fun isEnabled() = false

    override fun isClickable() = false

    /**
     * Resets the overlay to its initial state.
     * This clears the old canvas and bitmap; a new layer is created the next time something is drawn.
     */
    fun reset() {
        // The next draw call starts a fresh, fully transparent layer, so the earlier darkness and
        // cut-outs are gone. Until then dispatchDraw adds nothing.
        bitmap = null
        canvas = null
        invalidate()
    }

    /**
     * Darkens the entire activity by creating a semi-transparent black overlay.
     *
     * @return the current instance.
     */
    fun darken(): SpotlightOverlay {
        // An alpha of 128 out of 255 is about 50% black.
        val darkness = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.argb(128, 0, 0, 0) }
        val targetRegion = RectF(0f, 0f, width.toFloat(), height.toFloat())
        // Calls stack without a reset. A second darken over 128 gives 128 + 128 × (1 − 128/255) ≈
        // 192.
        defaultCanvas?.drawRect(targetRegion, darkness)
        return this
    }

    /**
     * Cuts out an oval from the rectangle that was used to cover the entire activity with the darkness layer.
     * An oval with the same size as the rectangle that this method accepts will be cleared from the the darkness layer
     * so that it appears transparent and emphasised.
     *
     * @param left the minimum abscissa of the rectangle.
     * @param top the minimum ordinate of the rectangle.
     * @param right the maximum abscissa of the rectangle.
     * @param bottom the maximum ordinate of the rectangle.
     * @return the current instance.
     */
    fun spotlightOval(left: Float, top: Float, right: Float, bottom: Float): SpotlightOverlay {
        return drawOval(RectF(left, top, right, bottom))
    }

    /**
     * Cuts out an oval from the rectangle that was used to cover the entire activity with the darkness layer.
     * An oval with the same size as the rectangle that this method accepts will be cleared from the the darkness layer
     * so that it appears transparent and emphasised.
     *
     * @param viewRect the rectangle used to define the location and shape of the spotlight
     * @return the current instance.
     */
    fun drawOval(viewRect: RectF): SpotlightOverlay {
        // A cut-out only clears what is already in the layer, so call darken first. A darken after
        // it covers the hole again.
        defaultCanvas?.drawOval(viewRect, defaultSpotlightPaint)
        return this
    }

    /**
     * Cuts out a round rect from the rectangle that was used to cover the entire activity with the darkness layer.
     *
     * @param left the minimum abscissa of the rectangle.
     * @param top the minimum ordinate of the rectangle.
     * @param right the maximum abscissa of the rectangle.
     * @param bottom the maximum ordinate of the rectangle.
     * @param radius the radius of the corners for the round rect.
     * @return the current instance.
     */
    fun spotlightRoundRect(
        left: Float,
        top: Float,
        right: Float,
        bottom: Float,
        radius: Float
    ): SpotlightOverlay {
        return drawRoundRect(RectF(left, top, right, bottom), radius)
    }

    /**
     * Cuts out a round rect from the rectangle that was used to cover the entire activity with the darkness layer.
     *
     * @param viewRect the rectangle used to define the location and shape of the spotlight
     * @return the current instance.
     */
    fun drawRoundRect(viewRect: RectF, radius: Float): SpotlightOverlay {
        defaultCanvas?.drawRoundRect(viewRect, radius, radius, defaultSpotlightPaint)
        return this
    }

    /**
     * Children draw first and the layer goes on top at 0,0 without scaling.
     */
    override fun dispatchDraw(canvas: Canvas?) {
        super.dispatchDraw(canvas)
        if (canvas != null) {
            bitmap?.let { canvas.drawBitmap(it, 0f, 0f, null) }
        }
    }

    /**
     * Updates the state of the spotlight, or layer, in the screen.
     * Modifications applied to the spotlight won't be visible to the user until this function is called.
     */
    fun refresh() {
        invalidate()
    }
}
