/*
 * Shows a PIN as a row of boxed digits, one TextView per character, added to the container
 * inflated from layout_horizontal_widget_view. Dimensions, font, text color and background are
 * read once at construction and reused for every digit. showPinCode only appends, so clear must
 * run first to replace a code already shown.
 */
package com.jalnolin.android.merchant.widgets

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import com.jalnolin.android.merchant.R
import com.jalnolin.android.merchant.ViewIds
import com.jalnolin.android.merchant.util.DrawableBuilder

class PinCodeView(context: Context, attrs: AttributeSet?): LinearLayout(context, attrs) {
    private val standardPadding = context.resources.getDimensionPixelSize(R.dimen.content_standard_padding)
    private val smallPadding = context.resources.getDimensionPixelSize(R.dimen.content_small_padding)
    private val tinyPadding = context.resources.getDimensionPixelSize(R.dimen.content_tiny_padding)
    private val fontSize = context.resources.getDimension(R.dimen.font_21)
    private val typeface = ResourcesCompat.getFont(context, R.font.jalnolin_regular)
    @ColorInt
    private val textColor = ContextCompat.getColor(context, R.color.text_color_default)
    /**
     * Built once here and set as the background of every digit view: rounded corners, filled with
     * background_light.
     */
    private val background = DrawableBuilder.create(context).apply {
        setCornerRadius(resources.getDimension(R.dimen.rounded_corner_radius))
        setStrokeWidth(ContextCompat.getColor(context, R.color.divider_default))
        setDefaultColor(ContextCompat.getColor(context, R.color.background_light))
    }.build()

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_horizontal_widget_view, this)
    }

    private fun addDigit(digit: Char) {
        val textView = TextView(context)
        LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).apply {
            // A right margin of tinyPadding leaves a gap after each digit, including the last one.
            setMargins(0, 0, tinyPadding, 0)
            textView.text = digit.toString()
            textView.layoutParams = this
            textView.background = background
            textView.typeface = typeface
            // fontSize comes from getDimension, which is already in pixels, so the unit is PX and
            // not SP.
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize)
            textView.setTextColor(textColor)
            textView.setPadding(standardPadding, smallPadding, standardPadding, smallPadding)
        }
        findViewById<LinearLayout>(ViewIds.horizontalWidgetContainer).addView(textView)
    }

    fun showPinCode(pinCode: String) {
        // Adds one view per character, in order. For example, "1234" appends four views after any
        // already shown, and an empty string adds none.
        pinCode.forEach(::addDigit)
    }

    fun clear() {
        findViewById<LinearLayout>(ViewIds.horizontalWidgetContainer).removeAllViews()
    }
}
