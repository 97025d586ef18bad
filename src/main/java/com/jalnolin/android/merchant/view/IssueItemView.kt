package com.jalnolin.android.merchant.view

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.jalnolin.android.merchant.R
import com.jalnolin.android.merchant.ViewIds
import com.jalnolin.android.merchant.util.extensions.inflate
import com.jalnolin.android.merchant.util.extensions.showOrHide
import com.jalnolin.android.merchant.util.ViewUtils

/**
 * A view that should mostly be used inside of an [IssueItemGroup].
 * It can be set to full rounded corners, half rounded corners, or no rounded corners.
 */
class IssueItemView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
        ConstraintLayout(context, attrs, defStyleAttr) {

    private val defaultTextColor by lazy { ContextCompat.getColor(context, R.color.text_color_default) }
    private val disabledTextColor by lazy { ContextCompat.getColor(context, R.color.text_color_secondary) }

    init {
        // The item layout is added as a child here, so the ViewIds lookups below resolve within
        // it.
        inflate(R.layout.popup_base_divider_item, false).also {
            this.addView(it)
        }
    }

    fun setLeadingIcon(drawable: Int, tintColor: Int = -1) {
        // The icon goes in the start position of the title, which flips in right-to-left layouts,
        // and uses its intrinsic size.
        findViewById<TextView>(ViewIds.issueItemTitle).setCompoundDrawablesRelativeWithIntrinsicBounds(
                ViewUtils.getTintedDrawable(context, drawable, tintColor), null, null, null
        )
    }

    fun setItemBackground(backgroundDrawable: Drawable) {
        // Set on the inner container rather than on this view, so the backgrounds from
        // IssueItemGroup style the inflated content.
        findViewById<ConstraintLayout>(ViewIds.issueItemContainer).background = backgroundDrawable
    }

    fun setSecondaryText(labelResId: Int) {
        findViewById<TextView>(ViewIds.issueItemSecondaryLabel).setText(labelResId)
    }

    fun setText(titleResId: Int) {
        findViewById<TextView>(ViewIds.issueItemTitle).setText(titleResId)
    }

    /**
     * Only the colours of the title and secondary label change. Click handling is untouched.
     */
    fun setTextEnabled(enabled: Boolean) {
        when (enabled) {
            true -> {
                findViewById<TextView>(ViewIds.issueItemTitle).setTextColor(defaultTextColor)
                findViewById<TextView>(ViewIds.issueItemSecondaryLabel).setTextColor(defaultTextColor)
            }
            false -> {
                findViewById<TextView>(ViewIds.issueItemTitle).setTextColor(disabledTextColor)
                findViewById<TextView>(ViewIds.issueItemSecondaryLabel).setTextColor(disabledTextColor)
            }
        }
    }

    fun setDividerVisible(visible: Boolean) {
        findViewById<View>(ViewIds.issueItemDivider).showOrHide(visible)
    }
}
