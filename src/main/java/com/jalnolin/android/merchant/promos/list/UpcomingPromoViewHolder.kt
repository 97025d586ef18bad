/*
 * Binds an upcoming promotion's name and date range.
 */
package com.jalnolin.android.merchant.promos.list

import android.view.View
import android.widget.TextView
import com.jalnolin.android.merchant.R
import com.jalnolin.android.merchant.base.models.promos.Promotion
import com.jalnolin.android.merchant.widgets.ProgressIndicatorButton

class UpcomingPromoViewHolder(view: View) : PromoViewHolder(view) {

  private val nameView: TextView = view.findViewById(R.id.upcomingPromoName)
  private val timeView: TextView = view.findViewById(R.id.upcomingPromoTime)
  private val detailsButton: ProgressIndicatorButton =
    view.findViewById(R.id.viewDetailsButton)

  override fun bindPromo(promo: Promotion) {
    nameView.text = promo.name
    timeView.text = promo.getDateRange()
  }

  init {
    // The row uses the default clickable = false, so this details button is the only way to select
    // it. The click reports the promo that bind stored last.
    detailsButton.setOnClickListener { promoSelectedListener.onPromoSelected(currentPromo) }
  }
}
