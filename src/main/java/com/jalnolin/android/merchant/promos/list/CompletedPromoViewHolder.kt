/*
 * Binds a completed promotion's name and date range. It passes clickable = true, so tapping
 * anywhere on the row reports selection through the base holder. Its init gives the item container
 * a DrawableBuilder background with a transparent default color, a mask and the list-selected tint
 * color.
 */
package com.jalnolin.android.merchant.promos.list

import android.graphics.Color
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.jalnolin.android.merchant.R
import com.jalnolin.android.merchant.base.models.promos.Promotion
import com.jalnolin.android.merchant.util.DrawableBuilder

class CompletedPromoViewHolder(view: View) : PromoViewHolder(view, true) {

  private val nameView: TextView = view.findViewById(R.id.completedPromoName)
  private val timeView: TextView = view.findViewById(R.id.completedPromoTime)
  private val container: ConstraintLayout = view.findViewById(R.id.itemContainer)

  override fun bindPromo(promo: Promotion) {
    nameView.text = promo.name
    timeView.text = promo.getDateRange()
  }

  init {
    itemView.context?.let { context ->
      val builder = DrawableBuilder.create(context)
      // The row stays transparent until it is tinted with list_selected_background.
      builder.setDefaultColor(Color.TRANSPARENT)
      builder.setMask()
      builder.setTintColor(ContextCompat.getColor(context, R.color.list_selected_background))
      container.background = builder.build()
    }
  }
}
