/*
 * Binds an active promotion into a list row showing its name, its date range and a stats line
 * built from its metrics. bindPromo scans validStats for the order count and the revenue, keeps -1
 * for either one it cannot find, and shows the stats text only when both are non-negative. The
 * report button reports the promo and listener that the base class's bind stored.
 */
package com.jalnolin.android.merchant.promos.list

import android.view.View
import android.widget.TextView
import com.jalnolin.android.merchant.R
import com.jalnolin.android.merchant.base.models.common.CurrencyPrice
import com.jalnolin.android.merchant.base.models.metrics.Metric
import com.jalnolin.android.merchant.base.models.promos.Promotion
import com.jalnolin.android.merchant.util.extensions.invisible
import com.jalnolin.android.merchant.util.extensions.show
import com.jalnolin.android.merchant.widgets.ProgressIndicatorButton
import java.math.BigDecimal

class ActivePromoViewHolder
/**
 * @param view The view passed to the ViewHolder constructor from the adapter's onCreateViewHolder.
 * @param currencyCode Currency code used to format the generated revenue.
 */
(view: View, private val currencyCode: String) : PromoViewHolder(view) {

  private val nameView: TextView = view.findViewById(R.id.activePromoName)
  private val timeView: TextView = view.findViewById(R.id.activePromoTime)
  private val statsView: TextView = view.findViewById(R.id.activePromoStats)
  private val reportButton: ProgressIndicatorButton =
    view.findViewById(R.id.activePromoReportButton)

  override fun bindPromo(promo: Promotion) {
    nameView.text = promo.name
    timeView.text = promo.getDateRange()

    // -1 means "not found". A metric that is missing, has an empty aggregates list or has a null
    // sum leaves its value negative, and that hides the stats line.
    var revGenerated = BigDecimal(-1)
    var ordersCount = -1
    promo.validStats?.forEach { metric: Metric ->
      when (metric.metricName) {
        "TotalOrders" -> {
          // Only the first aggregate's sum is used, and toInt drops the fraction, so 12.7 becomes
          // 12 orders.
          ordersCount =
            metric.aggregates?.takeIf { it.isNotEmpty() }?.first()?.sumValue?.toInt() ?: -1
        }
        "RevenueGenerated" -> {
          revGenerated = metric.aggregates?.takeIf { it.isNotEmpty() }?.first()?.sumValue
            ?: BigDecimal(-1)
        }
        else -> {
        }
      }
    }

    // For example, 3 orders with a revenue of 0 shows the line, while a revenue of -1 hides it.
    if (promo.validStats == null || ordersCount < 0 || revGenerated.compareTo(BigDecimal.ZERO) < 0) {
      statsView.invisible()
    } else {
      statsView.show()
      val price = CurrencyPrice(revGenerated, currencyCode)
      // ordersCount picks the plural form and is also the first format argument. The formatted
      // revenue is the second.
      statsView.text = statsView.resources.getQuantityString(
        R.plurals.mp_stats_order_generated,
        ordersCount,
        ordersCount,
        price.currencyString
      )
    }
  }

  init {
    // Active rows use the default clickable = false, so only this button reports a selection.
    reportButton.setOnClickListener { promoSelectedListener.onPromoSelected(currentPromo) }
  }
}
