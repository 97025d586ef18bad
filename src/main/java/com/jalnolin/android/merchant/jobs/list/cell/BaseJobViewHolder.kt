/*
 * Gives each job row holder a palette of colors and rounded or bordered drawables resolved from
 * its item view's context, plus one slot for a row-scoped Rx subscription. Colors, dimensions and
 * the five drawables not marked lazy are resolved in the constructor, so every holder creation
 * pays for them. The other drawables are built on first access and then reused by that holder.
 * Subclasses fill the row in bind and may keep a subscription in disposable.
 * BaseJobAdapter.onViewRecycled calls disposeSubscription, so the subscription from the previous
 * binding is disposed before the view is reused.
 */
package com.jalnolin.android.merchant.jobs.list.cell

import android.graphics.drawable.Drawable
import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.jalnolin.android.merchant.R
import com.jalnolin.android.merchant.util.DrawableBuilder
import io.reactivex.disposables.Disposable

abstract class BaseJobViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    /**
     * Captured at construction; the lazy initializers read it later.
     */
    private val context = itemView.context
    /**
     * Holds at most one subscription. Assigning a new one does not dispose the old one, so
     * disposeSubscription must come first.
     */
    var disposable: Disposable? = null
    /**
     * Colors resolve once per holder, against the context at construction time.
     */
    val greenDefaultColor = ContextCompat.getColor(context, R.color.indicator_green_default_v2)
    val greenDisabledColor = ContextCompat.getColor(context, R.color.indicator_green_disabled_v2)
    private val greenContrastColor =
        ContextCompat.getColor(context, R.color.indicator_green_default_contrast)
    val purpleDefaultColor = ContextCompat.getColor(context, R.color.indicator_purple_default_v2)
    private val purpleDisabledColor =
        ContextCompat.getColor(context, R.color.indicator_purple_disabled)
    private val purpleContrastColor =
        ContextCompat.getColor(context, R.color.indicator_purple_default_contrast)
    val blueAccentColor = ContextCompat.getColor(context, R.color.indicator_blue_accent)
    val blueDisabledColor = ContextCompat.getColor(context, R.color.indicator_blue_disabled)
    private val backgroundLightColor =
        ContextCompat.getColor(context, R.color.background_light)
    private val transparentColor = ContextCompat.getColor(context, android.R.color.transparent)
    private val rippleColor = ContextCompat.getColor(context, R.color.background_ripple)
    val textSecondaryColor = ContextCompat.getColor(context, R.color.text_color_secondary)
    val textLightColor = ContextCompat.getColor(context, R.color.text_color_light)
    private val dividerColor = ContextCompat.getColor(context, R.color.divider_default)
    /**
     * getDimensionPixelSize rounds to whole pixels. Every drawable with a stroke uses this value
     * as its width.
     */
    private val dividerThickness = context.resources.getDimensionPixelSize(R.dimen.divider_thickness)
    /**
     * Converted to Float because the setCornerRadii calls take floats.
     */
    private val cornerRadius = context.resources
        .getDimensionPixelSize(R.dimen.rounded_corner_radius).toFloat()
    /**
     * Uses createWithCornerRadius with a green fill and no stroke, unlike the lazy drawables,
     * which use create plus explicit setCornerRadii.
     */
    val roundedGreenDrawable =
        DrawableBuilder.createWithCornerRadius(context).run {
            setDefaultColor(greenDefaultColor)
            build()
        }
    /**
     * The only eager drawable that sets a tint, rippleColor, over a background-light fill with a
     * divider-colored stroke.
     */
    val roundedDarkDrawable =
        DrawableBuilder.createWithCornerRadius(context).run {
            setStroke(dividerThickness, dividerColor)
            setDefaultColor(backgroundLightColor)
            setTintColor(rippleColor)
            build()
        }
    /**
     * Built with the same settings as transparentContrastBorderDrawable, but as a separate
     * instance.
     */
    val transparentRoundedBorderDrawable =
        DrawableBuilder.createWithCornerRadius(context).run {
            setDefaultColor(transparentColor)
            setStroke(dividerThickness, dividerColor)
            build()
        }
    /**
     * The stroke color is greenDefaultColor, not dividerColor.
     */
    val transparentTopRoundedDarkBorderDrawable =
        DrawableBuilder.createWithCornerRadius(context).run {
            setDefaultColor(transparentColor)
            setStroke(dividerThickness, greenDefaultColor)
            build()
        }
    val transparentContrastBorderDrawable =
        DrawableBuilder.createWithCornerRadius(context).run {
            setDefaultColor(transparentColor)
            setStroke(dividerThickness, dividerColor)
            build()
        }
    /**
     * Kotlin's lazy is synchronized by default, so this is built once per holder on first read.
     */
    val roundedBlueAccentBackgroundDrawable: Drawable by lazy {
        DrawableBuilder.createWithCornerRadius(context).run {
            setDefaultColor(blueAccentColor)
            build()
        }
    }

    /**
     * Reads its fill color directly rather than through a cached field, resolving it on first
     * access.
     */
    val greenGreyDrawable: Drawable by lazy {
        DrawableBuilder.create(context).run {
            setDefaultColor(
                ContextCompat.getColor(
                    context,
                    R.color.orders_ready_order_item_header
                )
            )
            // The radii pattern (cornerRadius, cornerRadius, 0, 0) is shared with the topRounded
            // drawables.
            setCornerRadii(cornerRadius, cornerRadius, 0F, 0F)
            setStroke(dividerThickness, dividerColor)
            build()
        }
    }

    val greenDisabledDrawable: Drawable by lazy {
        DrawableBuilder.create(context).run {
            setDefaultColor(greenDisabledColor)
            setCornerRadii(cornerRadius, cornerRadius, 0F, 0F)
            setStroke(dividerThickness, greenContrastColor)
            build()
        }
    }

    val greenDefaultDrawable: Drawable by lazy {
        DrawableBuilder.create(context).run {
            setDefaultColor(greenDefaultColor)
            setCornerRadii(cornerRadius, cornerRadius, 0F, 0F)
            setStroke(dividerThickness, greenContrastColor)
            build()
        }
    }

    /**
     * Fill and stroke use the same color.
     */
    val purpleDisabledDrawable: Drawable by lazy {
        DrawableBuilder.create(context).run {
            setDefaultColor(purpleDisabledColor)
            setCornerRadii(cornerRadius, cornerRadius, 0F, 0F)
            setStroke(dividerThickness, purpleDisabledColor)
            build()
        }
    }

    /**
     * Pairs the default purple fill with a purple-disabled stroke.
     */
    val purpleDefaultDrawable: Drawable by lazy {
        DrawableBuilder.create(context).run {
            setDefaultColor(purpleDefaultColor)
            setCornerRadii(cornerRadius, cornerRadius, 0F, 0F)
            setStroke(dividerThickness, purpleDisabledColor)
            build()
        }
    }

    /**
     * Bottom-rounded variants pass (0, 0, cornerRadius, cornerRadius) as radii and 2 to
     * setInsetSides, while the flat variants pass all-zero radii and 10.
     */
    val bottomRoundedDarkBorderDrawable: Drawable by lazy {
        DrawableBuilder.create(context).run {
            setDefaultColor(ContextCompat.getColor(context, R.color.background_light))
            setInsetSides(2)
            setTintColor(rippleColor)
            setCornerRadii(0F, 0F, cornerRadius, cornerRadius)
            setStroke(dividerThickness, dividerColor)
            build()
        }
    }

    val flatDarkBorderDrawable: Drawable by lazy {
        DrawableBuilder.create(context).run {
            setDefaultColor(ContextCompat.getColor(context, R.color.background_light))
            setInsetSides(10)
            setTintColor(rippleColor)
            setCornerRadii(0F, 0F, 0F, 0F)
            setStroke(dividerThickness, dividerColor)
            build()
        }
    }

    /**
     * Matches bottomRoundedDarkBorderDrawable except that the stroke is greenContrastColor.
     */
    val bottomRoundedContrastBorderDrawable: Drawable by lazy {
        DrawableBuilder.create(context).run {
            setDefaultColor(ContextCompat.getColor(context, R.color.background_light))
            setInsetSides(2)
            setTintColor(rippleColor)
            setCornerRadii(0F, 0F, cornerRadius, cornerRadius)
            setStroke(dividerThickness, greenContrastColor)
            build()
        }
    }

    val flatContrastBorderDrawable: Drawable by lazy {
        DrawableBuilder.create(context).run {
            setDefaultColor(ContextCompat.getColor(context, R.color.background_light))
            setInsetSides(10)
            setTintColor(rippleColor)
            setCornerRadii(0F, 0F, 0F, 0F)
            setStroke(dividerThickness, greenContrastColor)
            build()
        }
    }

    /**
     * Matches the bottom-rounded dark variant except that the stroke is purpleContrastColor.
     */
    val bottomRoundedPurpleBorderDrawable: Drawable by lazy {
        DrawableBuilder.create(context).run {
            setDefaultColor(ContextCompat.getColor(context, R.color.background_light))
            setInsetSides(2)
            setTintColor(rippleColor)
            setCornerRadii(0F, 0F, cornerRadius, cornerRadius)
            setStroke(dividerThickness, purpleContrastColor)
            build()
        }
    }

    val flatPurpleBorderDrawable: Drawable by lazy {
        DrawableBuilder.create(context).run {
            setDefaultColor(ContextCompat.getColor(context, R.color.background_light))
            setInsetSides(10)
            setTintColor(rippleColor)
            setCornerRadii(0F, 0F, 0F, 0F)
            setStroke(dividerThickness, purpleContrastColor)
            build()
        }
    }

    /**
     * Has no declared type, so its type is inferred from build().
     */
    val topRoundedBlueBackgroundDrawable by lazy {
        DrawableBuilder.create(context).run {
            setDefaultColor(blueAccentColor)
            setCornerRadii(cornerRadius, cornerRadius, 0F, 0F)
            setStroke(dividerThickness, blueDisabledColor)
            build()
        }
    }

    /**
     * Uses the blue-disabled fill with a divider-colored stroke.
     */
    val topRoundedBlueDisabledBorderDrawable by lazy {
        DrawableBuilder.create(context).run {
            setDefaultColor(blueDisabledColor)
            setCornerRadii(cornerRadius, cornerRadius, 0F, 0F)
            setStroke(dividerThickness, dividerColor)
            build()
        }
    }

    abstract fun bind(itemView: JobListItem)

    /**
     * Calling it again when nothing is stored does nothing.
     */
    fun disposeSubscription() {
        disposable?.dispose()
        disposable = null
    }

    /**
     * An empty hook by default; neither this class nor BaseJobAdapter calls it.
     */
    open fun onReset() {

    }
}
