/*
 * Shows the included-items category: a fixed title and icon with select-all and date range hidden,
 * plus a nested vertical list whose DiscountAdapter is refilled from the promotion's discounts on
 * each bind.
 */
package com.jalnolin.android.merchant.promos.details

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.jalnolin.android.merchant.R
import com.jalnolin.android.merchant.util.extensions.hide
import com.jalnolin.android.merchant.base.models.promos.Promotion

class IncludedItemsViewHolder(view: View, currencyCode: String) : CategoryViewHolder(view) {
    private val adapter = DiscountAdapter(currencyCode)

    init {
        itemView.context?.let { context ->
            itemsRecyclerView.apply {
                val linearLayoutManager = LinearLayoutManager(context)
                setHasFixedSize(true)
                layoutManager = linearLayoutManager
                // Qualified because inside apply, a bare adapter would mean the RecyclerView's own
                // property.
                adapter = this@IncludedItemsViewHolder.adapter
            }
        }
    }

    override fun setupViews() {
        selectAllButton.hide()
        dateRangeView.hide()
        titleView.text = itemView.context.getString(R.string.mp_label_included_items)
        iconView.setImageResource(R.drawable.ic_promo_included_items)
    }

    /**
     * Rebinding replaces the nested list entirely, so a recycled holder keeps no discounts from
     * its previous promotion.
     */
    fun bind(promotion: Promotion, zeroTopPadding: Boolean) {
        adapter.replaceDiscounts(promotion, promotion.discounts)
        applyPadding(zeroTopPadding)
    }
}
