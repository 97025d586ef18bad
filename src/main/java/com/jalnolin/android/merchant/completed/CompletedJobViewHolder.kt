/*
 * Renders one completed or cancelled job as a list row. The click listener is set once, at
 * construction, and reads whichever job was bound last, so each `bind` call only has to swap the
 * stored job. Every bind also resets the row's visuals for view recycling: it clears the tags,
 * picks a rounded or square background, sets divider visibility, colours the order number red for
 * cancellations and shows the first total pricing line or a not-available text. The two
 * backgrounds are built lazily, once per holder, and reused across binds.
 */
package com.jalnolin.android.merchant.completed

import android.graphics.drawable.Drawable
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.jalnolin.android.merchant.R
import com.jalnolin.android.merchant.ViewIds
import com.jalnolin.android.merchant.base.BaseViewHolder
import com.jalnolin.android.merchant.curbside.util.LocaleUtils
import com.jalnolin.android.merchant.base.models.common.CurrencyPrice
import com.jalnolin.android.merchant.jobs.JobTags
import com.jalnolin.android.merchant.service.model.CompletedJob
import com.jalnolin.android.merchant.util.DrawableBuilder
import com.jalnolin.android.merchant.util.extensions.hide
import com.jalnolin.android.merchant.util.extensions.show

class CompletedJobViewHolder(
  itemView: View,
  onCompletedJobClicked: (CompletedJob) -> Unit
) : BaseViewHolder(itemView) {

  /**
   * Null until the first bind, so a click before then does nothing.
   */
  private var completedDelivery: CompletedJob? = null
  private val cornerRadius = itemView.resources.getDimensionPixelSize(
      R.dimen.rounded_corner_radius
  ).toFloat()
  private val dividerColor = ContextCompat.getColor(itemView.context, R.color.divider_default)
  private val backgroundLightColor =
    ContextCompat.getColor(itemView.context, R.color.background_light)
  private val rippleColor = ContextCompat.getColor(itemView.context, R.color.background_ripple)

  /**
   * Built on first use by a last-row bind and then reused by every later last-row bind of this
   * holder; only the last two corner arguments get the radius.
   */
  private val roundedBackground: Drawable by lazy {
    val builder = DrawableBuilder.create(itemView.context)
    builder.apply {
      setDefaultColor(backgroundLightColor)
      setTintColor(rippleColor)
      setCornerRadii(0f, 0f, cornerRadius, cornerRadius)
      setStrokeWidth(dividerColor)
      setInsetSides(2)
    }
    builder.build()
  }

  /**
   * The square variant for every row except the last, also built once and shared across binds.
   */
  private val plainBackground: Drawable by lazy {
    val builder = DrawableBuilder.create(itemView.context)
    builder.apply {
      setDefaultColor(backgroundLightColor)
      setTintColor(rippleColor)
      setCornerRadii(0f, 0f, 0f, 0f)
      setStrokeWidth(dividerColor)
      setInsetSides(10)
    }
    builder.build()
  }

  init {
    itemView.setOnClickListener {
      // `let` hands over the job only when one has been bound.
      completedDelivery?.let(onCompletedJobClicked)
    }
  }

  /**
   * Bind the ViewHolder to show the contents of the given [CompletedJob]
   */
  fun bind(completedJob: CompletedJob, isLastDelivery: Boolean) {
    completedDelivery = completedJob

    val isCanceled = completedJob.state == CompletedJob.State.CANCELLED

    // Rows are recycled, so tags added for a previous job must go before the cancelled tag may be
    // added again; otherwise tags would pile up.
    itemView.findViewById<LinearLayout>(ViewIds.tagItemsContainer).removeAllViews()

    // Both branches set the background and the divider, so a recycled row never keeps the last-row
    // look from an earlier position.
    if (isLastDelivery) {
      itemView.findViewById<ConstraintLayout>(ViewIds.completedJobContainer)
          .background = roundedBackground
      itemView.findViewById<View>(ViewIds.bottomDivider).hide()
    } else {
      itemView.findViewById<ConstraintLayout>(ViewIds.completedJobContainer).background =
          plainBackground
      itemView.findViewById<View>(ViewIds.bottomDivider).show()
    }

    val orderTextColor = if (isCanceled) {
      ContextCompat.getColor(itemView.context, R.color.indicator_red_default)
    } else {
      ContextCompat.getColor(itemView.context, R.color.text_color_default)
    }

    itemView.findViewById<TextView>(ViewIds.orderNumberTextView)
        .apply {
          text = completedJob.orderNumber.toString()
          setTextColor(orderTextColor)
        }

    itemView.findViewById<TextView>(ViewIds.customerNameTextView)
        .apply {
          text = completedJob.customerName
        }

    // Get cancelled tag.
    if (isCanceled) {
      // The builder may yield no view; only a non-null tag view is added to the container.
      val tagView = JobTags.Builder(itemView).apply { addTag(JobTags.TagType.CANCELED) }.tagView
      tagView?.let {
        itemView.findViewById<LinearLayout>(ViewIds.tagItemsContainer).addView(it)
      }
    }

    itemView.findViewById<TextView>(ViewIds.orderTotalTextView)
        .apply {
          // Reset to the not-available text first so a recycled row never shows an earlier job's
          // total when this job has no total line.
          text = itemView.context.getString(R.string.literal_na)
        }
    // The first item flagged as total wins and `break` stops the scan. For example, with items
    // [subtotal, total A, total B] the row shows A; with no flagged item the not-available text
    // stays.
    for (priceItem in completedJob.pricingLineItems) {
      if (priceItem.isTotal) {
        itemView.findViewById<TextView>(ViewIds.orderTotalTextView)
            .apply {
              text =
                  LocaleUtils.formatCurrencyPrice(CurrencyPrice(priceItem.value, completedJob.currencyType))
            }
        break
      }
    }
  }
}
