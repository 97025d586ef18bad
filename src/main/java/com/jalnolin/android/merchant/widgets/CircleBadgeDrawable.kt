/*
 * Draws a round badge: a light filled disc with a thin stroked border, an inner disc in a colour
 * resource that can be shaded by a radial gradient, and on top either a centred icon or a line of
 * text. Callers configure it through Builder, whose build() passes the collected flags, colour id,
 * text and icon id to the private createDrawable factory, which sets them on a new instance. Every
 * circle's centre coordinate and outer radius equal half the bounds width, so the badge fills
 * square bounds that start at the origin. The colour resource is resolved again on every draw.
 */
package com.jalnolin.android.merchant.widgets

import android.content.Context
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.RadialGradient
import android.graphics.Shader
import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import com.jalnolin.android.merchant.R

class CircleBadgeDrawable(private val context: Context) : Drawable() {

    /**
     * Set only by the Builder. When both hasText and hasIcon are set, draw() shows the icon and
     * ignores the text.
     */
    private var hasText = false
    private var hasIcon = false
    private var hasGradient = false

    private var text: String? = null
    private var iconRes: Int? = null

    private val resources = context.resources

    /**
     * Half the small-icon dimension. The icon is drawn in a square of side 2 * iconRadius around
     * the centre.
     */
    private val iconRadius = resources.getDimensionPixelSize(R.dimen.icon_small_square) / 2
    /**
     * Inset between the outer circle and the inner coloured disc, leaving a visible ring.
     */
    private val dividerWidth = resources.getDimensionPixelSize(R.dimen.manifest_nested_options_divider_width)
    private val dividerThickness = resources.getDimensionPixelSize(R.dimen.divider_thickness).toFloat()

    /**
     * End colour of the optional gradient. It is resolved only the first time a gradient badge is
     * drawn.
     */
    private val whiteColor by lazy { ContextCompat.getColor(context, R.color.white_plain) }

    /**
     * Holds a colour resource id, not a colour value. draw() resolves it into currentColor.
     */
    private var colorId: Int = 0
    private var currentColor = 0

    private val backgroundPaint = Paint()
    private val colorPaint = Paint()

    private val textPaint = Paint()
    private val borderPaint = Paint()

    init {
        backgroundPaint.color = ContextCompat.getColor(context, R.color.background_light)
        backgroundPaint.style = Paint.Style.FILL
        backgroundPaint.isAntiAlias = true

        borderPaint.color = ContextCompat.getColor(context, R.color.divider_default)
        borderPaint.style = Paint.Style.STROKE
        borderPaint.strokeWidth = dividerThickness
        borderPaint.isAntiAlias = true

        textPaint.color = ContextCompat.getColor(context, R.color.text_color_light)
        textPaint.textAlign = Paint.Align.CENTER
        textPaint.typeface = ResourcesCompat.getFont(context, R.font.jalnolin_regular)
        textPaint.textSize = context.resources.getDimension(R.dimen.font_21)
        textPaint.isAntiAlias = true
    }

    /**
     * Loads the drawable for iconRes on each call and draws it centred at (w/2, w/2). With width
     * 96 and iconRadius 24, its bounds run from 24 to 72 on both axes. Nothing is drawn when
     * iconRes is null or the drawable can't be loaded.
     */
    private fun drawIcon(canvas: Canvas): Unit {

        iconRes?.run badge@ {
            val xy = bounds.width() / 2

            ContextCompat.getDrawable(context, this@badge)
                    ?.apply {
                        setBounds(
                             xy - iconRadius,
                             xy - iconRadius,
                             xy + iconRadius,
                             xy + iconRadius)
                    }?.draw(canvas)
        }

    }

    private fun drawText(canvas: Canvas, txt: String): Unit {
        val xy = bounds.width() / 2
        // This baseline centres the text vertically, because ascent is negative. With height 96,
        // ascent -20 and descent 5, it is 48 - (-15 / 2) = 55.5.
        val yPos = (bounds.height() / 2) - ((textPaint.descent() + textPaint.ascent()) / 2)

        canvas.drawText(txt, xy.toFloat(), yPos, textPaint)
    }

    override fun draw(canvas: Canvas) {

        // Resolved on every draw rather than cached when the badge is built.
        currentColor = ContextCompat.getColor(context, colorId)

        with(colorPaint) {
            color = currentColor
            style = Paint.Style.FILL
            isAntiAlias = true
        }

        // The receiver r is half the width and serves as both centre coordinate and outer radius.
        // Width 96 gives circles at (48, 48) with radius 48.
        bounds.width().div(2).toFloat().run {

            with(canvas) {

                // Background
                drawCircle(this@run, this@run, this@run, backgroundPaint)

                // Border
                drawCircle(this@run, this@run, this@run, borderPaint)

                // Centered, inner color

                if(hasGradient) {
                    // The shader is set on colorPaint, so the inner disc blends from currentColor
                    // to white, radiating from the point (0, height).
                    RadialGradient(
                            0f,
                            bounds.height().toFloat(),
                            300f,
                            currentColor,
                            whiteColor,
                            Shader.TileMode.CLAMP)
                            .let { shader ->
                                colorPaint.apply {
                                    setShader(shader)
                                    isDither = true
                                }
                            }
                }

                // The inner disc is smaller by dividerWidth, so the background and border show
                // around it. With r 48 and dividerWidth 6, its radius is 42.
                drawCircle(this@run, this@run,
                        this@run - (dividerWidth).toFloat(), colorPaint)


                // Icon / Text
                if (hasIcon) {
                    // Icon takes precedence over text when both flags are set.
                    drawIcon(this)

                } else if (hasText) {
                    text?.let { t -> drawText(this, t) }

                }
            }
        }
    }

    override fun setAlpha(alpha: Int) {}

    override fun getOpacity(): Int {
        return colorPaint.alpha
    }

    override fun setColorFilter(filter: ColorFilter?) {
        colorPaint.colorFilter = filter
    }

    companion object {

        /**
         * This is the only place the private configuration fields get set. Builder can call it
         * because a nested class may use its outer class's private companion members.
         */
        private fun createDrawable(
                context: Context,
                hasGradient: Boolean,
                hasText: Boolean,
                hasIcon: Boolean,
                colorId: Int,
                text: String?,
                iconRes: Int?): CircleBadgeDrawable {
            return CircleBadgeDrawable(context).apply {
                this.hasText = hasText
                this.hasIcon = hasIcon
                this.text = text
                this.iconRes = iconRes
                this.colorId = colorId
                this.hasGradient = hasGradient
            }
        }

    }

    /**
     * hasGradient is fixed at construction. withText and withColor both overwrite the shared
     * colorId, so the last call decides the colour. Calling both leaves both flags on.
     */
    class Builder(private val context: Context, private val hasGradient: Boolean = false) {

        private var hasText = false
        private var hasIcon = false

        private var text: String? = null
        private var colorId: Int = 0
        private var iconRes: Int? = null

        fun withText(colorId: Int, str: String): Builder {

            this.hasText = true
            this.text = str
            this.colorId = colorId

            return this
        }

        /**
         * Switches the badge to icon mode, storing the icon drawable id together with the colour
         * id.
         */
        fun withColor(colorId: Int, iconRes: Int): Builder {
            this.hasIcon = true
            this.iconRes = iconRes
            this.colorId = colorId

            return this
        }

        fun build(): CircleBadgeDrawable
                = createDrawable(context, hasGradient, hasText, hasIcon, colorId, text, iconRes)
    }
}
