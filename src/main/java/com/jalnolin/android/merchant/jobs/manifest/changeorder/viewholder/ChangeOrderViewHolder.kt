/*
 * Base view holder for change-order rows, where subclasses render a row through bind using the
 * shared styling resolved here. Each color, size and padding is read lazily from the item view's
 * context on first access and then kept for that holder. iconDrawable reads backgroundColor when
 * it is built, so it always uses the background_light color.
 */
package com.jalnolin.android.merchant.jobs.manifest.changeorder.viewholder

import android.graphics.drawable.Drawable
import android.view.View

import androidx.core.content.ContextCompat

import com.jalnolin.android.merchant.R
import com.jalnolin.android.merchant.jobs.manifest.issues.ManifestBaseViewHolder
import com.jalnolin.android.merchant.util.DrawableBuilder

abstract class ChangeOrderViewHolder(itemView: View) : ManifestBaseViewHolder(itemView) {

  abstract fun bind(dataItem: ChangeOrderAdapterItemData)

  private val backgroundColor: Int by lazy {
    ContextCompat.getColor(itemView.context, R.color.background_light)
  }

  /**
   * Zero radii on all four corners give a square-cornered fill in the background color.
   */
  protected val iconDrawable: Drawable by lazy {
    DrawableBuilder.create(itemView.context).apply {
      setDefaultColor(backgroundColor)
      setCornerRadii(0f, 0f, 0f, 0f)
    }.build()
  }

  protected val indicatorDefaultColor: Int by lazy {
    ContextCompat.getColor(itemView.context, R.color.indicator_gray_default)
  }

  protected val indicatorDisabledColor: Int by lazy {
    ContextCompat.getColor(itemView.context, R.color.indicator_gray_disabled)
  }

  protected val textColor: Int by lazy {
    ContextCompat.getColor(itemView.context, R.color.text_color_default)
  }

  protected val secondaryTextColor: Int by lazy {
    ContextCompat.getColor(itemView.context, R.color.text_color_secondary)
  }

  protected val textSize: Float by lazy {
    itemView.resources.getDimension(R.dimen.text_size_regular)
  }

  protected val smallTextSize: Float by lazy {
    itemView.resources.getDimension(R.dimen.text_size_small)
  }

  /**
   * Unlike the float text sizes, this is resolved to whole pixels, ready for setters that take
   * integer padding.
   */
  val contentPadding: Int by lazy {
    itemView.resources.getDimensionPixelSize(R.dimen.content_small_padding)
  }
}
