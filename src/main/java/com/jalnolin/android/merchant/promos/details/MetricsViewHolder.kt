/*
 * Fills the total-orders and revenue text views from a list of metrics, using the sum of the last
 * aggregate of each matching metric.
 */
package com.jalnolin.android.merchant.promos.details

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.jalnolin.android.merchant.R
import com.jalnolin.android.merchant.base.models.common.CurrencyPrice
import com.jalnolin.android.merchant.base.models.metrics.Metric

class MetricsViewHolder(view: View, private val currencyCode: String) : RecyclerView.ViewHolder(view) {
    private val totalOrdersView: TextView = view.findViewById(R.id.totalOrdersContentTv)
    private val revenueView: TextView = view.findViewById(R.id.revenueGeneratedContentTv)

    fun bindMetrics(metrics: List<Metric>) {
        // Other names are ignored. A repeated name lets the later metric overwrite the text. A
        // null or empty aggregate list, or a null sum, leaves the view unchanged.
        metrics.forEach { metric ->
            when (metric.metricName) {
                "TotalOrders" -> metric.aggregates?.run {
                    if (isNotEmpty()) last().sumValue?.run {
                        // The sum passes through toInt and is used both to pick the plural form
                        // and as the number shown, so the wording matches the count.
                        totalOrdersView.text = itemView.resources.getQuantityString(
                            R.plurals.mp_stats_label_total_orders_content,
                            toInt(),
                            toInt()
                        )
                    }
                }
                "RevenueGenerated" -> metric.aggregates?.run {
                    if (isNotEmpty()) last().sumValue?.run {
                        revenueView.text = CurrencyPrice(this, currencyCode).currencyString
                    }
                }
            }
        }
    }
}
