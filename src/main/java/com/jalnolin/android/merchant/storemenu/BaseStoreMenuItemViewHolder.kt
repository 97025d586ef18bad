/*
 * Gives store menu rows a shared set of background drawables and the view that
 * ColorChangeItemAnimator flashes. The corner radius and three colours are read from resources
 * once, when the holder is built. Each drawable is then built with DrawableBuilder the first time
 * it is read and reused after that. The four drawables share fill, ripple tint and divider colour,
 * and differ only in which corner arguments get the radius and in the inset-sides value.
 */
package com.jalnolin.android.merchant.storemenu

import android.graphics.drawable.Drawable
import android.view.View
import androidx.core.content.ContextCompat
import com.jalnolin.android.merchant.R
import com.jalnolin.android.merchant.base.BaseViewHolder
import com.jalnolin.android.merchant.util.DrawableBuilder

abstract class BaseStoreMenuItemViewHolder(itemView: View) : BaseViewHolder(itemView) {

    /**
     * The dimension comes back as whole pixels and is turned into a Float because setCornerRadii
     * takes float radii.
     */
    private val cornerRadius = itemView.resources.getDimensionPixelSize(R.dimen.rounded_corner_radius).toFloat()
    private val dividerColor = ContextCompat.getColor(itemView.context, R.color.divider_default)
    private val backgroundColor = ContextCompat.getColor(itemView.context, R.color.background_light)
    private val rippleColor = ContextCompat.getColor(itemView.context, R.color.background_ripple)
    /**
     * Every subclass layout must contain a view with id animateView; if it is missing, the null
     * platform value fails the non-null View check when the holder is built.
     */
    val animateView: View = itemView.findViewById(R.id.animateView)

    /**
     * Lazy, so a holder pays only for the drawables it reads; the first two corner arguments get
     * the radius and the last two stay square.
     */
    val topRoundedDrawable: Drawable by lazy {
        DrawableBuilder.create(itemView.context).run {
            setDefaultColor(backgroundColor)
            setTintColor(rippleColor)
            setCornerRadii(cornerRadius, cornerRadius, 0F, 0F)
            setStrokeWidth(dividerColor)
            setInsetSides(8)
            build()
        }
    }

    /**
     * Mirror of topRoundedDrawable: the last two corner arguments get the radius.
     */
    val bottomRoundedDrawable: Drawable by lazy {
        DrawableBuilder.create(itemView.context).run {
            setDefaultColor(backgroundColor)
            setTintColor(rippleColor)
            setCornerRadii(0F, 0F, cornerRadius, cornerRadius)
            setStrokeWidth(dividerColor)
            setInsetSides(2)
            build()
        }
    }

    /**
     * All four corners are square; only the inset-sides value differs from the rounded variants.
     */
    val rippleDrawable: Drawable by lazy {
        DrawableBuilder.create(itemView.context).run {
            setDefaultColor(backgroundColor)
            setTintColor(rippleColor)
            setCornerRadii(0F, 0F, 0F, 0F)
            setStrokeWidth(dividerColor)
            setInsetSides(10)
            build()
        }
    }

    /**
     * Rounds all four corners and sets no inset sides.
     */
    val allRoundedDrawable: Drawable by lazy {
        DrawableBuilder.create(itemView.context).run {
            setDefaultColor(backgroundColor)
            setTintColor(rippleColor)
            setCornerRadii(cornerRadius, cornerRadius, cornerRadius, cornerRadius)
            setStrokeWidth(dividerColor)
            build()
        }
    }
}
