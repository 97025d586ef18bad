/*
 * Shows a row of small capsule-shaped page indicators, with exactly one highlighted in green. The
 * constructor builds the grey and green rounded backgrounds and inflates the container layout into
 * this view. addIndicators then appends CardViews to the container found by
 * ViewIds.horizontalWidgetContainer and records them in indicatorViews, and selectIndicator
 * recolours them by index. selectIndicator needs addIndicators to have run first, because it
 * indexes into that list.
 */
package com.jalnolin.android.merchant.widgets

import android.content.Context
import android.content.res.Resources
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import com.jalnolin.android.merchant.R
import com.jalnolin.android.merchant.ViewIds
import com.jalnolin.android.merchant.util.DrawableBuilder

class TabIndicatorView (context: Context, attrs: AttributeSet?)
    : LinearLayout(context, attrs) {

    /* Resources */
    private val resources: Resources = context.resources

    /* Applied paddings */
    private val tinyPadding: Int = resources.getDimensionPixelSize(R.dimen.content_tiny_padding)
    /**
     * standardPadding becomes each indicator's width, minutePadding its height, and tinyPadding
     * the gap after it.
     */
    private val minutePadding: Int = resources.getDimensionPixelSize(R.dimen.content_minute_padding)
    private val standardPadding: Int = resources.getDimensionPixelSize(R.dimen.content_standard_padding)

    /* Applied radius */
    private val capsuleRadius: Float = resources.getDimension(R.dimen.default_capsule_radius)

    /* Applied backgrounds */
    private val disabledBackground: Drawable
    /**
     * Each of these backgrounds is one instance, assigned to every indicator view that shows it.
     */
    private val greenBackground: Drawable

    /* Indicator Views */
    private val indicatorViews: MutableList<CardView>


    init {

        /* Create some backgrounds */
        disabledBackground = DrawableBuilder.create(context)
                .apply {
                    setCornerRadius(capsuleRadius)
                    setDefaultColor(ContextCompat.getColor(context, R.color.indicator_gray_disabled))
                }.build()

        greenBackground = DrawableBuilder.create(context)
                .apply {
                    setCornerRadius(capsuleRadius)
                    setDefaultColor(ContextCompat.getColor(context, R.color.indicator_green_mid))
                }.build()

        // Entries keep insertion order, so an indicator's index matches its position in the row.
        indicatorViews = mutableListOf()

        /* Add our main layout */
        LayoutInflater.from(context)
                .inflate(R.layout.layout_horizontal_widget_view, this, true)
    }

    private fun createIndicatorView(): CardView {
        return CardView(context).apply {

            // LayoutParams takes width then height: standardPadding wide and minutePadding tall,
            // with a right margin of tinyPadding before the next indicator.
            layoutParams = LayoutParams(standardPadding, minutePadding)
                    .apply {
                        setMargins(0, 0, tinyPadding, 0)
                    }
            background = disabledBackground
        }
    }

    /**
     * Appends count new indicators to any already present, then highlights the first. With count 0
     * on an empty view, selectIndicator(0) throws IndexOutOfBoundsException.
     */
    fun addIndicators(count: Int): Unit {

        (0 until count).forEach { _ ->
            createIndicatorView().also {cardView ->
                findViewById<LinearLayout>(ViewIds.horizontalWidgetContainer)
                        .addView(cardView)

                indicatorViews.add(cardView)
            }
        }

        selectIndicator(0);
    }

    /**
     * position must lie in 0 until the number of indicators added. The matching view gets the
     * green background and every other view the grey one, so exactly one is highlighted.
     */
    fun selectIndicator(position: Int): Unit {

        val currentIndicator = indicatorViews[position]

        indicatorViews.forEach { cardView: CardView ->
            cardView.background =
                        if(cardView == currentIndicator)
                            greenBackground
                        else disabledBackground
        }
    }

}
