/*
 * Provides an abstract ConstraintLayout base that styles a navigation ImageView as either a close
 * button or a back button. setNavIcon is the only public entry point. It checks both arguments for
 * null, then a private extension sets a shared oval background and picks the icon drawable.
 */
package com.jalnolin.android.merchant.base

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.jalnolin.android.merchant.R
import com.jalnolin.android.merchant.util.DrawableBuilder

abstract class NavButtonLayout(context: Context, attrs: AttributeSet?, defStyleAttr: Int) 
    : ConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * Built once on first use and then reused for every button this layout styles, so all of them
     * share one drawable instance.
     */
    private val topLeftNavButtonBackground: Drawable by lazy {
        DrawableBuilder
                .createOval(context)
                .run {
                    setDefaultColor(ContextCompat.getColor(context, R.color.button_light_default))
                    setTintColor(ContextCompat.getColor(context, R.color.background_ripple))
                    build()
                }
    }

    /**
     * Apply our nav icons
     * @param close true if close icon should be displayed otherwise use back arrow
     */
    private fun ImageView.applyNavIcon(close: Boolean) = apply {
        background = topLeftNavButtonBackground
        when {
            close -> setImageDrawable(context.getDrawable(R.drawable.ic_close))
            !close -> setImageDrawable(context.getDrawable(R.drawable.ic_back))

        }
    }

    /**
     * Determine which nav icon we should display
     */
    fun setNavIcon(navButton: ImageView?, close: Boolean?) {
        // A null button or a null flag leaves the view untouched.
        navButton?.run {
            close?.run {
                applyNavIcon(close = close)
            }
        }
    }
}
