/*
 * Shows one conflicting promotion as a card with its title, date range and a nested vertical list
 * of the discounts that clash. The card reuses the category item layout through
 * CategoryViewHolder. The init block wires the nested list once per holder. bindPromo then
 * refreshes the title, dates, discount rows and padding on each bind.
 */
package com.jalnolin.android.merchant.promos.details

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.jalnolin.android.merchant.util.extensions.hide
import com.jalnolin.android.merchant.util.extensions.show
import com.jalnolin.android.merchant.base.models.promos.Discount
import com.jalnolin.android.merchant.base.models.promos.Promotion
import com.jalnolin.android.merchant.promos.PromoDraft
import com.jalnolin.android.merchant.promos.PromotionUtils

class ConflictPromoViewHolder(view: View,
                              currencyCode: String,
                              sharedViewPool: RecyclerView.RecycledViewPool)
    : CategoryViewHolder(view) {

    /**
     * Created with the currency code the holder was built with, so every discount row on this card
     * formats with that one code.
     */
    private val conflictAdapter: DiscountAdapter = DiscountAdapter(currencyCode)
    init {

        // The nested list is wired only when the item view has a context. The shared pool lets
        // every conflict card take discount rows from one set of recycled views.
        itemView.context?.let { context ->
            val layoutManager = LinearLayoutManager(context)
            itemsRecyclerView.setHasFixedSize(true)
            itemsRecyclerView.layoutManager = layoutManager
            itemsRecyclerView.adapter = conflictAdapter
            itemsRecyclerView.setRecycledViewPool(sharedViewPool)
        }
    }

    override fun setupViews() {
        selectAllButton.hide()
        dateRangeView.show()
    }

    /**
     * createPromoDataFlow is the draft being created, passed along with promotion so
     * PromotionUtils can format the date range. conflictItems go to the nested adapter together
     * with their promotion.
     */
    fun bindPromo(createPromoDataFlow: PromoDraft, promotion: Promotion, conflictItems: List<Discount>, lastInSection: Boolean) {
        titleView.text = promotion.name
        dateRangeView.text = PromotionUtils.formatDateRange(createPromoDataFlow, promotion)
        conflictAdapter.replaceDiscounts(promotion, conflictItems)
        applyPadding(lastInSection)
    }
}
