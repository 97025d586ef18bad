/*
 * A tag chip view that adds the inflated order_tag_item layout as its child and offers setters
 * that JobTags.applyTag calls for title, color, icon, count, background and layout params. Each
 * setter looks up its child view by id on every call.
 */
package com.jalnolin.android.merchant.jobs

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.jalnolin.android.merchant.R
import com.jalnolin.android.merchant.ViewIds
import com.jalnolin.android.merchant.util.extensions.inflate
import com.jalnolin.android.merchant.util.extensions.show
import com.jalnolin.android.merchant.util.extensions.showOrHide

class OrderTagView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    init {
        addView(inflate(R.layout.order_tag_item, false))
    }

    fun setText(titleText: CharSequence) {
        findViewById<TextView>(ViewIds.tagItemTitle).text = titleText
    }

    fun setTextColor(color: Int) {
        findViewById<TextView>(ViewIds.tagItemTitle).setTextColor(color)
    }

    fun setTagIcon(iconResId: Int) {
        findViewById<ImageView>(ViewIds.tagItemImage).setImageResource(iconResId)
    }

    fun setBackgroundImage(drawable: Drawable) {
        background = drawable
    }

    /**
     * Both sides wrap content; when the flag is true the tag gets an end margin of
     * extra_small_margin pixels.
     */
    fun createLayoutParams(hasBottomSpacing: Boolean): FrameLayout.LayoutParams {
        return FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
            if (hasBottomSpacing) {
                marginEnd = resources.getDimensionPixelSize(R.dimen.extra_small_margin)
            }
        }
    }

    /**
     * A negative count or a non-emphasized tag only toggles the title: shown when not emphasized,
     * hidden when emphasized. Otherwise, e.g. emphasized with count 3, the divider appears and the
     * title becomes "3" with content_small_padding on the left and right.
     */
    fun setCount(isEmphasized: Boolean, count: Int) {
        if (count < 0 || !isEmphasized) {
            findViewById<TextView>(ViewIds.tagItemTitle).showOrHide(!isEmphasized)
        } else {
            findViewById<View>(ViewIds.tagItemDivider).show()
            findViewById<TextView>(ViewIds.tagItemTitle).apply {
                setText(count.toString())
                val tagHorizontalPadding = context.resources.getDimensionPixelSize(
                    R.dimen.content_small_padding
                )
                setPadding(tagHorizontalPadding, 0, tagHorizontalPadding, 0)
            }
        }
    }
}
